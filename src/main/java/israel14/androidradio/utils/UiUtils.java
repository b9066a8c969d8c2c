package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.services.ReminderService;

/**
 * Toasts, the key-click sound and logging out.
 */
public class UiUtils {

    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Mutes or unmutes the system stream, which plays the key clicks.
     */
    public static void setStreamMute(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
        }
    }

    /**
     * Ends the session: tells the server (slogin.php with act "logout"), stops the reminder and
     * continue-watching services, clears the stored login and opens the QR login as a new task.
     * May be called from a worker thread; the work runs on the activity's UI thread.
     */
    public static void logout(final Activity activity) {
        activity.runOnUiThread(() -> {
            Context context = activity.getApplicationContext();
            SharedPreferences logindetails = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
            // The application context: a 99/912 answer to this call must not start another logout.
            ServerApi.Auth.logout(context, logindetails.getString("sid", ""), "logout", Constant.DEVICE_TYPE, Constant.getDeviceUUID(context), responseData -> {
            });
            context.stopService(new Intent(context, ReminderService.class));
            context.stopService(new Intent(context, ContinueService.class));
            logindetails.edit().clear().commit();
            Intent intent = new Intent(activity, LoginQrActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
    }
}
