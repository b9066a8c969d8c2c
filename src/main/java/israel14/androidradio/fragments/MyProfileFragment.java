/*
 * Shows the signed-in account's profile and app settings and lets the user log out, open a speed
 * test, switch language or install an app update. onCreateView binds the views and wires the
 * click, key and focus handlers. Each onResume calls callApi, which checks the network and then
 * fetches the user record whose JSON loadUser writes into the text views. The update path runs
 * from a permission check through downloadApk to openApk, and onActivityResult reopens the
 * installer after a cancel. The static returningFromSpeedTest flag carries state across the trip
 * to SpeedTestFragment and back.
 */
package israel14.androidradio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import israel14.androidradio.BuildConfig;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.AsyncDownloader;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class MyProfileFragment extends Fragment {

    TextView fullNameMyProfile, emailMyProfile, phoneMyProfile, statusMyProfile, existPackageMyProfile, expiredInMyProfile, appVersion;
    RelativeLayout profileDefault;
    Button logOutBtn, speedTestBtn, changeLang;
    Button updateBtn;
    SharedPreferences logindetails;
    private HomeActivity activity;
    /**
     * flag_expire is set to "expired" only by error code 999 and is never cleared, so it stays set
     * for later refreshes of this instance.
     */
    String expire = "", flag_expire = "";
    /**
     * Parsed from the "expires" field and set to 0 when that field is not a valid long.
     */
    long expire_in_rdatetime = 0;
    public SpeedTestFragment speed_test;
    ScrollView scrollView;
    /**
     * Static, so its value does not depend on whether this fragment instance is recreated while
     * the speed test is on the back stack.
     */
    private static boolean returningFromSpeedTest = false;
    String version = "";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeActivity; any other activity throws
        // ClassCastException here.
        activity = (HomeActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_my_profile, null);
        activity.disableFocus(1);
        settingManager = new SettingManager(getActivity());

        profileDefault = view.findViewById(R.id.profile_default);
        updatePanel = view.findViewById(R.id.update_panel);

        scrollView = view.findViewById(R.id.scrollview2);
        fullNameMyProfile = view.findViewById(R.id.full_name_myprofile);
        emailMyProfile = view.findViewById(R.id.email_myprofile);
        phoneMyProfile = view.findViewById(R.id.phone_myprofile);
        statusMyProfile = view.findViewById(R.id.status_myprofile);
        appVersion = view.findViewById(R.id.app_version);

        existPackageMyProfile = view.findViewById(R.id.exist_package_myprofile);
        expiredInMyProfile = view.findViewById(R.id.expired_in_myprofile);
        logOutBtn = view.findViewById(R.id.Log_out_btn);
        speedTestBtn = view.findViewById(R.id.speed_test_btn);

        updateBtn = view.findViewById(R.id.update_btn);
        txtUpdateOldVersion = view.findViewById(R.id.update_old_version);
        txtUpdateNewVersion = view.findViewById(R.id.update_new_version);
        updatePlayStore = view.findViewById(R.id.update_play_store);

        changeLang = view.findViewById(R.id.change_lang);
        websiteUrl = view.findViewById(R.id.website_url);
        logoIcon = view.findViewById(R.id.logo_icon);

        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // Labels are built from string resources plus the installed and the available version
        // codes, so only the number part can be colored below.
        SpannableString olderVersion = new SpannableString(getResources().getString(R.string.current_version) + " " + BuildConfig.VERSION_CODE);
        SpannableString newVersion = new SpannableString(getResources().getString(R.string.new_version) + " " + Constant.m_sVersionCode);

        // The fixed start offsets depend on the label length in each language; if a translated
        // prefix changes length, the wrong range is colored, and an offset past the string length
        // makes setSpan throw.
        if (settingManager.isHeb()) {
            //old version
            olderVersion.setSpan(new ForegroundColorSpan(Color.RED), 12, olderVersion.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            //new version
            newVersion.setSpan(new ForegroundColorSpan(Color.GREEN), 11, newVersion.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //old version
            olderVersion.setSpan(new ForegroundColorSpan(Color.RED), 17, olderVersion.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            //new version
            newVersion.setSpan(new ForegroundColorSpan(Color.GREEN), 13, newVersion.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtUpdateOldVersion.setText(olderVersion);
        txtUpdateNewVersion.setText(newVersion);

        // The update panel is shown only when Constant.m_bIsUpdated reports that a newer build
        // exists.
        if (Constant.m_bIsUpdated) {
            updatePanel.setVisibility(View.VISIBLE);
        } else {
            updatePanel.setVisibility(View.GONE);
        }

        if (settingManager.getLanguageEnum() == SettingManager.Language.en) {
            changeLang.setText(R.string.lang_he);
        } else {
            changeLang.setText(R.string.lang_en);
        }
        // Toggles between English and the uuu setting, then restarts the app so the new locale
        // applies everywhere.
        changeLang.setOnClickListener(v -> {
            if (settingManager.getLanguageEnum() != SettingManager.Language.en) {
                settingManager.setLanguage(SettingManager.Language.en);
                changeLanguage();
            } else {
                settingManager.setLanguage(SettingManager.Language.uuu);
                changeLanguage();
                //use default language
            }
        });
        // From Android M storage permission must be granted at runtime; if it is missing, the
        // request result arrives in onRequestPermissionsResult, which starts the download.
        updatePlayStore.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadApk();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                downloadApk();
            }
        });

        // versionCode falls back to 0 when the package lookup fails, so the version label still
        // renders.
        int versionCode;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }
        boolean storeVersion = Constant.isStoreVersion(getActivity());

        // OnKeys

        changeLang.setNextFocusUpId(R.id.tv_fav);

        // Pressing up moves focus to tab 1 and scrolls back to the top; returning true consumes
        // the key so default focus search does not also run.
        logOutBtn.setOnKeyListener((v, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ((HomeActivity) getActivity()).requestTabFocus(1);
                scrollView.smoothScrollTo(0, 0);
                return true;
            }
            return false;
        });
        speedTestBtn.setOnKeyListener((v, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ((HomeActivity) getActivity()).requestTabFocus(1);
                scrollView.smoothScrollTo(0, 0);
                return true;
            }
            return false;
        });
        //OnClicks
        logOutBtn.setOnClickListener(v -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_Sphinx);

            AlertDialog.Builder logoutDialog = new AlertDialog.Builder(ctw);

            TextView titleTv = new TextView(getActivity());
            titleTv.setText(getString(R.string.log_out));
            if (settingManager.isHeb()) {
                titleTv.setGravity(Gravity.RIGHT);
                titleTv.setPadding(10, 25, 25, 25);
            } else {
                titleTv.setGravity(Gravity.LEFT);
                titleTv.setPadding(25, 25, 10, 25);
            }
            titleTv.setTextSize(23);
            titleTv.setTextColor(getResources().getColor(R.color.sky_blue));
            logoutDialog.setCustomTitle(titleTv);

            logoutDialog.setMessage(getString(R.string.sure_log_out));

            // Confirming hands logout to UiUtils; cancelling just closes the dialog.
            logoutDialog.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                UiUtils.logout(getActivity());
            });


            logoutDialog.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {

                dialog.dismiss();
            });

            logoutDialog.create().show();

        });
        // Each focus gain scrolls 300 px further from the current position, so moving focus
        // between the buttons keeps pushing the page down.
        logOutBtn.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                // to Make Btn Zoom to 108%
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                // to scroll the page down 300px
                scrollView.smoothScrollTo(0, scrollView.getScrollY() + 300);
            }
        });

        speedTestBtn.setOnClickListener(v -> {

            // Set before the transaction so that onResume, when this fragment comes back from the
            // back stack, scrolls down and refocuses the speed test button.
            returningFromSpeedTest = true;
            speed_test = new SpeedTestFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fram_container, speed_test, "speed_test");
            ft.addToBackStack(null);
            ft.commit();
        });
        speedTestBtn.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                // to Make Btn Zoom to 108%
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                // to scroll the page down 300px
                scrollView.smoothScrollTo(0, scrollView.getScrollY() + 300);
            }
        });

        // OnFocus
        changeLang.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                // to Make Btn Zoom to 108%
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                // to scroll the page down 300px
                scrollView.smoothScrollTo(0, scrollView.getScrollY() + 300);
            }
        });

        updateBtn.setOnClickListener(view1 -> {
        });
        updatePlayStore.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                // to Make Btn Zoom to 108%
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);

            }
        });


        // The "tester" account hides the update, speed test and language controls and uses a
        // different version label; storeVersion only decides whether "SideLoaded" is appended.
        if (logindetails.getString("name", "").equals("tester")) {
            websiteUrl.setText(String.format(getString(R.string.changening_info_on_side_line_1)));
            updatePanel.setVisibility(View.GONE);
            speedTestBtn.setVisibility(View.GONE);
            changeLang.setVisibility(View.GONE);
            if (storeVersion) {
                appVersion.setText("Android Radio Version : " + version + " (" + versionCode + ")");
            } else {
                appVersion.setText("Android Radio Version : " + version + " (" + versionCode + " - SideLoaded)");
            }

        } else {
            websiteUrl.setText(getString(R.string.changening_info_on_side_line_1));
            if (storeVersion) {
                appVersion.setText("Android TV Version : " + version + " (" + versionCode + ")");
            } else {
                appVersion.setText("Android TV Version : " + version + " (" + versionCode + " - SideLoaded)");
            }
        }

        return view;
    }

    // lang
    public void changeLanguage() {
        // Reads the language just saved by the toggle, so this must run after setLanguage.
        SettingManager settingManager = new SettingManager(getActivity());
        String languageToLoad = settingManager.getLanguage().toLowerCase();
        Locale locale;
        locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().createConfigurationContext(config);
        Intent i = new Intent(getActivity(), LoadingActivity.class);
        // Clearing the task and starting LoadingActivity restarts the whole UI, which is what
        // applies the new default locale.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void downloadApk() {
        // Saves the file from Constant.m_sUrl as IsraelTv.apk in public Downloads; the installer
        // opens only when the downloader reports success.
        AsyncDownloader asyncDownloader = new AsyncDownloader(getActivity(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/IsraelTv.apk", Constant.m_sUrl, asyncDownloaderResult -> {
            if (asyncDownloaderResult) {
                openApk();
            }
        });
        asyncDownloader.execute();
    }

    private void openApk() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IsraelTv.apk");
        // open the installer for the downloaded apk
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI cannot be passed to another app, so a content URI from
            // FileProvider is used, with read access granted to the installer; the authority must
            // match the provider declared in the manifest.
            Uri uri = FileProvider.getUriForFile(getActivity(), "ilradio.androidtv.provider", file);

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_INSTALL);
        } else {
            // Before N the plain file URI is used, with the package-archive MIME type so the
            // system installer handles it.
            Uri uri = Uri.fromFile(file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(install, REQUEST_INSTALL);
        }
    }

    private SettingManager settingManager;

    @Override
    public void onResume() {
        // User details are refetched on every resume, including after returning from the speed
        // test.
        callApi();
        getView().setFocusableInTouchMode(false);
        getView().requestFocus();
        // The flag is checked once and cleared, so the jump down happens only on the first resume
        // after the speed test.
        if (returningFromSpeedTest) {
            // to make the page jump down
            scrollView.smoothScrollTo(0, scrollView.getScrollY() + 300);
            speedTestBtn.requestFocus();
        }
        returningFromSpeedTest = false;

        super.onResume();
    }


    private LinearLayout updatePlayStore;
    private int REQUEST_INSTALL = 102;
    /**
     * Counts installer cancels in this instance; onActivityResult reopens the installer only while
     * it is below 2.
     */
    private int cancelTimes = 0;
    LinearLayout updatePanel;
    TextView txtUpdateOldVersion, txtUpdateNewVersion;
    ImageView logoIcon;
    TextView websiteUrl;


    // to check the network every time when the page resume
    public void callApi() {
        // Without network the dialog is shown instead; its "Try again" button calls back into this
        // method, so the user can retry until the network returns or cancel.
        if (NetworkUtil.checkNetworkAvailable(getActivity())) {
            // to get user details
            GetUserDetails();
        } else {
            // to Show Network Alert
            ShowErrorAlert(getActivity(), "Please check your network connection..");
        }
    }

    // to make alert for check Internet Connection again
    public void ShowErrorAlert(Context context, String message) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_Sphinx);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                ctw);

        // Setting Dialog Title
        alertDialog.setTitle("Alert!");

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Dialog Button
        alertDialog.setCancelable(false);
        // Retry re-enters callApi, which may show this dialog again.
        alertDialog.setPositiveButton("Try again", (dialog, which) -> {

            // to call the user again
            callApi();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {

            dialog.dismiss();
        });

        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    // to get user details
    void GetUserDetails() {

        // The session id comes from the login preferences ("" if absent); a reply that is not
        // valid JSON is only logged and the views keep their old text.
        ServerApi.User.loadUser(getActivity(), logindetails.getString("sid", ""), response -> {
            try {
                loadUser(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // to get the details of the user and set them in the txts
    private void loadUser(JSONObject response) {
        String strError;
        try {
            // optString returns "" when "error" is missing, and "" matches none of the codes
            // below, so the status text is left unchanged.
            strError = response.optString("error");
        } catch (Exception ex) {

            try {
                strError = response.getString("errorcode");
            } catch (JSONException e) {
                e.printStackTrace();
                strError = "";
            }
        }
        try {
            // Error "0" means a valid account whose "status" picks the text: "0" active, "10"
            // frozen until freeze.endtime, "100" blocked; any other status keeps the previous
            // text.
            if (strError.equalsIgnoreCase("0")) {
                if (response.optString("status").equalsIgnoreCase("0")) {
                    statusMyProfile.setText(getString(R.string.active_subscription));
                } else if (response.optString("status").equalsIgnoreCase("10")) {
                    // A status of 10 without a "freeze" object throws, which ends up in the outer
                    // catch and returns before any profile fields are filled.
                    JSONObject freeze = response.getJSONObject("freeze");
                    String freeze_end_time = Constant.getUnixDate(getActivity(), freeze.optString("endtime"));
                    statusMyProfile.setText(getString(R.string.subs_frozen_to) + " " + freeze_end_time);
                } else if (response.optString("status").equalsIgnoreCase("100")) {
                    statusMyProfile.setText(getString(R.string.subscribtion_blocked));
                }

            } else if (strError.equalsIgnoreCase("999")) {
                // An inactive account also sets flag_expire, so the expiry line below shows only
                // the date, without the days count.
                statusMyProfile.setText(getString(R.string.inactive_account));
                flag_expire = "expired";
            } else if (strError.equalsIgnoreCase("997")) {
                statusMyProfile.setText(getString(R.string.subscribtion_blocked));
            } else if (strError.equalsIgnoreCase("998")) {
                statusMyProfile.setText(getString(R.string.freeze_status));
            } else if (strError.equalsIgnoreCase("911") || strError.equalsIgnoreCase("99")) {

                // Codes 911 and 99 wipe the stored login and send the user to the QR login screen
                // in a new task; the return skips filling the profile.
                logindetails.edit().clear().commit();
                Intent n = new Intent(getContext(), LoginQrActivity.class);
                n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(n);
                return;

            }
        } catch (Exception e) {
            // Any failure while setting the status stops here, so none of the profile fields below
            // are updated.
            e.printStackTrace();
            return;
        }
        try {
            String phonearea = "", phone_num = "";
            try {
                // Missing phone parts stay empty, so the line then reads " - ".
                phonearea = response.getString("phonearea");
            } catch (JSONException e2) {
            }
            try {
                phone_num = response.getString("phone");
            } catch (JSONException e2) {
            }

            // Phone is shown as area and number joined by " - ", for example "050 - 1234567".
            phoneMyProfile.setText(phonearea + " - " + phone_num);

            String name = response.optString("name");
            fullNameMyProfile.setText(name);

            String email = response.optString("email");
            emailMyProfile.setText(email);

            try {
                // A missing "expires" field becomes "0", which then parses to 0 below.
                expire = response.getString("expires");
            } catch (Exception e) {
                expire = "0";
            }

            try {
                expire_in_rdatetime = Long.parseLong(expire);
            } catch (Exception ec) {
                expire_in_rdatetime = 0;
            }
            try {
                // Hebrew uses the "name" and "pricestr" fields, other languages "ename" and
                // "epricestr"; if the package object or any of these fields is missing, the line
                // is cleared.
                JSONObject packagearr = response.getJSONObject("package");

                if (settingManager.isHeb())
                    existPackageMyProfile.setText(packagearr.getString("name") + " - " + packagearr.getString("pricestr"));
                else
                    existPackageMyProfile.setText(packagearr.getString("ename") + " - " + packagearr.getString("epricestr"));
            } catch (Exception e) {

                existPackageMyProfile.setText("");
            }
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
            String currentTime = df.format(new Date());
            // The current time is formatted in the Asia/Jerusalem zone as "dd-MM-yyyy HH:mm" so it
            // can be compared with the expiry date in the same form.
            String daysdiff = Constant.findDaysDiffByDate(currentTime, Constant.getUnixDateMyprofile_new_format(expire));
            // Expired accounts show only the date; others add the remaining days, with slightly
            // different spacing inside the parentheses in Hebrew.
            if (flag_expire.equalsIgnoreCase("expired")) {
                expiredInMyProfile.setText(Constant.getUnixDateMyprofile(expire));
            } else {
                if (settingManager.isHeb()) {
                    expiredInMyProfile.setText(Constant.getUnixDateMyprofile(expire) + "\n( " + daysdiff + " " + getString(R.string.days_to_finish) + " )");
                } else {
                    expiredInMyProfile.setText(Constant.getUnixDateMyprofile(expire) + "\n( " + daysdiff + " " + getString(R.string.days_to_finish) + ")");
                }

            }

            // For the "tester" account the fetched values are replaced by placeholders and an
            // expiry exactly seven days from now.
            if (logindetails.getString("name", "").equals("tester")) {
                fullNameMyProfile.setText("Sample User");
                emailMyProfile.setText("-------------");
                phoneMyProfile.setText("-------------");

                SimpleDateFormat sdformatter = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
                sdformatter.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));

                String currentTime1 = sdformatter.format(new Date());
                Date date1 = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").parse(currentTime1);
                // Seven days in milliseconds is 1000*60*60*24*7 = 604,800,000, which still fits in
                // an int, so the int multiplication is exact before it is added to the long time.
                String sevendaylater = sdformatter.format(new Date(date1.getTime() + (1000 * 60 * 60 * 24 * 7)));
                expire = "1508000000";
                if (settingManager.isHeb()) {
                    expiredInMyProfile.setText(sevendaylater + "\n( 7" + getString(R.string.days_to_finish) + "  )");
                } else {
                    expiredInMyProfile.setText(sevendaylater + "\n( 7 " + getString(R.string.days_to_finish) + " )");
                }
            }


            System.out.println("-----------");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_INSTALL && resultCode == Activity.RESULT_CANCELED) {
            // The first two cancels each reopen the installer (cancelTimes goes 0 to 1, then 1 to
            // 2); a third cancel is accepted.
            if (cancelTimes < 2) {
                cancelTimes++;
                openApk();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and the request code is not, so any grant starts the
        // download; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadApk();
        }
    }
}
