package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of schbydate.php: one channel's schedule for one date. */
public class SchRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("cid")
    public String cid;

    @SerializedName("date")
    public String date;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, cid, date. url must parse as http or https; otherwise HttpUrl.parse yields null
     * and newBuilder throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (cid != null) {
            urlBuilder.addQueryParameter("cid", cid);
        }
        if (date != null) {
            urlBuilder.addQueryParameter("date", date);
        }
        return urlBuilder.build().toString();
    }
}
