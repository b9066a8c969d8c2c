package israel14.androidradio.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Stands in for the app's backend: the profile (loaduser.php), the latest app build with its
 * package (apps/latest/...) and the speed-test page.
 */
final class ProfileApi {
    private static final ZoneId ISRAEL = ZoneId.of("Asia/Jerusalem");

    private ProfileApi() {
    }

    static void register(StandInServer s) {
        s.on("/loaduser.php", call -> loadUser(s.user(call)));
        s.on("/apps/latest/", call -> latest(s, call.rest("/apps/latest/")));
        s.on("/he/speedtest_tv", call -> speedTestPage(s.user(call)));
    }

    /**
     * The session's account. An unknown sid gets 911 (signed out); an inactive account, or one
     * whose subscription has run out, gets 999 with its details; any other gets error 0 and its
     * status (0 active, 10 frozen with the freeze's end, 100 blocked).
     */
    private static JsonObject loadUser(JsonObject account) {
        if (account == null) {
            return StandInServer.error("911");
        }
        int expiresDays = account.get("expires_days").getAsInt();
        boolean inactive = account.get("isactive").getAsInt() == 0 || StandInServer.expired(account);
        JsonObject answer = StandInServer.error(inactive ? "999" : "0");
        answer.addProperty("status", account.get("status").getAsString());
        if (account.get("status").getAsInt() == 10) {
            JsonObject freeze = new JsonObject();
            freeze.addProperty("endtime", String.valueOf(endOfDay(account.get("freeze_days").getAsInt())));
            answer.add("freeze", freeze);
        }
        for (String field : new String[]{"id", "name", "email", "phonearea", "phone"}) {
            answer.add(field, account.get(field));
        }
        answer.addProperty("expires", String.valueOf(endOfDay(expiresDays)));
        answer.add("package", account.get("package"));
        return answer;
    }

    /** Unix seconds of 23:59 in Israel, days from today. */
    private static long endOfDay(int days) {
        return LocalDate.now(ISRAEL).plusDays(days).atTime(23, 59).atZone(ISRAEL).toEpochSecond();
    }

    /** The latest build for the platform (app.json) and the address of its package, or 404. */
    private static JsonObject latest(StandInServer s, String platform) {
        JsonElement build = s.data("app").getAsJsonObject().get(platform);
        if (build == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.add("version", build.getAsJsonObject().get("version"));
        result.addProperty("url", s.media(build.getAsJsonObject().get("file").getAsString()));
        return StandInServer.wrap("result", result);
    }

    /** The speed-test page (it times a download of the TV package), for a signed-in session only. */
    private static StandInServer.Media speedTestPage(JsonObject account) {
        return account == null ? null : new StandInServer.Media("speedtest.html", "text/html; charset=utf-8");
    }
}
