package israel14.androidradio.live;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;


import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.AppTest;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the live-area tests share: the stand-in's channel data and the app's screens. */
abstract class LiveAppTest extends AppTest {

    /** Opens the live tab as its menu button does. */
    HomeActivity openLiveTab() {
        return launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("click", "layout_All_live_channel"));
    }

    /** Lets the main thread's clock run, so that delayed work (layout, the screens' timers) happens. */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static JsonObject data() {
        return server().data("channels").getAsJsonObject();
    }

    static JsonObject channel(String id) {
        for (JsonElement group : data().getAsJsonArray("groups")) {
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(id)) return channel.getAsJsonObject();
            }
        }
        throw new AssertionError("no channel " + id);
    }

    static ZoneId israel() {
        return ZoneId.of(data().get("timezone").getAsString());
    }

    /** Unix seconds of a programme's start on the given day. */
    static long start(JsonObject programme, LocalDate day) {
        return ZonedDateTime.of(day, LocalTime.parse(programme.get("time").getAsString()), israel()).toEpochSecond();
    }

    /** The programme of the channel's daily schedule on the air now. */
    static JsonObject running(String channelId) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.now(israel());
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today}) {
            for (JsonElement element : channel(channelId).getAsJsonArray("schedule")) {
                JsonObject programme = element.getAsJsonObject();
                long start = start(programme, day);
                if (start <= now && now < start + programme.get("lengthtime").getAsLong() * 60) return programme;
            }
        }
        throw new AssertionError("nothing on the air on " + channelId);
    }

    /** Calls the stand-in as another client of the backend would (form: a urlencoded body or null). */
    static JsonObject standIn(String method, String pathAndQuery, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().base() + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user's reminders on the stand-in, as {channel, rdatetime, show}. */
    static JsonArray reminders(String sid) {
        return standIn("GET", "user/reminders?sid=" + sid, null).getAsJsonArray("result");
    }

    /** A card's title: the programme's name in that language, with its year when it has one. */
    static String title(JsonObject programme, String nameKey) {
        return programme.get(nameKey).getAsString() + (programme.has("year") ? " (" + programme.get("year").getAsString() + ")" : "");
    }

    /** The channel card showing the programme of that title. */
    static View card(HomeActivity home, String programme) {
        View view = viewWithText(home.getWindow().getDecorView(), programme);
        while (!(view instanceof FavoriteLiveCardView)) view = (View) view.getParent();
        return view;
    }

    /** Deletes every reminder of the user on the stand-in. */
    static void clearReminders(String sid) {
        for (JsonElement reminder : reminders(sid)) {
            standIn("DELETE", "user/reminders/" + reminder.getAsJsonObject().get("channel").getAsString() + "/"
                    + reminder.getAsJsonObject().get("rdatetime").getAsString() + "?sid=" + sid, null);
        }
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The first view under root showing exactly that text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
