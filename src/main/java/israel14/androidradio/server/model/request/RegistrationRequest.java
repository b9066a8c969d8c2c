package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

/** Fields of a register.php request; ServerApi.Auth.registration posts the passwords as a form and puts the rest into the query. */
public class RegistrationRequest {
    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("reemail")
    public String reEmail;

    @SerializedName("password")
    public String password;

    @SerializedName("repassword")
    public String rePassword;

    @SerializedName("phonearea")
    public String phoneArea;

    @SerializedName("phone")
    public String phone;

    @SerializedName("referral")
    public String referral;

    @SerializedName("cookiekey")
    public String cookieKey;

    @SerializedName("captcha")
    public String captcha;

    @SerializedName("sid")
    public String sid;
}
