package israel14.androidradio.standin;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the recordings part of the app's backend: the stream of a past programme of the
 * live part's schedules, and where each user stopped watching one. A programme is recorded once
 * it has ended, and the recordings go back days_back days (the oldest day weekday.php offers).
 */
class RecordApi {
    private final StandInServer s;
    /** Saved positions in seconds: account id to "channel/rdatetime" to position. */
    private final Map<String, Map<String, Integer>> positions = new ConcurrentHashMap<>();

    private RecordApi(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        RecordApi api = new RecordApi(s);
        s.on("/loadrecord.php", api::stream);
        s.on("/record/", api::streamFile);
        s.on("/user/position/schedule/", api::position);
    }

    private LiveApi live() {
        return s.part(LiveApi.class);
    }

    /** The programme of that channel starting at rdatetime when it has a recording, else null. */
    private JsonObject recorded(String channelId, String rdatetime) {
        JsonObject programme = live().programme(channelId, rdatetime);
        if (programme == null) return null;
        long start = programme.get("rdatetime").getAsLong();
        long end = LiveApi.end(programme);
        LocalDate oldest = LocalDate.now(live().zone()).minusDays(live().data().get("days_back").getAsInt());
        LocalDate day = Instant.ofEpochSecond(start).atZone(live().zone()).toLocalDate();
        if (end > Instant.now().getEpochSecond() || day.isBefore(oldest)) return null;
        return programme;
    }

    /**
     * loadrecord.php?sid&channel&day (dd-MM-yyyy)&time (HH:mm)&cookiekey: {"url": the recording
     * of the programme starting then} for a signed-in user who may watch.
     */
    Object stream(StandInServer.Call call) {
        if (s.user(call) == null) return StandInServer.sessionEnded();
        JsonObject refused = StandInServer.refused(s.user(call));
        if (refused != null) return refused;
        String channel = call.param("channel");
        long rdatetime;
        try {
            rdatetime = LocalDate.parse(call.param("day"), LiveApi.DATE).atTime(LocalTime.parse(call.param("time")))
                    .atZone(live().zone()).toEpochSecond();
        } catch (RuntimeException e) {
            return StandInServer.error("bad date");
        }
        if (recorded(channel, String.valueOf(rdatetime)) == null) return StandInServer.error("not_recorded");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", s.base() + "record/" + channel + "/" + rdatetime + "/stream.mp4");
        return answer;
    }

    /** record/<channel>/<rdatetime>/stream.mp4: a recording (one small video file for all). */
    Object streamFile(StandInServer.Call call) {
        String[] parts = call.rest("/record/").split("/");
        if (parts.length != 3 || !parts[2].equals("stream.mp4") || recorded(parts[0], parts[1]) == null) return null;
        return new StandInServer.Media("stream.mp4", "video/mp4");
    }

    /**
     * user/position/schedule/<channel>/<rdatetime>?sid: GET {"position": seconds, 0 when none};
     * POST (form position) keeps it for the session's user.
     */
    Object position(StandInServer.Call call) {
        JsonObject user = s.user(call);
        if (user == null) return StandInServer.sessionEnded();
        String[] parts = call.rest("/user/position/schedule/").split("/");
        if (parts.length != 2 || recorded(parts[0], parts[1]) == null) return StandInServer.error("not_recorded");
        String key = parts[0] + "/" + parts[1];
        Map<String, Integer> saved = positions.computeIfAbsent(user.get("id").getAsString(), id -> new ConcurrentHashMap<>());
        if (call.method.equals("POST")) {
            int position;
            try {
                position = Integer.parseInt(call.param("position"));
            } catch (NumberFormatException e) {
                return StandInServer.error("bad position");
            }
            saved.put(key, position);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("channel", parts[0]);
        answer.addProperty("rdatetime", parts[1]);
        answer.addProperty("position", saved.getOrDefault(key, 0));
        return answer;
    }
}
