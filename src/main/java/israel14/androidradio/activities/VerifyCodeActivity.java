package israel14.androidradio.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen that activates a not-yet-active account (started with the "email" extra).
 */
public class VerifyCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
