package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of myfav.php: list (stfor 99, act 0) or remove (act 11) favourites. */
public class FavoriteRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("stfor")
    public String stfor;

    @SerializedName("act")
    public String act;

    @SerializedName("ch")
    public String ch;

    @SerializedName("dateTime")
    public String dateTime;

    @SerializedName("vodid")
    public String vodid;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, stfor, act, ch, dateTime, vodid.
     * url must parse as http or https; otherwise HttpUrl.parse yields null and newBuilder
     * throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (stfor != null) {
            urlBuilder.addQueryParameter("stfor", stfor);
        }
        if (act != null) {
            urlBuilder.addQueryParameter("act", act);
        }
        if (ch != null) {
            urlBuilder.addQueryParameter("ch", ch);
        }
        if (dateTime != null) {
            urlBuilder.addQueryParameter("dateTime", dateTime);
        }
        if (vodid != null) {
            urlBuilder.addQueryParameter("vodid", vodid);
        }
        return urlBuilder.build().toString();
    }
}
