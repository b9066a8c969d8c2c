package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of search.php. */
public class SearchRequest {
    @SerializedName("act")
    public String act;

    @SerializedName("key")
    public String key;

    @SerializedName("page")
    public String page;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * act, key, page. url must parse as http or https; otherwise HttpUrl.parse yields null
     * and newBuilder throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (act != null) {
            urlBuilder.addQueryParameter("act", act);
        }
        if (key != null) {
            urlBuilder.addQueryParameter("key", key);
        }
        if (page != null) {
            urlBuilder.addQueryParameter("page", page);
        }
        return urlBuilder.build().toString();
    }
}
