package israel14.androidradio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static israel14.androidradio.standin.StandInServer.copy;

/**
 * Stands in for the live part of the app's backend: channel groups, the operator's notices,
 * channel streams, the programme guide and each user's reminders, from stubs/data/channels.json.
 * Each TV channel has one daily schedule, laid out on every day in Israel time, so a programme
 * is running, has ended or is still to come by the real clock; a programme is identified by its
 * channel id and rdatetime (Unix seconds of its start).
 */
class LiveApi {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final StandInServer s;
    /** Reminders of each account (by its id): objects {channel, rdatetime}. */
    private final Map<String, List<JsonObject>> reminders = new ConcurrentHashMap<>();

    private LiveApi(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        LiveApi api = new LiveApi(s);
        s.add(api);
        s.on("/channels.php", api::channels);
        s.on("/notice.php", call -> api.data().get("notices"));
        s.on("/chls.php", api::stream);
        s.on("/live/", api::streamFile);
        s.on("/weekday.php", api::weekdays);
        s.on("/schbydate.php", api::scheduleByDate);
        s.on("/channel/", api::channelInfo);
        s.on("/user/reminders", api::reminders);
        s.on("/user/reminders/", api::deleteReminder);
    }

    JsonObject data() {
        return s.data("channels").getAsJsonObject();
    }

    ZoneId zone() {
        return ZoneId.of(data().get("timezone").getAsString());
    }

    /** isradio=0|1: {"results": groups of that kind}; allchannel=1: an array of every channel. */
    Object channels(StandInServer.Call call) {
        long now = Instant.now().getEpochSecond();
        if ("1".equals(call.param("allchannel"))) {
            JsonArray all = new JsonArray();
            for (JsonElement group : data().getAsJsonArray("groups")) {
                for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                    all.add(channelEntry(group.getAsJsonObject(), channel.getAsJsonObject(), now));
                }
            }
            return all;
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            String isradio = call.param("isradio");
            if (isradio != null && !isradio.equals(group.get("isradio").getAsString())) continue;
            JsonObject entry = copy(group, "id", "gname", "egname", "odid", "isradio");
            JsonArray channels = new JsonArray();
            for (JsonElement channel : group.getAsJsonArray("channels")) {
                channels.add(channelEntry(group, channel.getAsJsonObject(), now));
            }
            entry.add("channels", channels);
            results.add(entry);
        }
        return StandInServer.wrap("results", results);
    }

    /** One channel as channels.php lists it; a TV channel carries what it shows now as "show". */
    JsonObject channelEntry(JsonObject group, JsonObject channel, long now) {
        JsonObject entry = copy(channel, "id", "chid", "name", "ename");
        entry.add("allLogos", logos(channel));
        entry.addProperty("gid", group.get("id").getAsString());
        entry.addProperty("odid", group.get("odid").getAsString());
        entry.addProperty("isradio", group.get("isradio").getAsString());
        entry.addProperty("ishd", channel.get("ishd").getAsString());
        if (group.get("isradio").getAsInt() == 0) {
            JsonObject show = show(channel, now);
            entry.add("show", show);
            entry.addProperty("year", show.get("year").getAsString());
        }
        return entry;
    }

    JsonObject logos(JsonObject channel) {
        JsonObject logos = new JsonObject();
        logos.addProperty("general", s.media(channel.get("logo").getAsString()));
        return logos;
    }

    /**
     * The channel's running programme; when nothing is on air, a show with empty names and year
     * whose time and lengthtime span the gap: from the end of the last programme that ended today
     * (or midnight) to the start of the next (or a day on), so that the app can still read it as a
     * programme.
     */
    JsonObject show(JsonObject channel, long now) {
        JsonObject running = running(channel, now);
        if (running != null) return copy(running, "name", "ename", "time", "lengthtime", "year");
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone()).toLocalDate();
        long from = today.atStartOfDay(zone()).toEpochSecond();
        long to = from + 24 * 3600;
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today, today.plusDays(1)}) {
            for (JsonObject programme : day(channel, day)) {
                if (end(programme) <= now) from = Math.max(from, end(programme));
                else to = Math.min(to, programme.get("rdatetime").getAsLong());
            }
        }
        JsonObject show = copy(new JsonObject(), "name", "ename", "year");
        show.addProperty("time", Instant.ofEpochSecond(from).atZone(zone()).toLocalTime().toString());
        show.addProperty("lengthtime", String.valueOf((to - from) / 60));
        return show;
    }

    /** The programme of the channel's schedule running at the given time, or null. */
    JsonObject running(JsonObject channel, long now) {
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone()).toLocalDate();
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today}) {
            for (JsonObject programme : day(channel, day)) {
                if (programme.get("rdatetime").getAsLong() <= now && now < end(programme)) return programme;
            }
        }
        return null;
    }

    /** The channel's schedule laid out on one day: each programme with its rdatetime and date. */
    List<JsonObject> day(JsonObject channel, LocalDate day) {
        List<JsonObject> programmes = new ArrayList<>();
        if (!channel.has("schedule")) return programmes;
        for (JsonElement element : channel.getAsJsonArray("schedule")) {
            JsonObject programme = element.getAsJsonObject().deepCopy();
            ZonedDateTime start = day.atTime(LocalTime.parse(programme.get("time").getAsString())).atZone(zone());
            programme.addProperty("rdatetime", start.toEpochSecond());
            programme.addProperty("rdate", day.format(DATE));
            programme.addProperty("wday", day.getDayOfWeek().getValue() % 7);
            programmes.add(programme);
        }
        return programmes;
    }

    /** Unix seconds of the end of a programme laid out by day(): its rdatetime plus lengthtime minutes. */
    static long end(JsonObject programme) {
        return programme.get("rdatetime").getAsLong() + programme.get("lengthtime").getAsLong() * 60;
    }

    /**
     * Adds to a programme laid out by day() its channel (channel, chid, channelname, isradio, logo,
     * and the channel's logo as showpic) and returns it.
     */
    static JsonObject withChannel(StandInServer s, JsonObject programme, JsonObject group, JsonObject channel) {
        programme.addProperty("channel", channel.get("id").getAsString());
        programme.addProperty("chid", channel.get("chid").getAsString());
        programme.addProperty("channelname", channel.get("name").getAsString());
        programme.addProperty("isradio", group.get("isradio").getAsString());
        programme.addProperty("logo", s.media(channel.get("logo").getAsString()));
        programme.addProperty("showpic", s.media(channel.get("logo").getAsString()));
        return programme;
    }

    JsonObject channel(String id) {
        for (JsonElement group : data().getAsJsonArray("groups")) {
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(id)) return channel.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject group(String channelId) {
        for (JsonElement group : data().getAsJsonArray("groups")) {
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(channelId)) return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** chls.php?sid&id: {"url": the channel's stream on this server} for a signed-in user who may watch. */
    Object stream(StandInServer.Call call) {
        if (s.user(call) == null) return StandInServer.error("not signed in");
        JsonObject refused = StandInServer.refused(s.user(call));
        if (refused != null) return refused;
        JsonObject channel = call.param("id") == null ? null : channel(call.param("id"));
        if (channel == null) return StandInServer.error("no such channel");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", s.base() + "live/" + channel.get("id").getAsString() + "/stream.mp4");
        return answer;
    }

    /** live/<id>/stream.mp4: the stream of a channel (one small video file for every channel). */
    Object streamFile(StandInServer.Call call) {
        String[] parts = call.rest("/live/").split("/");
        if (parts.length != 2 || channel(parts[0]) == null || !parts[1].equals("stream.mp4")) return null;
        return new StandInServer.Media("stream.mp4", "video/mp4");
    }

    /** weekday.php?channel: {"results": [{date "dd-MM-yyyy", wday 0=Sunday..6}]}, oldest first. */
    Object weekdays(StandInServer.Call call) {
        JsonArray results = new JsonArray();
        JsonObject channel = call.param("channel") == null ? null : channel(call.param("channel"));
        if (channel != null && channel.has("schedule")) {
            LocalDate today = LocalDate.now(zone());
            int back = data().get("days_back").getAsInt();
            int ahead = data().get("days_ahead").getAsInt();
            for (LocalDate day = today.minusDays(back); !day.isAfter(today.plusDays(ahead)); day = day.plusDays(1)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("date", day.format(DATE));
                entry.addProperty("wday", String.valueOf(day.getDayOfWeek().getValue() % 7));
                results.add(entry);
            }
        }
        return StandInServer.wrap("results", results);
    }

    /** schbydate.php?sid&cid&date: {"results": the channel's programmes of that day}. */
    Object scheduleByDate(StandInServer.Call call) {
        JsonObject channel = call.param("cid") == null ? null : channel(call.param("cid"));
        LocalDate day;
        try {
            day = LocalDate.parse(call.param("date"), DATE);
        } catch (RuntimeException e) {
            return StandInServer.error("bad date");
        }
        JsonArray results = new JsonArray();
        if (channel != null) {
            JsonObject group = group(channel.get("id").getAsString());
            for (JsonObject programme : day(channel, day)) {
                results.add(withChannel(s, programme, group, channel));
            }
        }
        return StandInServer.wrap("results", results);
    }

    /** channel/<id>?sid: {"result": the channel}. */
    Object channelInfo(StandInServer.Call call) {
        String id = call.rest("/channel/");
        JsonObject channel = channel(id);
        if (channel == null) return null;
        JsonObject group = group(id);
        JsonObject result = new JsonObject();
        result.addProperty("id", channel.get("id").getAsInt());
        result.addProperty("chid", channel.get("chid").getAsString());
        result.addProperty("name", channel.get("name").getAsString());
        result.addProperty("ename", channel.get("ename").getAsString());
        result.addProperty("image", s.media(channel.get("logo").getAsString()));
        result.add("allLogos", logos(channel));
        result.addProperty("gid", group.get("id").getAsInt());
        result.addProperty("odid", group.get("odid").getAsInt());
        result.addProperty("isradio", group.get("isradio").getAsInt());
        result.addProperty("ishd", channel.get("ishd").getAsInt());
        return StandInServer.wrap("result", result);
    }

    /**
     * GET user/reminders?sid: {"result": the user's reminders by start, each with its programme};
     * POST (form channel, rdatetime): adds one for a programme of that channel not yet ended.
     */
    Object reminders(StandInServer.Call call) {
        JsonObject user = s.user(call);
        if (user == null) return StandInServer.error("not signed in");
        List<JsonObject> list = reminders.computeIfAbsent(user.get("id").getAsString(), id -> new ArrayList<>());
        synchronized (list) {
            if (call.method.equals("POST")) {
                JsonObject programme = programme(call.param("channel"), call.param("rdatetime"));
                if (programme == null) return StandInServer.error("no such programme");
                if (end(programme) <= Instant.now().getEpochSecond()) return StandInServer.error("programme has ended");
                JsonObject reminder = new JsonObject();
                reminder.addProperty("channel", Integer.parseInt(call.param("channel")));
                reminder.addProperty("rdatetime", programme.get("rdatetime").getAsLong());
                if (find(list, call.param("channel"), call.param("rdatetime")) == null) list.add(reminder);
                return StandInServer.wrap("result", withShow(reminder));
            }
            list.sort((a, b) -> Long.compare(a.get("rdatetime").getAsLong(), b.get("rdatetime").getAsLong()));
            JsonArray result = new JsonArray();
            for (JsonObject reminder : list) {
                result.add(withShow(reminder));
            }
            return StandInServer.wrap("result", result);
        }
    }

    /** DELETE user/reminders/<channel>/<rdatetime>?sid: removes that reminder. */
    Object deleteReminder(StandInServer.Call call) {
        JsonObject user = s.user(call);
        if (user == null) return StandInServer.error("not signed in");
        if (!call.method.equals("DELETE")) return null;
        String[] parts = call.rest("/user/reminders/").split("/");
        if (parts.length != 2) return null;
        List<JsonObject> list = reminders.computeIfAbsent(user.get("id").getAsString(), id -> new ArrayList<>());
        synchronized (list) {
            JsonObject reminder = find(list, parts[0], parts[1]);
            if (reminder == null) return StandInServer.error("no such reminder");
            list.remove(reminder);
            return StandInServer.wrap("result", reminder);
        }
    }

    static JsonObject find(List<JsonObject> list, String channel, String rdatetime) {
        for (JsonObject reminder : list) {
            if (reminder.get("channel").getAsString().equals(channel) && reminder.get("rdatetime").getAsString().equals(rdatetime)) {
                return reminder;
            }
        }
        return null;
    }

    /** The programme of that channel starting at rdatetime, or null. */
    JsonObject programme(String channelId, String rdatetime) {
        JsonObject channel = channelId == null ? null : channel(channelId);
        if (channel == null || rdatetime == null) return null;
        long start;
        try {
            start = Long.parseLong(rdatetime);
        } catch (NumberFormatException e) {
            return null;
        }
        LocalDate day = Instant.ofEpochSecond(start).atZone(zone()).toLocalDate();
        for (JsonObject programme : day(channel, day)) {
            if (programme.get("rdatetime").getAsLong() == start) return programme;
        }
        return null;
    }

    /** A reminder as the app reads it: channel, rdatetime and its programme as "show". */
    JsonObject withShow(JsonObject reminder) {
        JsonObject answer = reminder.deepCopy();
        JsonObject programme = programme(reminder.get("channel").getAsString(), reminder.get("rdatetime").getAsString());
        if (programme != null) {
            JsonObject show = new JsonObject();
            show.addProperty("name", programme.get("name").getAsString());
            show.addProperty("ename", programme.get("ename").getAsString());
            show.addProperty("description", programme.get("description").getAsString());
            show.addProperty("lengthtime", programme.get("lengthtime").getAsInt());
            answer.add("show", show);
        }
        return answer;
    }
}
