package israel14.androidradio.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Log-in screen that signs in by QR code.
 */
public class LoginQrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
