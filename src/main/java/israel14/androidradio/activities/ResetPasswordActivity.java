package israel14.androidradio.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Forgot-password screen; leaves the e-mail it used for LoginActivity to pre-fill.
 */
public class ResetPasswordActivity extends Activity {

    public static String email_forgot_password_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
