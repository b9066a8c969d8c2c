package israel14.androidradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.views.TimeDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against one stand-in backend, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public abstract class AppTest {
    /** A date as the app shows it and the stand-in writes it. */
    protected static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static StandInServer server;

    protected static StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** How many requests the stand-in has had for the path. */
    protected static int requestsTo(String path) {
        synchronized (server().requests) {
            return java.util.Collections.frequency(server().requests, path);
        }
    }

    @Before
    public void pointAtStandIn() {
        System.setProperty("israeltv.server", server().base());
    }

    @Before
    public void startDevice() throws Exception {
        Host.startDevice();
    }

    /** Lets requests still under way finish here, so their answers don't reach the next test's screens. */
    @After
    public void finishBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Host.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 5000);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences loginDetails() {
        return context().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    /** Stores a session for the stand-in's account with that e-mail, as a sign-in does. */
    protected String signIn(String email) {
        JsonObject account = StandInData.account(email);
        String sid = server().signIn(account);
        loginDetails().edit().putString("sid", sid).putString("name", account.get("name").getAsString()).commit();
        return sid;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, running the main thread, until the app starts an activity; returns its intent or null. */
    protected Intent awaitStarted(long millis) {
        Intent[] started = new Intent[1];
        Host.until(() -> (started[0] = nextStarted()) != null, millis);
        return started[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the home screen on a menu tab as the tab's menu button does (click: the button's layout, e.g. "layout_VOD"). */
    protected ActivityController<HomeActivity> menuTab(String click) {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("click", click)).setup();
    }

    protected static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Lets the main thread's clock run, so that delayed work (layout, the screens' timers) happens. */
    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses and releases a key of the remote. */
    protected static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cards the screen shows (laid out in a leanback list), with the view that takes the click. */
    protected static Map<Card, View> cards(Activity activity) {
        Map<Card, View> cards = new LinkedHashMap<>();
        collect(activity.getWindow().getDecorView(), cards);
        return cards;
    }

    private static void collect(View view, Map<Card, View> cards) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof ItemBridgeAdapter.ViewHolder && ((ItemBridgeAdapter.ViewHolder) holder).getItem() instanceof Card) {
                    cards.put((Card) ((ItemBridgeAdapter.ViewHolder) holder).getItem(), ((ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view);
                }
            }
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    /** The header names of a leanback list's rows. */
    protected static List<String> rowTitles(ObjectAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) titles.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        return titles;
    }

    /** The cards of a row, whether laid out or not. */
    protected static List<Card> rowCards(ListRow row) {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().size(); i++) cards.add((Card) row.getAdapter().get(i));
        return cards;
    }

    protected static List<String> titles(Iterable<Card> cards) {
        List<String> titles = new ArrayList<>();
        for (Card card : cards) titles.add(card.getTitle());
        return titles;
    }

    /** Starts the player the intent names and waits until it has handed a stream to its VideoView or closed. */
    protected static <T extends Activity> ActivityController<T> play(Class<T> type, Intent intent) {
        assertStarted(type, intent);
        ActivityController<T> player = Robolectric.buildActivity(type, intent).setup();
        Host.until(() -> video(player.get()).getVideoPath() != null || player.get().isFinishing(), 5000);
        return player;
    }

    protected static ShadowVideoView video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.vod_video_view));
    }

    protected static int position(Activity player) {
        return ((VideoView) player.findViewById(R.id.vod_video_view)).getCurrentPosition();
    }

    /** The device has opened the stream: its length is known and the player is told it is ready. */
    protected static void prepared(Activity player, int seconds) {
        video(player).setDuration(seconds * 1000);
        video(player).getOnPreparedListener().onPrepared(null);
    }

    /**
     * The stream of that length (seconds) is ready: checks that the player, not yet playing, offers
     * to continue from saved (seconds), and takes the offer.
     */
    protected static void continueFromOffer(Activity player, int seconds, int saved) {
        prepared(player, seconds);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeDialog && dialog.isShowing());
        assertEquals(saved, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertNotEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        dialog.findViewById(R.id.continue_watch).performClick();
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(saved * 1000, position(player));
    }

    /**
     * Checks a channel's day buttons: one a day from days_back days ago to days_ahead days on,
     * today's chosen and named by its weekday and date; returns today's.
     */
    protected static TextView assertDays(Activity activity, ViewGroup days) {
        LocalDate today = StandInData.today();
        int back = StandInData.channels().get("days_back").getAsInt();
        assertEquals(back + StandInData.channels().get("days_ahead").getAsInt() + 1, days.getChildCount());
        TextView todayButton = (TextView) days.getChildAt(back);
        assertTrue(todayButton.isActivated());
        assertEquals(Constant.dayByGivenDate(activity, String.valueOf(today.getDayOfWeek().getValue() % 7)) + " " + today.format(DATE),
                todayButton.getText().toString());
        return todayButton;
    }

    /** Clicks the button of that day among a channel's day buttons. */
    protected static void clickDay(ViewGroup days, LocalDate day) {
        assertTrue(Host.until(() -> dayView(days, day) != null, 5000)); // the days come from the server
        dayView(days, day).performClick();
    }

    private static View dayView(ViewGroup days, LocalDate day) {
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().endsWith(day.format(DATE))) return days.getChildAt(i);
        }
        return null;
    }

    /** The mails the stand-in's backend has "sent" to the address, oldest first. */
    protected static JSONArray mailbox(String address) throws Exception {
        try (InputStream in = new URL(server().base() + "mailbox?to=" + URLEncoder.encode(address, StandardCharsets.UTF_8)).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static String lastMail(JSONArray mails) throws JSONException {
        return mails.getJSONObject(mails.length() - 1).getString("text");
    }

    /** Calls the stand-in as another client of the backend would (form: a urlencoded body or null). */
    protected static JsonObject standIn(String method, String pathAndQuery, String form) {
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
}
