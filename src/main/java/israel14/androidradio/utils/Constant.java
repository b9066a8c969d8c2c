package israel14.androidradio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.ContextThemeWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/**
 * Shared values and helpers: the device id and type, the update state, number parsing, and the
 * time and date texts of the schedules and the profile.
 */
public class Constant {

    /**
     * Every TV channel, sorted by chid, as the channel screens last loaded them.
     */
    public static final ArrayList<SetgetSubchannels> ALL_CHANNELS = new ArrayList<>();

    /**
     * The dtype the login calls send.
     */
    public static final String DEVICE_TYPE = "android_tv";

    /**
     * The installed package, refreshed by BaseActivity on every resume.
     */
    public static PackageInfo m_pckInfo;

    /**
     * Version code and download address of the latest build the server offers, and whether it is
     * newer than the installed one.
     */
    public static int m_sVersionCode;
    public static String m_sUrl;
    public static boolean m_bIsUpdated;

    private static final String TIME_ZONE = "Asia/Jerusalem";
    private static final int MINUTES_PER_DAY = 24 * 60;

    private static final String[] DAYS_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] DAYS_HE = {"ראשון", "שני", "שלישי", "רביעי", "חמישי", "שישי", "שבת"};

    /**
     * A random id made on first use and kept in the "device" preferences, so it stays the same
     * for this install (also across logouts). Sent as X-Fingerprint, cookiekey and serialno.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * Integer.parseInt: throws NumberFormatException for null, "" or any non-number.
     */
    public static int parseInt(String value) {
        return Integer.parseInt(value);
    }

    /**
     * A channel's chid as a number, for ordering channels: 0 when it is empty or not a number.
     */
    public static Double parseChid(String chid) {
        try {
            return Double.valueOf(chid);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Float.parseFloat: throws for a non-number (NullPointerException for null).
     */
    public static float parseFloat(String value) {
        return Float.parseFloat(value);
    }

    /**
     * The time "HH:mm" that is minutes after time ("HH:mm", or "HH:mm:ss" whose seconds are
     * ignored), wrapping past midnight: ("23:30", 45) gives "00:15". Throws NumberFormatException
     * when time is not of that form.
     */
    public static String getTimeByAdding(int minutes, String time) {
        return hour_min_format(wrapDay(toMinutes(time) + minutes));
    }

    /**
     * getTimeByAdding for a reminder's lengthtime (minutes).
     */
    public static String getTimeByAdding1(int lengthtime, String time) {
        return getTimeByAdding(lengthtime, time);
    }

    /**
     * Milliseconds from start to end, both "HH:mm" on the same day; negative when end is earlier.
     */
    public static long time_diff_in_millisec(String start, String end) {
        return (toMinutes(end) - toMinutes(start)) * 60000L;
    }

    /**
     * Milliseconds from start to end, both "HH:mm", taking an earlier end as the next day:
     * ("23:30", "00:15") gives 45 minutes.
     */
    public static long timeDiffInMillisecMod(String start, String end) {
        return wrapDay(toMinutes(end) - toMinutes(start)) * 60000L;
    }

    /**
     * A length in minutes as "HH:mm", e.g. 95 gives "01:35".
     */
    public static String hour_min_format(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The name of weekday wday (0 or 7 Sunday, 1 Monday ... 6 Saturday) in the app's language.
     */
    public static String dayByGivenDate(Context context, String wday) {
        int day = Integer.parseInt(wday.trim()) % 7;
        return new SettingManager(context).isHeb() ? DAYS_HE[day] : DAYS_EN[day];
    }

    /**
     * Unix seconds as the date "dd-MM-yyyy" in Israel.
     */
    public static String getUnixDate(Context context, String unixSeconds) {
        return formatUnix("dd-MM-yyyy", unixSeconds);
    }

    /**
     * Unix seconds as "HH:mm:ss dd-MM-yyyy" in Israel: the expiry shown on the profile.
     */
    public static String getUnixDateMyprofile(String unixSeconds) {
        return formatUnix("HH:mm:ss dd-MM-yyyy", unixSeconds);
    }

    /**
     * Unix seconds as "dd-MM-yyyy HH:mm" in Israel, the form findDaysDiffByDate reads.
     */
    public static String getUnixDateMyprofile_new_format(String unixSeconds) {
        return formatUnix("dd-MM-yyyy HH:mm", unixSeconds);
    }

    /**
     * Whole days from from to to, both "dd-MM-yyyy HH:mm" in Israel, e.g. "3"; negative when to
     * is earlier. Throws IllegalArgumentException when either does not parse.
     */
    public static String findDaysDiffByDate(String from, String to) {
        SimpleDateFormat format = israelFormat("dd-MM-yyyy HH:mm");
        try {
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return String.valueOf(diff / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Width in pixels of one channel item of the legacy channel rows: 150 dp.
     */
    public static int getChannelItemWidth(Context context) {
        return (int) Tools.convertDpToPixel(150, context);
    }

    /**
     * True when the app was installed by Google Play; false when it was side-loaded.
     */
    public static boolean isStoreVersion(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /**
     * Login answered 429: too many attempts.
     */
    public static void showPopup_Login_Block(Activity activity) {
        showPopup(activity, "Too many login attempts. Please wait a few minutes and try again.");
    }

    /**
     * Login answered 58403: the connection comes through a VPN or proxy.
     */
    public static void showPopup_VPN_Block(Activity activity) {
        showPopup(activity, "Login through a VPN or proxy is blocked. Please turn it off and try again.");
    }

    private static void showPopup(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sphinx));
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Minutes since midnight of "HH:mm" (further ":ss" ignored).
     */
    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            throw new NumberFormatException("not a time: " + time);
        }
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * minutes brought into 0..1439, e.g. -45 gives 1395.
     */
    private static int wrapDay(int minutes) {
        return ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
    }

    private static String formatUnix(String pattern, String unixSeconds) {
        return israelFormat(pattern).format(new Date(Long.parseLong(unixSeconds.trim()) * 1000L));
    }

    private static SimpleDateFormat israelFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        return format;
    }
}
