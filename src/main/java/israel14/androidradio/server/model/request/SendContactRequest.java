package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

/** Query of sendemail.php: a contact-us message. */
public class SendContactRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("subject")
    public String subject;

    @SerializedName("message")
    public String message;

    /**
     * Adds each non-null field as a query parameter under its own name, in the order
     * sid, name, email, subject, message.
     * url must parse as http or https; otherwise HttpUrl.parse yields null and newBuilder
     * throws.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (name != null) {
            urlBuilder.addQueryParameter("name", name);
        }
        if (email != null) {
            urlBuilder.addQueryParameter("email", email);
        }
        if (subject != null) {
            urlBuilder.addQueryParameter("subject", subject);
        }
        if (message != null) {
            urlBuilder.addQueryParameter("message", message);
        }
        return urlBuilder.build().toString();
    }
}
