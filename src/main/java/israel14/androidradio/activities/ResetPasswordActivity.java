/*
 * Sends the typed e-mail to the server's forgot-password call and turns the answer's error code
 * into one of three messages. The code is read with VerifyCodeActivity.error, so an answer that is
 * not JSON ends in the failure message.
 */
package israel14.androidradio.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;

/**
 * Forgot-password screen; leaves the e-mail it used for LoginActivity to pre-fill.
 */
public class ResetPasswordActivity extends Activity {

    /**
     * Static, so it outlives this screen. It is written only when the server answers error "0";
     * otherwise it keeps any earlier value.
     */
    public static String email_forgot_password_text;

    private EditText etEmail;
    private TextView resetMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved language sets the context's locale before the base class attaches it, so every
        // string this screen loads is in that language.
        String sLang = new SettingManager(newBase).getLanguage().toLowerCase();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sLang));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reset_password);

        etEmail = findViewById(R.id.et_reset_email);
        resetMessage = findViewById(R.id.reset_message);
        findViewById(R.id.btn_reset_send).setOnClickListener(v -> {
            // Trimmed, so an entry of only spaces counts as empty: it shows the field error and
            // sends no request.
            String email = etEmail.getText().toString().trim();
            if (email.length() == 0) {
                etEmail.setError(getResources().getString(R.string.enter_email));
            } else {
                send(email);
            }
        });
    }

    /**
     * Asks the server to mail the account a way to reset its password, and shows what it said.
     * The e-mail is kept for the log-in screen once the server knows the account.
     */
    private void send(String email) {
        ServerApi.Auth.forgotPassword(this, email, response -> {
            String error = VerifyCodeActivity.error(response);
            // "0".equals(...) stays false on null, as for an answer that is not JSON; "11009" is
            // the one other code with its own message.
            if ("0".equals(error)) {
                email_forgot_password_text = email;
                resetMessage.setText(getString(R.string.reset_password_sent, email));
            } else if ("11009".equals(error)) {
                resetMessage.setText(R.string.account_not_exists);
            } else {
                resetMessage.setText(R.string.request_failed);
            }
        });
    }
}
