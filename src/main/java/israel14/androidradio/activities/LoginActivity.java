/*
 * Runs the email-and-password sign-in screen. Input is checked locally when the login button is
 * clicked or the keyboard's done action fires. Login then sends the credentials and device UUID
 * through ServerApi.Auth.login, and loginProcessing parses the JSON reply. Known error codes
 * produce toasts or popups, and an active account has its profile, package and session id written
 * to the "logindetails" preferences before HomeActivity opens; any other reply sends the typed
 * email to VerifyCodeActivity. An email left in ResetPasswordActivity's static field fills in the
 * username on create and on each resume.
 */
package israel14.androidradio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.utils.VerifyUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private Button btnLogin;
	private Button btnForgotPassword;
	private EditText etUsername;
	private EditText etPassword;
	private SharedPreferences logindetails;

	private TextView txtDeviceID;

	/**
	 * Holds the live instance from onCreate until onDestroy sets it back to null.
	 */
	public static LoginActivity logAct = null;

	/**
	 * Formats the build timestamp as day-month-year; this shared instance is only used from
	 * onCreate on the UI thread.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	@Override
	protected void attachBaseContext(Context newBase) {
		String sLang = new SettingManager(newBase).getLanguage().toLowerCase();
		super.attachBaseContext(MyContextWrapper.wrap(newBase, sLang));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears the "remember" preferences each time the screen is created; commit writes them
		// synchronously before the layout loads.
		getSharedPreferences("remember", MODE_PRIVATE).edit().clear().commit();

		logAct = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);

		TextView appVersionText =  findViewById(R.id.app_version_text);
		// The digit string is parsed as epoch milliseconds to show a build date; if parsing fails,
		// the raw string is shown in place of the date.
		String versionBuild = "1656860056274";
		String buildDate;

		try {
			buildDate = LoginActivity.dateFormat.format(new Date(Long.parseLong(versionBuild)));
		} catch (Exception e) {
			buildDate = versionBuild;
		}
		appVersionText.setText(buildDate + ", 1.5.51(92)");
		ImageView logoIV =  findViewById(R.id.main_logo);
		logoIV.setImageResource(R.drawable.ic_il_logo);
		etUsername =  findViewById(R.id.et_username);
		etPassword =  findViewById(R.id.et_password);
		etUsername.setHint(Html.fromHtml("<i>Email address </i>"));
		etPassword.setHint(Html.fromHtml("<i>Password<small> </small></i>"));
		btnLogin =  findViewById(R.id.btn_login);
		btnForgotPassword =  findViewById(R.id.btn_forgot_password);

		logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
		txtDeviceID =  findViewById(R.id.txt_deviceID);
		String DeviceID = "";
		txtDeviceID.setText(DeviceID);
		// The label combines a localized prefix with the UUID from Constant.getDeviceUUID, the
		// same id that Login sends with the credentials.
		DeviceID = getResources().getString(R.string.login_device_id) + ": " + Constant.getDeviceUUID(this);
		txtDeviceID.setText(DeviceID);

		 findViewById(R.id.login_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR button opens no new screen; it goes back to whatever screen is below this
				// one.
				onBackPressed();
			}
		});

		initEdit();
		etUsername.setFilters(new InputFilter[] { VerifyUtil.spaceInputFilter() });
		btnLogin.setOnClickListener(v -> {
			// Network availability is checked first; with no network, only the alert is shown and
			// neither field is validated.
			if (NetworkUtil.checkNetworkAvailable(LoginActivity.this)) {

				// If both fields are empty, both get errors. Otherwise username is checked before
				// password, so only one error shows at a time, and Login runs only when both are
				// non-empty. For example, username "a" with an empty password shows only the
				// password error.
				if (etUsername.getText().toString().length() == 0
						&& etPassword.getText().toString().length() == 0) {
					etUsername.setError(getResources().getString(R.string.enter_email));
					etPassword.setError(getResources().getString(R.string.enter_password));
				} else {
					if (etUsername.getText().toString().length() == 0) {
						etUsername.setError(getResources().getString(R.string.enter_userid));
					} else {
						if (etPassword.getText().toString().length() == 0) {
							etPassword.setError(getResources().getString(R.string.enter_password));
						} else {
							Login();
						}
					}
				}

			} else {
				ShowErrorAlert(LoginActivity.this,
						"Please check your network connection..");
			}

		});

		// On focus, the button grows 2% wider and 8% taller over 200 ms and the soft keyboard is
		// hidden; on losing focus, it returns to scale 1.
		btnLogin.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) { //scale down
				v.animate().scaleX(1f).scaleY(1f).setDuration(200L);
			} else { //scale up
				if (v != null) {
					((InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
				System.gc();
				v.animate().scaleX(1.02f).scaleY(1.08f).setDuration(200L);
			}
		});

		// The keyboard's done action on the password field runs the same checks as the login
		// button, but skips the network check. Returning false lets the system handle the action
		// as well.
		etPassword.setOnEditorActionListener((v, actionId, event) -> {

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (etUsername.getText().toString().length() == 0
						&& etPassword.getText().toString().length() == 0) {
					etUsername.setError(getResources().getString(R.string.enter_email));
					etPassword.setError(getResources().getString(R.string.enter_password));
				} else {
					if (etUsername.getText().toString().length() == 0) {
						etUsername.setError(getResources().getString(R.string.enter_userid));
					} else {
						if (etPassword.getText().toString().length() == 0) {
							etPassword.setError(getResources().getString(R.string.enter_password));
						} else {
							Login();
						}
					}
				}

			}

			return false;

		});

		// Opens the reset screen; when the user returns, onResume calls initEdit, which picks up
		// any email that screen stored.
		btnForgotPassword.setOnClickListener(view -> {
			Intent myIntent = new Intent(LoginActivity.this,
					ResetPasswordActivity.class);
			startActivity(myIntent);
		});

		btnForgotPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) { //scale down
					v.animate().scaleX(1f).scaleY(1f).setDuration(200);
				} else { //scale up
					v.animate().scaleX(1.02f).scaleY(1.08f).setDuration(200);
				}
			}
		});

	}

	/**
	 * If ResetPasswordActivity's static email is empty, focus goes to the username field.
	 * Otherwise the email is copied into the username field and focus moves to the password field.
	 * Any exception, such as a null email, falls back to focusing the username field.
	 */
	private void initEdit() {
		try {
			if (ResetPasswordActivity.email_forgot_password_text
					.equalsIgnoreCase("")) {
				etUsername.requestFocus();
			} else {
				etUsername
						.setText(ResetPasswordActivity.email_forgot_password_text);
				etPassword.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
			etUsername.requestFocus();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Running this again on resume picks up an email that was set while the reset screen was
		// in front.
		initEdit();

	}

	public void ShowErrorAlert(Context context, String errorMessage) {
		// Wraps the context in the app theme so the dialog uses its styling.
		context = new ContextThemeWrapper(context, R.style.Theme_Sphinx);

		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setIcon(getResources().getDrawable(R.mipmap.ic_alert));
		adb.setTitle("Alert!");

		adb.setMessage(errorMessage);
		adb.setCancelable(false);
		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = adb.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();

	}

	void Login() {
		// The device UUID is passed in two argument positions, alongside Constant.DEVICE_TYPE. The
		// reply arrives as a string; if it is not valid JSON, the error is only logged and the
		// screen stays as it was.
		ServerApi.Auth.login(this, etUsername.getText().toString(),etPassword.getText().toString(),Constant.getDeviceUUID(this),Constant.DEVICE_TYPE,Constant.getDeviceUUID(this), new ServerApi.OnFinishedListener<String>() {
			@Override
			public void onFinishedListener(String response) {
				try {
					loginProcessing(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loginProcessing(JSONObject jObj) {

		// optString returns "" when "error" is absent, so a reply with no error skips every code
		// check and reaches the isactive test.
		String error = "";
		try {
			error = jObj.optString("error");
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		try {
			// Error codes are compared as strings, in order; the first match shows its toast or
			// popup and nothing is saved. "429" and "58403" open popups from Constant instead of
			// showing toasts.
			if (error.equalsIgnoreCase("11302")) {
				UiUtils.showToast(LoginActivity.this, R.string.login_error_11302);
			} else if (error.equalsIgnoreCase("111")) {
				UiUtils.showToast(LoginActivity.this, "שגיאת רשת 890");
			} else if (error.equalsIgnoreCase("11301")) {
				UiUtils.showToast(LoginActivity.this, R.string.login_with_interactive_user);
			} else if (error.equalsIgnoreCase("11009")) {
				UiUtils.showToast(LoginActivity.this, R.string.account_not_exists);
			} else if (error.equalsIgnoreCase("429")) {
				Constant.showPopup_Login_Block(LoginActivity.this);
			} else if (error.equalsIgnoreCase("58403")) {
				Constant.showPopup_VPN_Block(LoginActivity.this);
			} else if (jObj.has("isactive") && jObj.getInt("isactive") != 0) {
				UiUtils.showToast(LoginActivity.this, R.string.login_successfull);
				SharedPreferences.Editor logindetailseditor = logindetails.edit();
				try {
					// Every value is stored as a string, and optString stores "" for any key the
					// reply lacks.
					logindetailseditor.putString("id", jObj.optString("id"));
					logindetailseditor.putString("name", jObj.optString("name"));
					logindetailseditor.putString("password", jObj.optString("password"));
					logindetailseditor.putString("expires", jObj.optString("expires"));

					try {
						// getJSONObject throws when "package" is missing or not an object. In that
						// case all six package keys are stored as "", so package data left from an
						// earlier login is overwritten.
						JSONObject objSub = jObj.getJSONObject("package");
						logindetailseditor.putString("package_id", objSub.optString("id"));
						logindetailseditor.putString("package_name", objSub.optString("name"));
						logindetailseditor.putString("package_price", objSub.optString("price"));
						logindetailseditor.putString("package_pricestr", objSub.optString("pricestr"));
						logindetailseditor.putString("package_pgname", objSub.optString("pgname"));
						logindetailseditor.putString("package_description", objSub.optString("description"));
					} catch (Exception e3) {
						logindetailseditor.putString("package_id", "");
						logindetailseditor.putString("package_name", "");
						logindetailseditor.putString("package_price", "");
						logindetailseditor.putString("package_pricestr", "");
						logindetailseditor.putString("package_pgname", "");
						logindetailseditor.putString("package_description", "");
					}

					try {
						logindetailseditor.putString("regtime", jObj.optString("regtime"));
					} catch (Exception e3) {
						logindetailseditor.putString("regtime", "");
					}
					try {
						logindetailseditor.putString("phone", jObj.optString("phone"));
					} catch (Exception e4) {
						logindetailseditor.putString("phone", "");
					}

					try {
						logindetailseditor.putString("carousel", jObj.optString("carousel"));
					} catch (Exception e4) {
						logindetailseditor.putString("carousel", "");
					}
					try {
						logindetailseditor.putString("isactive", jObj.optString("isactive"));
					} catch (Exception e2) {
						logindetailseditor.putString("isactive", "");
					}

					try {
						logindetailseditor.putString("activekey", jObj.optString("activekey"));
					} catch (Exception e2) {
						logindetailseditor.putString("activekey", "");
					}
					try {
						logindetailseditor.putString("email", jObj.optString("email"));
					} catch (Exception e2) {
						logindetailseditor.putString("email", "");
					}
					try {
						logindetailseditor.putString("status", jObj.optString("status"));
					} catch (Exception e2) {
						logindetailseditor.putString("status", "");
					}

					try {
						logindetailseditor.putString("ptime", jObj.optString("ptime"));
					} catch (Exception e7) {
						logindetailseditor.putString("ptime", "");
					}
					// LoadingActivity reads the "sid" written here to skip the login screens on
					// the next launch.
					try {
						logindetailseditor.putString("sid", jObj.optString("sid"));
					} catch (Exception e8) {
						logindetailseditor.putString("sid", "");
					}
					// commit writes synchronously, so the data is on disk before HomeActivity
					// starts.
					logindetailseditor.commit();
				} catch (Exception e5) {
					e5.printStackTrace();
					return;
				}

				try {
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
					finish();
				} catch (Exception e6) {
					e6.printStackTrace();
				}

			} else {
				// Any other reply, including isactive 0, opens the verification screen with the
				// typed email, and this screen stays open beneath it.
				Intent myIntent = new Intent(LoginActivity.this,
						VerifyCodeActivity.class);
				myIntent.putExtra("email", etUsername.getText().toString());
				startActivity(myIntent);
			}
		} catch (Exception e9) {
			e9.printStackTrace();
		}
	}

	void AutoLogin() {
		// Follows the same flow as Login, but sends only the device type and UUID, with no typed
		// credentials.
		ServerApi.Auth.autoLogin(LoginActivity.this, Constant.DEVICE_TYPE,Constant.getDeviceUUID(LoginActivity.this), new ServerApi.OnFinishedListener<String>() {
			@Override
			public void onFinishedListener(String response) {
				try {
					autoLoginProcessing(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void autoLoginProcessing(JSONObject jObj) {

		String error = "";
		try {
			error = jObj.optString("error");
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		try {

			// Each listed error code leaves the screen unchanged and shows no message. Any other
			// value, including a missing "error" that reads as "", counts as success.
			if (error.equalsIgnoreCase("999")) {
			} else if (error.equalsIgnoreCase("11302")) {
			} else if (error.equalsIgnoreCase("11301")) {
			} else if (error.equalsIgnoreCase("11009")) {
			} else if (error.equalsIgnoreCase("429")) {
			} else if (error.equalsIgnoreCase("58403")) {
			} else {
				UiUtils.showToast(LoginActivity.this, R.string.login_successfull);
				// Unlike loginProcessing, there is no isactive check here: the fields are saved
				// and HomeActivity opens directly.
				SharedPreferences.Editor editor = logindetails.edit();
				editor.putString("id", jObj.optString("id"));
				editor.putString("name", jObj.optString("name"));
				editor.putString("password", jObj.optString("password"));
				editor.putString("expires", jObj.optString("expires"));
				try {
					JSONObject objSub = jObj.getJSONObject("package");
					editor.putString("package_id", objSub.optString("id"));
					editor.putString("package_name", objSub.optString("name"));
					editor.putString("package_price", objSub.optString("price"));
					editor.putString("package_pricestr",objSub.optString("pricestr"));
					editor.putString("package_pgname", objSub.optString("pgname"));
					editor.putString("package_description",objSub.optString("description"));
				} catch (Exception e) {
					editor.putString("package_id", "");
					editor.putString("package_name", "");
					editor.putString("package_price", "");
					editor.putString("package_pricestr", "");
					editor.putString("package_pgname", "");
					editor.putString("package_description", "");
				}

				try {
					editor.putString("regtime", jObj.optString("regtime"));
				} catch (Exception e3) {
					editor.putString("regtime", "");
				}
				try {
					editor.putString("phone", jObj.optString("phone"));
				} catch (Exception e4) {
					editor.putString("phone", "");
				}

				try {
					editor.putString("carousel", jObj.optString("carousel"));
				} catch (Exception e4) {
					editor.putString("carousel", "");
				}
				try {
					editor.putString("isactive", jObj.optString("isactive"));
				} catch (Exception e2) {
					editor.putString("isactive", "");
				}

				try {
					editor.putString("activekey", jObj.optString("activekey"));
				} catch (Exception e2) {
					editor.putString("activekey", "");
				}
				try {
					editor.putString("email", jObj.optString("email"));
				} catch (Exception e2) {
					editor.putString("email", "");
				}
				try {
					editor.putString("status", jObj.optString("status"));
				} catch (Exception e2) {
					editor.putString("status", "");
				}

				try {
					editor.putString("ptime", jObj.optString("ptime"));
				} catch (Exception e7) {
					editor.putString("ptime", "");
				}
				try {
					editor.putString("sid", jObj.optString("sid"));
				} catch (Exception e8) {
					editor.putString("sid", "");
				}
				editor.commit();

				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				finish();
			}
		} catch (Exception e9) {
			e9.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps the destroyed activity from staying reachable
		// through logAct.
		logAct = null;
	}
}
