package israel14.androidradio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.List;
import java.util.Locale;

import static israel14.androidradio.standin.StandInServer.copy;
import static israel14.androidradio.standin.StandInServer.str;

/**
 * Stands in for the search part of the app's backend: search.php?act&key&page finds the key, in
 * Hebrew or English and ignoring case, in the names of the programmes running now on the TV
 * channels, of the programmes that have ended in the days the channels keep (the recordings), of
 * the TV shows and movies of the VOD catalogue and of the radio stations, from the live part
 * (stubs/data/channels.json) and the VOD part (stubs/data/vod.json).
 */
class SearchApi {
    /** The key of a day's recordings: "20" before it gives the day's date, "yyyy-MM-dd". */
    private static final DateTimeFormatter DAY_KEY = DateTimeFormatter.ofPattern("yy-MM-dd");

    static void register(StandInServer s) {
        s.on("/search.php", call -> search(s, call));
    }

    /**
     * {"results": {"vod": {"movie": [...], "tvshow": [...]}, "channel": [...], "radio": [...],
     * "record": {day: {channel id: [programmes]}}}}.
     */
    static JsonObject search(StandInServer s, StandInServer.Call call) {
        String key = call.param("key") == null ? "" : call.param("key").trim().toLowerCase(Locale.ROOT);
        LiveApi live = s.part(LiveApi.class);
        JsonObject vod = s.data("vod").getAsJsonObject();
        long now = Instant.now().getEpochSecond();

        JsonArray channels = new JsonArray();
        JsonArray radios = new JsonArray();
        JsonObject record = new JsonObject();
        LocalDate today = Instant.ofEpochSecond(now).atZone(live.zone()).toLocalDate();
        int back = live.data().get("days_back").getAsInt();
        for (JsonElement element : live.data().getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            for (JsonElement c : group.getAsJsonArray("channels")) {
                JsonObject channel = c.getAsJsonObject();
                if (group.get("isradio").getAsInt() == 1) {
                    if (matches(channel, key)) radios.add(live.channelEntry(group, channel, now));
                    continue;
                }
                JsonObject running = live.running(channel, now);
                if (running != null && matches(running, key)) {
                    JsonObject entry = live.channelEntry(group, channel, now);
                    JsonArray schedule = new JsonArray();
                    schedule.add(copy(running, "name", "ename", "time", "lengthtime"));
                    entry.add("schedule", schedule);
                    channels.add(entry);
                }
                // Recordings: the programmes that have ended, newest first, under their day and channel.
                for (LocalDate day = today; !day.isBefore(today.minusDays(back)); day = day.minusDays(1)) {
                    List<JsonObject> programmes = live.day(channel, day);
                    for (int i = programmes.size() - 1; i >= 0; i--) {
                        JsonObject programme = programmes.get(i);
                        if (LiveApi.end(programme) > now || !matches(programme, key)) continue;
                        String dayKey = day.format(DAY_KEY);
                        if (!record.has(dayKey)) record.add(dayKey, new JsonObject());
                        JsonObject ofDay = record.getAsJsonObject(dayKey);
                        String id = channel.get("id").getAsString();
                        if (!ofDay.has(id)) ofDay.add(id, new JsonArray());
                        ofDay.getAsJsonArray(id).add(recorded(s, group, channel, programme, day));
                    }
                }
            }
        }

        JsonArray movies = new JsonArray();
        for (JsonElement element : vod.getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject();
            if (!matches(movie, key)) continue;
            JsonObject item = copy(movie, "id", "name", "ename", "description", "edescription", "genre", "egenre",
                    "year", "length", "stars", "views", "created");
            item.addProperty("picture", VodApi.pic(s, movie));
            JsonObject list = VodApi.find(vod.getAsJsonArray("categories"), movie.getAsJsonArray("cats").get(0).getAsString());
            item.add("category", copy(list, "id", "name", "ename", "stars"));
            movies.add(item);
        }
        JsonArray shows = new JsonArray();
        for (JsonElement element : vod.getAsJsonArray("categories")) {
            JsonObject show = element.getAsJsonObject();
            if (!str(show, "kind").equals("show") || !matches(show, key)) continue;
            JsonObject item = copy(show, "id", "name", "ename", "description", "genre", "egenre", "year", "views", "stars");
            item.addProperty("showpic", VodApi.pic(s, show));
            shows.add(item);
        }

        JsonObject found = new JsonObject();
        found.add("movie", movies);
        found.add("tvshow", shows);
        JsonObject results = new JsonObject();
        results.add("vod", found);
        results.add("channel", channels);
        results.add("radio", radios);
        results.add("record", record);
        return StandInServer.wrap("results", results);
    }

    /** Whether the item's Hebrew or English name holds the key; an empty key finds nothing. */
    static boolean matches(JsonObject item, String key) {
        if (key.isEmpty()) return false;
        for (String name : new String[]{"name", "ename"}) {
            if (item.has(name) && item.get(name).getAsString().toLowerCase(Locale.ROOT).contains(key)) return true;
        }
        return false;
    }

    /** A programme that has ended (a fresh copy from LiveApi.day, filled in here), as a recording of its channel. */
    static JsonObject recorded(StandInServer s, JsonObject group, JsonObject channel, JsonObject programme, LocalDate day) {
        JsonObject item = LiveApi.withChannel(s, programme, group, channel);
        item.addProperty("odid", group.get("odid").getAsString());
        item.addProperty("showpic", s.media(channel.get("logo").getAsString()).replaceFirst("^http:", ""));
        item.addProperty("weekno", day.get(WeekFields.SUNDAY_START.weekOfWeekBasedYear()));
        return item;
    }
}
