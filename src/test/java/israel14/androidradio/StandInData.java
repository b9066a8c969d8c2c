package israel14.androidradio;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import israel14.androidradio.utils.Constant;

/** The stand-in's data files as the tests read them: channels.json's channels and schedules, vod.json's catalogue. */
public final class StandInData {

    private StandInData() {
    }

    /** The account of users.json with that e-mail, or null. */
    public static JsonObject account(String email) {
        for (JsonElement user : AppTest.server().data("users").getAsJsonArray()) {
            if (user.getAsJsonObject().get("email").getAsString().equals(email)) return user.getAsJsonObject();
        }
        return null;
    }

    /** stubs/data/channels.json. */
    public static JsonObject channels() {
        return AppTest.server().data("channels").getAsJsonObject();
    }

    public static JsonObject channel(String id) {
        for (JsonElement group : channels().getAsJsonArray("groups")) {
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(id)) return channel.getAsJsonObject();
            }
        }
        throw new AssertionError("no channel " + id);
    }

    /** The zone the schedules are laid out in. */
    public static ZoneId israel() {
        return ZoneId.of(channels().get("timezone").getAsString());
    }

    public static LocalDate today() {
        return LocalDate.now(israel());
    }

    /** Unix seconds of a programme's start on the given day. */
    public static long start(JsonObject programme, LocalDate day) {
        return ZonedDateTime.of(day, LocalTime.parse(programme.get("time").getAsString()), israel()).toEpochSecond();
    }

    /** The programme of the channel's daily schedule on the air now. */
    public static JsonObject running(JsonObject channel) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = today();
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today}) {
            for (JsonElement element : channel.getAsJsonArray("schedule")) {
                JsonObject programme = element.getAsJsonObject();
                long start = start(programme, day);
                if (start <= now && now < start + programme.get("lengthtime").getAsLong() * 60) return programme;
            }
        }
        throw new AssertionError("nothing on the air on " + channel.get("id").getAsString());
    }

    public static JsonObject running(String channelId) {
        return running(channel(channelId));
    }

    /** A card's title: the programme's name in that language, with its year when it has one. */
    public static String title(JsonObject programme, String nameKey) {
        return programme.get(nameKey).getAsString() + (programme.has("year") ? " (" + programme.get("year").getAsString() + ")" : "");
    }

    /** The programme's "start - end", as the app writes it. */
    public static String timeRange(JsonObject programme) {
        return programme.get("time").getAsString() + " - "
                + Constant.getTimeByAdding(programme.get("lengthtime").getAsInt(), programme.get("time").getAsString());
    }

    /** The item of vod.json's array ("categories", "movies", "episodes") with that id. */
    public static JsonObject item(String array, String id) {
        for (JsonElement item : AppTest.server().data("vod").getAsJsonObject().getAsJsonArray(array)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        throw new AssertionError("no " + id + " in " + array);
    }

    /** The (Hebrew) name the app shows for an item of vod.json. */
    public static String name(String array, String id) {
        return item(array, id).get("name").getAsString();
    }
}
