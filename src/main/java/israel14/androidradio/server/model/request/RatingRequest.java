package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of star.php: a star rating for one VOD item. */
public class RatingRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("vodid")
    public String vodid;

    @SerializedName("tostar")
    public String toStar;

    /**
     * Adds each non-null field as a query parameter, in the order sid, vodid, tostar (the stars
     * given, under the name General.starRecord uses for a recording). url must parse as http or
     * https; otherwise HttpUrl.parse yields null and newBuilder throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (vodid != null) {
            urlBuilder.addQueryParameter("vodid", vodid);
        }
        if (toStar != null) {
            urlBuilder.addQueryParameter("tostar", toStar);
        }
        return urlBuilder.build().toString();
    }
}
