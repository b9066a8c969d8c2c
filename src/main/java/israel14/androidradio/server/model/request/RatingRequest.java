package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of star.php: a star rating for one VOD item. */
public class RatingRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("vodid")
    public String vodid;

    @SerializedName("star")
    public String star;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, vodid, star. url must parse as http or https; otherwise HttpUrl.parse yields null
     * and newBuilder throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (vodid != null) {
            urlBuilder.addQueryParameter("vodid", vodid);
        }
        if (star != null) {
            urlBuilder.addQueryParameter("star", star);
        }
        return urlBuilder.build().toString();
    }
}
