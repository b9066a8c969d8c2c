/*
 * Tests the home screen's profile tab under Robolectric against the test server: account details
 * and subscription states, a session the server has ended, the language switch, sign-out, the
 * speed test page, and the update notice. Each test starts the app through the inherited helpers
 * (startApp, openTab, signIn) and then polls with Host.until, because the screen fills in only
 * after the server answers. The release entry of the server's app data is shared and changeable:
 * the update tests rewrite its version, and restoreRelease puts the saved value back after every
 * test. Expiry texts are built from today() at run time, so they hold on any day the tests run.
 */
package israel14.androidradio.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SpeedTestFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.tools.SettingManager;

import static israel14.androidradio.StandInData.account;
import static israel14.androidradio.StandInData.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends HomeFlow {
    /**
     * The app's release entry inside the server data, not a copy. The update tests rely on a
     * version written here reaching the app in later server answers.
     */
    private final JsonObject release = server().data("app").getAsJsonObject().getAsJsonObject("android_tv");
    /**
     * Captured when each test instance is built. That is after the previous test's restoreRelease,
     * so it is always the untouched value.
     */
    private final JsonElement releasedVersion = release.get("version");

    @After
    public void restoreRelease() {
        // Runs after every test, whether or not it changed the version, so a raised version cannot
        // leak into the next test's badge.
        release.add("version", releasedVersion);
    }

    /** The date in Israel the given number of days from today, as the profile writes it. */
    private static String day(int days) {
        // Shifts today() by the given days and formats the result with the inherited DATE pattern.
        // For example, day(0) is today's date and day(-3) is three days back.
        return today().plusDays(days).format(DATE);
    }

    /** Starts the app for the account and opens the profile tab once it has loaded. */
    private HomeActivity profile(String email) {
        HomeActivity home = openTab(startApp(email), R.id.tv_profile);
        // An empty status means the profile answer has not been applied yet. Every later field
        // check depends on this wait, which times out after 5000 ms.
        assertTrue(Host.until(() -> !text(home, R.id.status_myprofile).isEmpty(), 5000));
        return home;
    }

    private void assertQrSignInOnly(Intent next) {
        assertStarted(LoginQrActivity.class, next);
        // NEW_TASK together with CLEAR_TASK drops the home screen from the back stack, so Back
        // cannot return to a signed-out home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The "" default also covers a missing key, so this passes whether the sid was removed or
        // blanked.
        assertEquals("", loginDetails().getString("sid", ""));
    }

    private static int badge(HomeActivity home) {
        // Returns the resource id the profile icon's drawable was created from. The update tests
        // compare this against the notification and plain profile drawables.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_pro)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTheAccount() {
        HomeActivity home = profile("dana@example.com");
        JsonObject dana = account("dana@example.com");
        int days = dana.get("expires_days").getAsInt();
        assertEquals("Dana Levi", text(home, R.id.full_name_myprofile));
        assertEquals("dana@example.com", text(home, R.id.email_myprofile));
        assertEquals("052 - 1234567", text(home, R.id.phone_myprofile));
        assertEquals("Active subscription", text(home, R.id.status_myprofile));
        // The default language shows the package's Hebrew name and price.
        assertEquals("פרימיום - 30 ₪", text(home, R.id.exist_package_myprofile));
        // The expiry reads as time, date, newline, then days left. With 10 days it is "23:59:00 "
        // + day(10) + "\n( 10 days left )".
        assertEquals("23:59:00 " + day(days) + "\n( " + days + " days left )", text(home, R.id.expired_in_myprofile));
    }

    @Test
    public void profileShowsEachSubscriptionStatus() {
        HomeActivity frozen = profile("noa@example.com");
        // A frozen account shows its freeze end date, worked out from freeze_days, instead of the
        // expiry.
        assertEquals("Subscription frozen until " + day(account("noa@example.com").get("freeze_days").getAsInt()), text(frozen, R.id.status_myprofile));
        assertEquals("Subscription blocked", text(profile("yossi@example.com"), R.id.status_myprofile));
        // Not yet activated, or past its expiry: inactive, with the expiry date and no days left.
        for (String email : new String[]{"avi@example.com", "rina@example.com"}) {
            HomeActivity inactive = profile(email);
            assertEquals("Inactive account", text(inactive, R.id.status_myprofile));
            // Unlike the active case, this has no "( n days left )" line, even for an expiry date
            // still ahead.
            assertEquals("23:59:00 " + day(account(email).get("expires_days").getAsInt()), text(inactive, R.id.expired_in_myprofile));
        }
    }

    @Test
    public void sessionEndedByTheServerSignsOut() {
        HomeActivity home = startApp("dana@example.com");
        // Gives the startup requests time to finish with a valid session before the server forgets
        // it.
        Host.settle(300);
        // After this removal the server rejects the sid, so the profile request made when the tab
        // opens is what triggers the sign-out.
        server().sessions.remove(loginDetails().getString("sid", ""));
        openTab(home, R.id.tv_profile);
        assertQrSignInOnly(awaitStarted(5000));
    }

    @Test
    public void languageButtonRestartsTheAppInEnglish() {
        HomeActivity home = profile("dana@example.com");
        assertEquals("English", text(home, R.id.change_lang));
        home.findViewById(R.id.change_lang).performClick();
        // The choice is saved before the restart, so the relaunched app reads English from
        // settings.
        assertEquals(SettingManager.Language.en, new SettingManager(context()).getLanguageEnum());
        Intent restart = nextStarted();
        assertStarted(LoadingActivity.class, restart);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // Robolectric only records the started intent, so the restart is replayed by hand to check
        // the new locale.
        launch(LoadingActivity.class, restart);
        HomeActivity restarted = awaitHome();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        HomeActivity english = openTab(restarted, R.id.tv_profile);
        // Waits for the package line again, because the restarted profile loads its data anew.
        assertTrue(Host.until(() -> !text(english, R.id.exist_package_myprofile).isEmpty(), 5000));
        assertEquals("Premium - 30 ILS", text(english, R.id.exist_package_myprofile));
        assertEquals("Hebrew", text(english, R.id.change_lang));
    }

    @Test
    public void signOutTellsTheServerAndOpensQrSignIn() {
        HomeActivity home = profile("dana@example.com");
        home.findViewById(R.id.Log_out_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(dialog).getMessage().toString());
        // Counts the sign-out requests before confirming, so the later wait passes only for a new
        // request caused by this click.
        int signOuts = requestsTo("/slogin.php");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertQrSignInOnly(awaitStarted(5000));
        // The server call may come after the QR screen has started, so it is polled for
        // separately.
        assertTrue(Host.until(() -> requestsTo("/slogin.php") > signOuts, 5000));
    }

    @Test
    public void speedTestOpensFromTheProfileAndBackReturns() {
        HomeActivity home = profile("dana@example.com");
        home.findViewById(R.id.speed_test_btn).performClick();
        Host.settle(100);
        // The speed test replaces the profile in fram_container. The short settle lets that
        // transaction finish first.
        SpeedTestFragment speedTest = (SpeedTestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
        WebView page = speedTest.getView().findViewById(R.id.wv_speedtest);
        // The page address is built from the server's host and port, the Hebrew path segment and
        // the current sid.
        assertEquals("https://" + server().hostPort() + "/he/speedtest_tv?sid=" + loginDetails().getString("sid", ""), shadowOf(page).getLastLoadedUrl());
        // The first key of the remote hides the hint.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(View.INVISIBLE, speedTest.getView().findViewById(R.id.textView5).getVisibility());

        press(home, KeyEvent.KEYCODE_BACK);
        Host.settle(100);
        // Back pops the speed test and shows the profile again.
        assertEquals(MyProfileFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.fram_container).getClass());
        // Focus returns to the button that opened the speed test, so the remote's position is
        // kept.
        assertTrue(home.findViewById(R.id.speed_test_btn).isFocused());
    }

    @Test
    public void newerVersionShowsTheUpdateAndInstallsItsPackage() throws Exception {
        // 93 is above the installed 92, so the app should treat it as an update.
        release.addProperty("version", 93);
        HomeActivity home = startApp("dana@example.com");
        // The badge changes on the home screen before the profile is opened, from the version
        // check made at startup.
        assertTrue(Host.until(() -> badge(home) == R.drawable.profile_with_notif, 5000));

        HomeActivity profile = openTab(home, R.id.tv_profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.update_panel).getVisibility());
        assertEquals("Current version: 92", text(profile, R.id.update_old_version));
        assertEquals("New version: 93", text(profile, R.id.update_new_version));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Granted before the click, so the download can be written to the public Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.update_play_store).performClick();
        // One-element array so the lambda can store the intent it pulled. Each poll takes the next
        // started intent and stops at the first install action.
        Intent[] install = new Intent[1];
        assertTrue(Host.until(() -> (install[0] = nextStarted()) != null && Intent.ACTION_INSTALL_PACKAGE.equals(install[0].getAction()), 5000));
        // The APK is handed over through a content URI with read permission, not as a file path.
        assertEquals("content://ilradio.androidtv.provider/downloads/IsraelTv.apk", install[0].getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install[0].getFlags());
        File apk = new File(downloads, "IsraelTv.apk");
        // The downloaded file must match, byte for byte, the media file that the release entry
        // names.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media", release.get("file").getAsString())), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameOrOlderVersionShowsNoUpdate() {
        signIn("dana@example.com");
        launch(LoadingActivity.class, null);
        // Built through a controller so the test can drive pause and resume on the same activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, awaitStarted(5000)).setup();
        // Each resume asks again; 92 is the installed version.
        for (int version : new int[]{93, 91, 93, 92}) {
            release.addProperty("version", version);
            controller.pause().resume();
            // Only a version strictly above 92 gives the notification badge. 91 and 92 both give
            // the plain profile icon.
            int expected = version > 92 ? R.drawable.profile_with_notif : R.drawable.new_user_profile;
            assertTrue("version " + version, Host.until(() -> badge(controller.get()) == expected, 5000));
        }
        HomeActivity profile = openTab(controller.get(), R.id.tv_profile);
        // After the last round (92), the profile hides the update panel entirely with GONE, not
        // INVISIBLE.
        assertEquals(View.GONE, profile.findViewById(R.id.update_panel).getVisibility());
    }
}
