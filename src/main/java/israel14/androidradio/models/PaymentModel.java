/*
 * Reads a payment record's fields once from an org.json JSONObject at construction and exposes
 * them read-only through getters.
 */
package israel14.androidradio.models;

import org.json.JSONObject;

public class PaymentModel {
    private final String code;
    private final String type;
    private final String loginLink;
    private final String authLink;
    private final String qrCode;
    private final long created;


    /**
     * optString and optLong do not throw on a missing key: an absent string becomes empty and an
     * absent created becomes 0, so callers must test for those values rather than null.
     */
    public PaymentModel(JSONObject jsonObject) {
        this.code = jsonObject.optString("code");
        this.type = jsonObject.optString("type");
        this.loginLink = jsonObject.optString("loginLink");
        this.authLink = jsonObject.optString("authLink");
        this.qrCode = jsonObject.optString("qrCode");
        this.created = jsonObject.optLong("created");
    }

    public long getCreated() {
        return created;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getLoginLink() {
        return loginLink;
    }

    public String getAuthLink() {
        return authLink;
    }

    public String getQrCode() {
        return qrCode;
    }
}
