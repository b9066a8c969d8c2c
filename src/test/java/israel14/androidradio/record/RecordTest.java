package israel14.androidradio.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.AppTest;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.record.LoadRecordListActivity;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.views.TimeDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the Records tab, a channel's recordings by day, and the recording player. */
public class RecordTest extends AppTest {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static JsonObject data() {
        return server().data("channels").getAsJsonObject();
    }

    private static JsonObject channel(String id) {
        for (JsonElement group : data().getAsJsonArray("groups")) {
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(id)) return channel.getAsJsonObject();
            }
        }
        throw new AssertionError("no channel " + id);
    }

    private static JsonArray schedule(String channelId) {
        return channel(channelId).getAsJsonArray("schedule");
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.of(data().get("timezone").getAsString()));
    }

    /** Unix seconds of a programme's start on the given day. */
    private static long start(JsonObject programme, LocalDate day) {
        return ZonedDateTime.of(day, LocalTime.parse(programme.get("time").getAsString()),
                ZoneId.of(data().get("timezone").getAsString())).toEpochSecond();
    }

    /** Opens the Records tab as its menu button does and waits for its channel cards. */
    private HomeActivity openRecordsTab() {
        HomeActivity home = launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("click", "layout_Record"));
        assertTrue(Host.until(() -> cards(home).size() > 0, 8000));
        return home;
    }

    /** The channel cards on screen, with the view each takes its click on. */
    private static List<Object[]> cards(Activity activity) {
        List<Object[]> cards = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), cards);
        return cards;
    }

    private static void collect(View view, List<Object[]> cards) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof ItemBridgeAdapter.ViewHolder && ((ItemBridgeAdapter.ViewHolder) holder).getItem() instanceof Card) {
                    cards.add(new Object[]{((ItemBridgeAdapter.ViewHolder) holder).getItem(), ((ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view});
                }
            }
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    /** From the Records tab, clicks the channel's card and opens the recordings list it starts. */
    private LoadRecordListActivity openChannel(String channelId) {
        HomeActivity home = openRecordsTab();
        String name = channel(channelId).get("name").getAsString();
        for (Object[] card : cards(home)) {
            if (((Card) card[0]).getTitle().equals(name)) ((View) card[1]).performClick();
        }
        Intent list = nextStarted();
        assertNotNull(list);
        assertEquals(LoadRecordListActivity.class.getName(), list.getComponent().getClassName());
        LoadRecordListActivity activity = launch(LoadRecordListActivity.class, list);
        assertTrue(Host.until(() -> days(activity).getChildCount() > 0, 5000));
        return activity;
    }

    private static ViewGroup days(Activity activity) {
        return activity.findViewById(R.id.record_days);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.record_list);
    }

    /** Clicks the day's button and waits until the play list holds that day's recordings. */
    private static ListView chooseDay(Activity activity, LocalDate day) {
        ViewGroup days = days(activity);
        LoadRecordListFragment.LoadScheduleRecordsList = null; // a list left by an earlier screen is not this day's
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().endsWith(day.format(DATE))) days.getChildAt(i).performClick();
        }
        assertTrue(Host.until(() -> LoadRecordListFragment.LoadScheduleRecordsList != null
                && !LoadRecordListFragment.LoadScheduleRecordsList.isEmpty()
                && LoadRecordListFragment.LoadScheduleRecordsList.get(0).getRdatetime()
                .equals(String.valueOf(start(last(schedule(AllChannelsFragment.channel_id)), day))), 5000));
        idle();
        return list(activity);
    }

    private static JsonObject last(JsonArray schedule) {
        return schedule.get(schedule.size() - 1).getAsJsonObject();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Lets the main thread's clock run, so that layout passes happen. */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the player the intent names and waits until it has handed a stream to its VideoView or closed. */
    private ActivityController<RecordsPlayActivity> play(Intent intent) {
        assertNotNull(intent);
        assertEquals(RecordsPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RecordsPlayActivity> player = Robolectric.buildActivity(RecordsPlayActivity.class, intent).setup();
        Host.until(() -> video(player.get()).getVideoPath() != null || player.get().isFinishing(), 5000);
        return player;
    }

    private static ShadowVideoView video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.vod_video_view));
    }

    /** The device has opened the stream: its length is known and the player is told it is ready. */
    private static void prepared(Activity player, int seconds) {
        video(player).setDuration(seconds * 1000);
        video(player).getOnPreparedListener().onPrepared(null);
    }

    /** The user's saved position of a recording on the stand-in, as another client of the backend reads or sets it. */
    private static int position(String sid, String channelId, long rdatetime, Integer set) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().base() + "user/position/schedule/"
                    + channelId + "/" + rdatetime + "?sid=" + sid).openConnection();
            if (set != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().write(("position=" + set).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("position").getAsInt();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void recordsTabShowsTheTvGroupsAndAChannelOpensItsRecordings() {
        signIn("dana@example.com");
        HomeActivity home = openRecordsTab();
        NewRecordFragment records = (NewRecordFragment) home.getSupportFragmentManager().findFragmentByTag("NewRecordFragment");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < records.getAdapter().size(); i++) rows.add(((ListRow) records.getAdapter().get(i)).getHeaderItem().getName());
        List<String> groups = new ArrayList<>();
        for (JsonElement group : data().getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("isradio").getAsInt() == 0) groups.add(group.getAsJsonObject().get("gname").getAsString());
        }
        assertEquals(groups, rows);
        assertEquals(channel("11").get("name").getAsString(), ((Card) cards(home).get(0)[0]).getTitle());

        LoadRecordListActivity list = openChannel("12");
        assertEquals("12", AllChannelsFragment.channel_id);
        assertEquals(server().media("keshet12.png"), AllChannelsFragment.channel_icon);
        assertEquals(channel("12").get("name").getAsString(), text(list.getWindow().getDecorView(), R.id.record_channel_name));
    }

    @Test
    public void aChannelListsItsDaysAndADaysRecordingsNewestFirstWithTheSelectedOneLit() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("11");
        int back = data().get("days_back").getAsInt();
        assertEquals(back + data().get("days_ahead").getAsInt() + 1, days(activity).getChildCount());
        TextView todayButton = (TextView) days(activity).getChildAt(back);
        assertTrue(todayButton.isActivated());
        assertEquals(Constant.dayByGivenDate(activity, String.valueOf(today().getDayOfWeek().getValue() % 7)) + " " + today().format(DATE),
                todayButton.getText().toString());

        LocalDate yesterday = today().minusDays(1);
        ListView list = chooseDay(activity, yesterday);
        JsonArray schedule = schedule("11");
        assertEquals(schedule.size(), list.getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            JsonObject programme = schedule.get(schedule.size() - 1 - i).getAsJsonObject();
            View row = list.getChildAt(i);
            String year = programme.has("year") ? " (" + programme.get("year").getAsString() + ")" : "";
            assertEquals(programme.get("name").getAsString() + year, text(row, R.id.tv_schedule_epg_title_child_load_recordlist));
            assertEquals(programme.get("time").getAsString() + " - " + Constant.getTimeByAdding(programme.get("lengthtime").getAsInt(),
                    programme.get("time").getAsString()), text(row, R.id.tv_schedule_epg_time_child_load_recordlist));
            assertEquals("Genre: " + programme.get("genre").getAsString(), text(row, R.id.tv_schedule_epg_gener_child_load_recordlist));
            assertEquals(i == 0 ? 1f : 0.5f, row.getAlpha(), 0f);
        }
        // The first programme of the day, at the bottom, has its year.
        assertEquals(schedule.get(0).getAsJsonObject().get("year").getAsString(), LoadRecordListFragment.LoadScheduleRecordsList.get(schedule.size() - 1).getYear());

        // Down takes focus from the days to the list; down again lights the next recording.
        todayButton.requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(list.hasFocus());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, list.getChildAt(1).getAlpha(), 0f);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.play_button_child_load_recordlist).getVisibility());

        // Another day's recordings replace the first day's, from the top.
        LocalDate oldest = today().minusDays(back);
        list = chooseDay(activity, oldest);
        assertEquals(schedule.size(), list.getCount());
        assertEquals(0, list.getSelectedItemPosition());
        for (SetgetLoadScheduleRecord record : LoadRecordListFragment.LoadScheduleRecordsList) {
            assertEquals(oldest.format(DATE), Constant.getUnixDate(activity, record.getRdatetime()));
        }
        assertTrue(days(activity).getChildAt(0).isActivated());
        assertFalse(todayButton.isActivated());
    }

    @Test
    public void aRecordingPlaysWithItsTitleAndTheArrowsMoveAlongTheDaysList() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("13");
        LocalDate yesterday = today().minusDays(1);
        ListView list = chooseDay(activity, yesterday);
        JsonArray schedule = schedule("13");
        JsonObject programme = schedule.get(schedule.size() - 2).getAsJsonObject();
        long rdatetime = start(programme, yesterday);

        shadowOf(list).performItemClick(1);
        Intent intent = nextStarted();
        assertEquals(String.valueOf(rdatetime), RecordsPlayActivity.rdatetime);
        assertFalse(RecordsPlayActivity.isSearch);
        ActivityController<RecordsPlayActivity> player = play(intent);
        assertEquals(server().base() + "record/13/" + rdatetime + "/stream.mp4", video(player.get()).getVideoPath());
        assertEquals(programme.get("name").getAsString(), ((TextView) player.get().findViewById(R.id.vod_player_title)).getText().toString());
        assertEquals(channel("13").get("name").getAsString() + " | " + yesterday.format(DATE) + " " + programme.get("time").getAsString(),
                ((TextView) player.get().findViewById(R.id.vod_player_heading)).getText().toString());
        prepared(player.get(), 120 * 60);
        assertEquals(ShadowVideoView.START, video(player.get()).getCurrentVideoState());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimeDialog);

        // Down: the next entry of the list (the programme before); up from the first entry: nothing.
        key(player.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(player.get().isFinishing());
        ActivityController<RecordsPlayActivity> next = play(nextStarted());
        assertEquals(server().base() + "record/13/" + start(schedule.get(schedule.size() - 3).getAsJsonObject(), yesterday) + "/stream.mp4",
                video(next.get()).getVideoPath());
        key(next.get(), KeyEvent.KEYCODE_DPAD_UP);
        ActivityController<RecordsPlayActivity> back = play(nextStarted());
        assertEquals(String.valueOf(rdatetime), RecordsPlayActivity.rdatetime);
        key(back.get(), KeyEvent.KEYCODE_DPAD_UP);
        ActivityController<RecordsPlayActivity> first = play(nextStarted());
        key(first.get(), KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(first.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void offersToContinueWhereTheUserStoppedAndSavesWhereTheyLeave() {
        String sid = signIn("noa@example.com");
        LoadRecordListActivity activity = openChannel("24");
        LocalDate yesterday = today().minusDays(1);
        ListView list = chooseDay(activity, yesterday);
        long rdatetime = start(last(schedule("24")), yesterday);
        position(sid, "24", rdatetime, 1500);

        shadowOf(list).performItemClick(0);
        ActivityController<RecordsPlayActivity> player = play(nextStarted());
        prepared(player.get(), 240 * 60);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeDialog && dialog.isShowing());
        assertEquals(1500, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        dialog.findViewById(R.id.continue_watch).performClick();
        assertEquals(ShadowVideoView.START, video(player.get()).getCurrentVideoState());
        assertEquals(1500 * 1000, ((VideoView) player.get().findViewById(R.id.vod_video_view)).getCurrentPosition());

        ((VideoView) player.get().findViewById(R.id.vod_video_view)).seekTo(2100 * 1000);
        player.pause().stop();
        assertTrue(Host.until(() -> position(sid, "24", rdatetime, null) == 2100, 5000));
    }

    @Test
    public void aDayWithNothingRecordedSaysSoAndBackDropsADayStillLoading() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("25");
        ViewGroup days = days(activity);
        TextView tomorrow = (TextView) days.getChildAt(days.getChildCount() - 1);
        assertTrue(tomorrow.getText().toString().endsWith(today().plusDays(1).format(DATE)));
        tomorrow.performClick();
        assertTrue(Host.until(() -> LoadRecordListFragment.LoadScheduleRecordsList.isEmpty(), 5000));
        idle();
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_empty).getVisibility());
        assertEquals("Nothing was recorded on this day", text(activity.getWindow().getDecorView(), R.id.record_empty));

        days.getChildAt(0).performClick();
        key(activity, KeyEvent.KEYCODE_BACK);
        Host.settle(1000);
        assertTrue(LoadRecordListFragment.LoadScheduleRecordsList.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheServerUnreachableTheListHasNoDaysAndThePlayerClosesSayingSo() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("25");
        shadowOf(chooseDay(activity, today().minusDays(1))).performItemClick(0);
        Intent recording = nextStarted();

        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        ActivityController<RecordsPlayActivity> player = play(recording);
        assertTrue(player.get().isFinishing());
        assertEquals(context().getString(R.string.vod_stream_error), ShadowToast.getTextOfLatestToast());
        assertNull(video(player.get()).getVideoPath());

        LoadRecordListActivity offline = launch(LoadRecordListActivity.class, new Intent(context(), LoadRecordListActivity.class));
        Host.settle(1500);
        assertEquals(0, days(offline).getChildCount());
        assertEquals("No information", text(offline.getWindow().getDecorView(), R.id.record_empty));
    }
}
