package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of chls.php: the stream of one live channel. */
public class LoadVideoRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("id")
    public String id;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, id. url must parse as http or https; otherwise HttpUrl.parse yields null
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
        return urlBuilder.build().toString();
    }
}
