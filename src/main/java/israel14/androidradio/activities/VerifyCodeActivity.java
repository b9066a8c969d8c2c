/*
 * Activates an account with a code sent to the e-mail from the "email" extra. One button sends the
 * typed code to the verify call, and a second asks the server to mail the code again. Both read
 * the answer's "error" through error(), which ResetPasswordActivity shares. "0" means success;
 * anything else, including a non-JSON answer, shows a failure message.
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
import israel14.androidradio.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that activates a not-yet-active account (started with the "email" extra).
 */
public class VerifyCodeActivity extends Activity {

    private String email;
    private EditText etCode;
    private TextView verifyMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        String sLang = new SettingManager(newBase).getLanguage().toLowerCase();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sLang));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_verify_code);

        // May be null when the extra is absent; the value is used unchanged for the heading and
        // for the resend call.
        email = getIntent().getStringExtra("email");
        TextView verifyEmail = findViewById(R.id.verify_email);
        verifyEmail.setText(getString(R.string.verify_code_sent_to, email));
        etCode = findViewById(R.id.et_verify_code);
        verifyMessage = findViewById(R.id.verify_message);

        findViewById(R.id.btn_verify).setOnClickListener(v -> {
            // Trimmed, so blanks alone count as no code, and no request is sent.
            String code = etCode.getText().toString().trim();
            if (code.length() == 0) {
                etCode.setError(getResources().getString(R.string.enter_activation_code));
            } else {
                verify(code);
            }
        });
        // Only error "0" shows the sent message; the code field and its state are left as they
        // are.
        findViewById(R.id.btn_resend_email).setOnClickListener(v ->
                ServerApi.Auth.reactivEmail(this, email, response ->
                        verifyMessage.setText("0".equals(error(response))
                                ? getString(R.string.activation_mail_sent, email)
                                : getString(R.string.request_failed))));
    }

    /**
     * The "error" of a sign-in call's answer ("0" when it went through), or null when the answer
     * is not JSON.
     */
    static String error(String response) {
        try {
            // optString gives "" when the key is missing, so a JSON answer without "error" yields
            // "" rather than null; either way it is not "0".
            return new JSONObject(response).optString("error");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Activates the account with the code from its mail. Once active, the log-in screen that
     * opened this one signs in again with what the user typed there.
     */
    private void verify(String code) {
        ServerApi.Auth.verify(this, code, response -> {
            if ("0".equals(error(response))) {
                UiUtils.showToast(this, R.string.account_activated);
                // The screen closes first, then signs in again through LoginActivity's static
                // instance; that step is skipped when the instance is null.
                finish();
                if (LoginActivity.logAct != null) {
                    LoginActivity.logAct.Login();
                }
            } else {
                verifyMessage.setText(R.string.wrong_activation_code);
            }
        });
    }
}
