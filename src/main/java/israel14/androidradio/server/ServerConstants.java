/*
 * Holds the API endpoint paths and chooses which base host each request goes to. getFullLink
 * builds a request URL from the per-key counter in apiCounterMap, which indexes into baseLink.
 * upBaseLink advances that counter to move to the next host, and checkMoveNext tells callers
 * whether another host remains. sharedKey first folds URLs of the channel-info and
 * schedule-position endpoints into one key each, so those requests share a counter. All of this
 * state is static and shared by every caller.
 */
package israel14.androidradio.server;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ServerConstants {
    /**
     * Four fixed URLs kept alongside baseLink; no method in this class reads them.
     */
    public static final List<String> domains = Arrays.asList("https://shurl.su/3OUxf4","https://y2u.io/CL92LSb",
            "https://config-host.example/crash_analytics/js.json", "https://vola.la/GD7ek3");
    public final static List<String> baseLink = new ArrayList<>();
    public static int currentDomains = 0;
    /**
     * Maps each shared key to its current index into baseLink; any method below creates a missing
     * entry at 0 on first lookup.
     */
    public static Map<String, Integer> apiCounterMap = new HashMap<>();

    /**
     * Adds one to the key's counter, or starts it at 0 if it is absent, so a first call does not
     * move off the first host. With two base links and a counter of 1, one call gives 2, after
     * which checkMoveNext resets it and returns false.
     */
    public static void upBaseLink(String key) {
        key = sharedKey(key);
        if (apiCounterMap.containsKey(key)) {
            Integer nextIndex = Objects.requireNonNull(apiCounterMap.get(key)) +1;
            apiCounterMap.put(key, nextIndex);
            Log.i("TestDomain--", "<<<----"+nextIndex+"-----upBaseLink.value: " + key);

        } else {
            apiCounterMap.put(key, 0);
            Log.i("TestDomain--", "<<<----0"+"-----upBaseLink.value: " + key);
        }
    }

    /**
     * Returns false, and resets the counter to 0, once the counter has reached baseLink.size().
     * For example, with three links and a counter of 3 the answer is false and the next
     * getFullLink uses the first host again. An empty baseLink always yields false.
     */
    public static boolean checkMoveNext(String url, String key) {
        key = sharedKey(key);
        return checkBiggerValue(key) && (currentPos(key) < baseLink.size() || !url.contains(getFullLink("",key)));
    }

    /**
     * Reads the counter, creating it at 0 if it is missing, and wraps it back to 0 when it has run
     * past the last base link.
     */
    private static boolean checkBiggerValue(String key) {
        int counterTmp = 0;
        if (apiCounterMap.containsKey(key)) {
            counterTmp = apiCounterMap.containsKey(key) ? Objects.requireNonNull(apiCounterMap.get(key)) : 0;
        } else {
            apiCounterMap.put(key, counterTmp);
        }
        if (counterTmp >= baseLink.size()) {
            apiCounterMap.put(key, 0);
            return false;
        }
        return true;
    }

    /**
     * Returns the counter without changing it; a missing key is stored as 0.
     */
    private static int currentPos(String key) {
        int counterTmp = 0;
        if (apiCounterMap.containsKey(key)) {
            counterTmp = apiCounterMap.containsKey(key) ? Objects.requireNonNull(apiCounterMap.get(key)) : 0;
        } else {
            apiCounterMap.put(key, 0);
        }
        return counterTmp;
    }

    /**
     * Collapses URLs whose paths hold a slash-delimited schedule-position or channel segment into
     * that endpoint constant. For example, a key containing /channel/ followed by an id maps to
     * CHANNEL_INFO, so every channel's request shares one counter. The schedule-position check
     * runs first.
     */
    private static String sharedKey(String key) {
        if( key.contains( "/" + ServerConstants.RECORD_TIME_REMINDER+"/") ) return ServerConstants.RECORD_TIME_REMINDER;
        else if( key.contains( "/" + ServerConstants.CHANNEL_INFO +"/") ) return ServerConstants.CHANNEL_INFO;
        return key;
    }

    /**
     * With an empty endpoint the result is only the host prefix, which checkMoveNext matches
     * against full URLs.
     */
    public static String getFullLink(String endpoint, String key) {
        key = sharedKey(key);
        int posTmp = 0;
        if (apiCounterMap.containsKey(key)) {
            posTmp = apiCounterMap.containsKey(key) ? Objects.requireNonNull(apiCounterMap.get(key)) : 0;
        } else {
            apiCounterMap.put(key, posTmp);
        }

        if (baseLink.size() == 0) {
            return BASE_URL + endpoint;
        }
        // Clamp to the last known base link
        if (posTmp >= baseLink.size()) {
            // With two links and a counter of 5, index 1 is used, so a counter left past the end
            // never throws here.
            posTmp = baseLink.size() - 1;
        }
        String linkResult = "https://" + baseLink.get(posTmp) + "/" + endpoint;
        Log.i("TestDomain--", "<<<----"+posTmp+"-----"+key+":getFullLink.linkResult: " + linkResult);
        return linkResult;
    }

    /**
     * Used only while baseLink is empty; endpoints are appended directly, so it keeps its trailing
     * slash.
     */
    public static String BASE_URL = "https://apps-api.example/";


    //check update new version
    public static final String CHECK_UPDATE_VERSION = "apps/latest/android_tv";
    //check login status - trangthai
    public static final String CHECK_LOGIN_STATUS = "user/auth/code/check/status";
    //Check user payment trangthai
    public static final String CHECK_USER_PAYMENT = "user/payment/status";
    //Load user payment
    public static final String LOAD_USER_PAYMENT = "user/auth/code/payment";
    //get all channels
    public static final String GET_ALL_CHANNEL = "channels.php";
    //channel info pro
    public static final String CHANNEL_INFO = "channel";
    //thông báo chương trình
    public static final String LOAD_SCH_SINGLE_VIDEO = "loadrecord.php";
    //cập nhật vị trí số xem
    public static final String RECORD_TIME_REMINDER = "user/position/schedule";
    //Reminders hẹn giờ ghi chương trình pro
    public static final String REMINDER = "user/reminders";
    //Qr login trangthai
    public static final String QR_LOGIN = "user/auth/code/login";

    //API MỚI ĐĂM KÝ
    public final static String LOGIN = "slogin.php";
    //active mail
    public final static String VERIFY = "active.php";
    public final static String RESEND_EMAIL = "reactivemail.php";

    //API MỚI ĐĂM KÝ
    public final static String REGISTRATION = "register.php";
    public final static String WEEKDAY = "weekday.php";
    public final static String LOAD_SCH_BY_DATE = "schbydate.php";
    public final static String CAT_LIST = "vodcatelist.php";
    public final static String SEARCH = "search.php";
    //find channel
    public final static String LOAD_VIDEO = "chls.php";
    //find favorite list
    public final static String FAVORITE = "myfav.php";
    //rating video news
    public final static String RATING = "star.php";
    public final static String VOD_SUB_CAT = "vodcatesubs.php";
    public final static String VOD_CAT_MAIN = "vodcatemain.php";
    public final static String VOD_NEW = "vodnew.php";
    public final static String LOAD_VOD2 = "loadvod2.php";

    public final static String CAPTURE = "capt.php";
    public final static String PROXY_CHECK = "proxycheck.php";
    public final static String REACTIVEMAIL = "reactivemail.php";

    //Invite
    public final static String GET_INVITE_CODE = "getinvitecode.php";
    public final static String GET_LIST_INVITE_CODE = "listinvitecode.php";
    public final static String SEND_INVITE = "sendinvite.php";

    public final static String GET_NOTICE = "notice.php";
    public final static String LOAD_USER_INFO = "loaduser.php";
    public final static String LOAD_VOD = "loadvod.php";
    public final static String CHANGE_PASSWORD = "resetpassword.php";
    public final static String FORGOT_PASSWORD = "forgetpassword.php";

    public final static String START_RECORD = "starrecord.php";
    public final static String SEND_MAIN = "sendemail.php";

    //count time view video
    public final static String VOD_TIME_REMINDER = "user/position/vod";
}
