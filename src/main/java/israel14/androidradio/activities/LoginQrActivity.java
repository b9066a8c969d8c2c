package israel14.androidradio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen that signs in by QR code.
 */
public class LoginQrActivity extends Activity {

    /**
     * Time between two checks of the shown code.
     */
    private static final long POLL_DELAY = 3000;
    private static final int QR_SIZE = 480;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::checkCode;

    private ImageView qrImage;
    private TextView qrCodeText;
    /**
     * The code shown; null until the server gave one.
     */
    private String code;
    private boolean shown;
    /**
     * A request for a code or for its state is on its way.
     */
    private boolean busy;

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
        setContentView(R.layout.activity_login_qr);

        ImageView logoIV = findViewById(R.id.main_logo);
        logoIV.setImageResource(R.drawable.ic_il_logo);
        qrImage = findViewById(R.id.login_qr_image);
        qrCodeText = findViewById(R.id.login_qr_code);
        findViewById(R.id.btn_login_password).setOnClickListener(v ->
                startActivity(new Intent(LoginQrActivity.this, LoginActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = true;
        if (!busy) {
            if (code == null) {
                loadCode();
            } else {
                nextCheck();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No checks while the screen is not shown (e.g. under the password log-in).
        shown = false;
        handler.removeCallbacks(poll);
    }

    /**
     * Asks the server for a new code and shows it; checking goes on with the new code.
     */
    private void loadCode() {
        busy = true;
        ServerApi.Auth.loadQrLogin(this, response -> {
            busy = false;
            try {
                showCode(new JSONObject(response).getString("code"));
            } catch (JSONException e) {
                // No code: nothing to scan, and the next check asks for one again.
                code = null;
                qrCodeText.setText("");
                qrImage.setImageDrawable(null);
            }
            nextCheck();
        });
    }

    private void showCode(String newCode) {
        code = newCode;
        qrCodeText.setText(newCode);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(newCode, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void nextCheck() {
        handler.removeCallbacks(poll);
        if (shown) {
            handler.postDelayed(poll, POLL_DELAY);
        }
    }

    private void checkCode() {
        if (code == null) {
            loadCode();
            return;
        }
        busy = true;
        ServerApi.Auth.checkLoginQr(this, code, response -> {
            busy = false;
            if (response.isEmpty()) {
                // errorcode 99: the code is unknown or expired, so show a new one.
                loadCode();
                return;
            }
            try {
                JSONObject answer = new JSONObject(response);
                if (!answer.optString("sid").isEmpty()) {
                    signIn(answer);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Not used yet (or no answer): check again.
            nextCheck();
        });
    }

    /**
     * Stores the session the code was used for, as the password log-in does, and opens the home
     * screen.
     */
    private void signIn(JSONObject answer) {
        SharedPreferences.Editor editor = getSharedPreferences("logindetails", MODE_PRIVATE).edit();
        for (String key : new String[]{"id", "name", "password", "expires", "regtime", "phone", "carousel",
                "isactive", "activekey", "email", "status", "ptime", "sid"}) {
            editor.putString(key, answer.optString(key));
        }
        JSONObject objSub = answer.optJSONObject("package");
        for (String key : new String[]{"id", "name", "price", "pricestr", "pgname", "description"}) {
            editor.putString("package_" + key, objSub == null ? "" : objSub.optString(key));
        }
        editor.commit();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
