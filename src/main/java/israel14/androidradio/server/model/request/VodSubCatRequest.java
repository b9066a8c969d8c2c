package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of vodcatesubs.php: one page of a VOD category's sub-categories. */
public class VodSubCatRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("id")
    public String id;

    @SerializedName("page")
    public String page;

    @SerializedName("pagesize")
    public String pagesize;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, id, page, pagesize. url must parse as http or https; otherwise HttpUrl.parse yields null
     * and newBuilder throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (id != null) {
            urlBuilder.addQueryParameter("id", id);
        }
        if (page != null) {
            urlBuilder.addQueryParameter("page", page);
        }
        if (pagesize != null) {
            urlBuilder.addQueryParameter("pagesize", pagesize);
        }
        return urlBuilder.build().toString();
    }
}
