/*
 * Shows a fullscreen splash screen, resets the shared server-domain state, then asks the server
 * for domain info and routes the user based on the result. If the "logindetails" preferences hold
 * a non-empty "sid", the user goes to HomeActivity; otherwise they go to LoginQrActivity, and the
 * splash then finishes itself. A "network_error" result instead opens a non-cancelable dialog
 * whose retry button sends the same request again. This loop repeats until a request succeeds or
 * the user cancels.
 */
package israel14.androidradio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.ServerConstants;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;

import java.util.HashMap;

public class LoadingActivity extends AppCompatActivity {

	private SharedPreferences logindetails;
	public int version;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored language is lowercased and wrapped into the base context before the activity
		// attaches, so every resource this screen loads uses that language.
		String sLang = new SettingManager(newBase).getLanguage().toLowerCase();
		super.attachBaseContext(MyContextWrapper.wrap(newBase,sLang));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the app is launched from the launcher while its task already exists, this extra copy
		// closes at once instead of restarting the flow on top of the running screens.
		if (!isTaskRoot()) {
			if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		this.setContentView(R.layout.activity_loading);
		// Resets the static domain index and per-API counter map in ServerConstants before any
		// request is made, so each launch starts from index 0 with empty counters.
		ServerConstants.currentDomains = 0;
		ServerConstants.apiCounterMap = new HashMap<String, Integer>();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView logoIV =  findViewById(R.id.main_logo);
		logoIV.setImageResource(R.drawable.ic_il_logo);

		// This must be loaded before callApi runs, because the result callback reads "sid" from
		// it.
		logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);

		callApi();


	}

	private void callApi() {
		ServerApi.Auth.domainInfo(LoadingActivity.this, result -> {
			if (result.equals("network_error")) {
				ShowErrorAlertDialog(LoadingActivity.this, "");
			} else {
				// A missing "sid" defaults to "", so a missing session id and an empty one both
				// lead to the QR login screen.
				if (logindetails.getString("sid", "").equalsIgnoreCase("")) {
					Intent i = new Intent(LoadingActivity.this,
							LoginQrActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent i = new Intent(LoadingActivity.this,
							HomeActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

				// The splash finishes only on success, so it stays behind the retry dialog after a
				// network error.
				LoadingActivity.this.finish();
			}
		});

	}

	public void ShowErrorAlertDialog(Activity activity, String errorMessage) {
		// The request callback can arrive after the screen has closed, and showing a dialog on a
		// finishing or destroyed activity would fail, so the method returns early without showing
		// anything.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		Context context = new ContextThemeWrapper(activity, R.style.Theme_Sphinx);

		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Network Error!");

		adb.setMessage(errorMessage);
		adb.setCancelable(false);
		adb.setPositiveButton("Try again", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Retry sends the whole domain request again; if it succeeds, the callback
				// navigates and finishes as usual.
				callApi();
			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog, leaving the splash on screen with no further
				// request.
				dialog.dismiss();
			}
		});
		AlertDialog ad = adb.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();

	}
}
