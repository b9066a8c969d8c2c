/*
 * Robolectric tests that drive the Records tab of HomeActivity, the LoadRecordListActivity screen
 * that lists a channel's recordings by day, and RecordsPlayActivity, and check each against
 * channel and schedule data from StandInData and the test server. The helpers chain together:
 * openRecordsTab waits for the channel cards, openChannel clicks the matching card and builds the
 * started list screen with window focus, and chooseDay clears the static
 * LoadRecordListFragment.LoadScheduleRecordsList and waits until it holds the chosen day. Static
 * fields such as AllChannelsFragment.channel_id and RecordsPlayActivity.rdatetime are read after
 * the actions that set them, so the order of steps matters. Two tests point the app elsewhere
 * through the israeltv.server system property.
 */
package israel14.androidradio.record;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.widget.Presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import israel14.androidradio.AppTest;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.RecordPresenter;
import israel14.androidradio.v2.record.LoadRecordListActivity;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.views.TimeDialog;

import static israel14.androidradio.StandInData.channel;
import static israel14.androidradio.StandInData.channels;
import static israel14.androidradio.StandInData.start;
import static israel14.androidradio.StandInData.timeRange;
import static israel14.androidradio.StandInData.title;
import static israel14.androidradio.StandInData.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Records tab, a channel's recordings by day, and the recording player. */
public class RecordTest extends AppTest {

    /**
     * The tests expect every kept day to list this same programme array, each programme dated to
     * the chosen day.
     */
    private static JsonArray schedule(String channelId) {
        return channel(channelId).getAsJsonArray("schedule");
    }

    /** Opens the Records tab as its menu button does and waits for its channel cards. */
    private HomeActivity openRecordsTab() {
        // menuTab opens the tab the way its menu button does; the wait of up to 8 seconds covers
        // loading the channel list, since no card exists before it arrives.
        HomeActivity home = menuTab("layout_Record").get();
        assertTrue(Host.until(() -> cards(home).size() > 0, 8000));
        return home;
    }

    /** From the Records tab, clicks the channel's card and opens the recordings list it starts. */
    private LoadRecordListActivity openChannel(String channelId) {
        HomeActivity home = openRecordsTab();
        // Cards are matched by title against the channel's name, and every card with that title is
        // clicked.
        String name = channel(channelId).get("name").getAsString();
        for (Map.Entry<Card, View> card : cards(home).entrySet()) {
            if (card.getKey().getTitle().equals(name)) card.getValue().performClick();
        }
        // Robolectric records the started intent but does not launch it, so the test builds the
        // list activity from that intent itself.
        Intent list = nextStarted();
        assertStarted(LoadRecordListActivity.class, list);
        // Shown on the TV, the screen's window has focus, so the remote's keys reach its views.
        LoadRecordListActivity activity = Robolectric.buildActivity(LoadRecordListActivity.class, list).setup().windowFocusChanged(true).get();
        // The day buttons are created only after the list screen has its data, so this waits up to
        // 5 seconds for the first one.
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
        LoadRecordListFragment.LoadScheduleRecordsList = null; // a list left by an earlier screen is not this day's
        clickDay(days(activity), day);
        // The list is newest first, so its first entry must be the schedule's last programme
        // placed on the chosen day; with a three-programme schedule, entry 0 must carry the start
        // of index 2 on that day.
        assertTrue(Host.until(() -> LoadRecordListFragment.LoadScheduleRecordsList != null
                && !LoadRecordListFragment.LoadScheduleRecordsList.isEmpty()
                && LoadRecordListFragment.LoadScheduleRecordsList.get(0).getRdatetime()
                .equals(String.valueOf(start(last(schedule(AllChannelsFragment.channel_id)), day))), 5000));
        // The pause lets the ListView lay out its rows, so getChildAt returns views for the
        // callers' assertions.
        idle(500);
        return list(activity);
    }

    private static JsonObject last(JsonArray schedule) {
        // Takes a schedule with at least one programme; an empty array makes the index -1.
        return schedule.get(schedule.size() - 1).getAsJsonObject();
    }

    private static void key(Activity activity, int keyCode) {
        press(activity, keyCode);
        // Focus moves, selection changes and started activities settle during this pause, before
        // the caller asserts.
        idle(500);
    }

    /** The user's saved position of a recording on the stand-in, as another client of the backend reads or sets it. */
    private static int position(String sid, String channelId, long rdatetime, Integer set) {
        // With set null this GETs the saved position; otherwise it POSTs the form body
        // position=set. Both read "position" from the JSON answer, so the server's answer must
        // carry that field; for example position(sid, "24", t, 1500) sends position=1500 and
        // returns it.
        return standIn(set == null ? "GET" : "POST", "user/position/schedule/" + channelId + "/" + rdatetime + "?sid=" + sid,
                set == null ? null : "position=" + set).get("position").getAsInt();
    }

    @Test
    public void recordsTabShowsTheTvGroupsAndAChannelOpensItsRecordings() {
        signIn("dana@example.com");
        HomeActivity home = openRecordsTab();
        NewRecordFragment records = (NewRecordFragment) home.getSupportFragmentManager().findFragmentByTag("NewRecordFragment");
        List<String> groups = new ArrayList<>();
        // Only groups whose isradio is 0 are expected as rows, in the order the channel data lists
        // them.
        for (JsonElement group : channels().getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("isradio").getAsInt() == 0) groups.add(group.getAsJsonObject().get("gname").getAsString());
        }
        assertEquals(groups, rowTitles(records.getAdapter()));
        assertEquals(channel("11").get("name").getAsString(), cards(home).keySet().iterator().next().getTitle());

        LoadRecordListActivity list = openChannel("12");
        // Opening the channel leaves its id and icon in AllChannelsFragment's static fields;
        // chooseDay later reads channel_id from there.
        assertEquals("12", AllChannelsFragment.channel_id);
        assertEquals(server().media("keshet12.png"), AllChannelsFragment.channel_icon);
        assertEquals(channel("12").get("name").getAsString(), text(list, R.id.record_channel_name));
    }

    @Test
    public void aChannelListsItsDaysAndADaysRecordingsNewestFirstWithTheSelectedOneLit() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("11");
        TextView todayButton = assertDays(activity, days(activity));
        // days_back is how far before today the day buttons reach; the oldest day below is today
        // minus that count.
        int back = channels().get("days_back").getAsInt();

        LocalDate yesterday = today().minusDays(1);
        ListView list = chooseDay(activity, yesterday);
        JsonArray schedule = schedule("11");
        // Row i shows the programme at schedule.size() - 1 - i, so with five programmes row 0 is
        // index 4 and row 4 is index 0.
        assertEquals(schedule.size(), list.getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            JsonObject programme = schedule.get(schedule.size() - 1 - i).getAsJsonObject();
            View row = list.getChildAt(i);
            assertEquals(title(programme, "name"), text(row, R.id.tv_schedule_epg_title_child_load_recordlist));
            assertEquals(timeRange(programme), text(row, R.id.tv_schedule_epg_time_child_load_recordlist));
            assertEquals("Genre: " + programme.get("genre").getAsString(), text(row, R.id.tv_schedule_epg_gener_child_load_recordlist));
            // Only the selected row, at first row 0, is fully opaque; the others are drawn at half
            // alpha.
            assertEquals(i == 0 ? 1f : 0.5f, row.getAlpha(), 0f);
        }
        // The first programme of the day, at the bottom, has its year.
        assertEquals(schedule.get(0).getAsJsonObject().get("year").getAsString(), LoadRecordListFragment.LoadScheduleRecordsList.get(schedule.size() - 1).getYear());

        // Down takes focus from the days to the list; down again lights the next recording.
        todayButton.requestFocus();
        // The first Down leaves the day buttons for the list; the second moves the selection to
        // row 1, which swaps the two rows' alpha and shows that row's play button.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(list.hasFocus());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, list.getChildAt(1).getAlpha(), 0f);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.play_button_child_load_recordlist).getVisibility());

        // Another day's recordings replace the first day's, from the top.
        LocalDate oldest = today().minusDays(back);
        // chooseDay clears the static list first, so the wait sees only the oldest day's answer
        // and not yesterday's.
        list = chooseDay(activity, oldest);
        assertEquals(schedule.size(), list.getCount());
        assertEquals(0, list.getSelectedItemPosition());
        for (SetgetLoadScheduleRecord record : LoadRecordListFragment.LoadScheduleRecordsList) {
            // Each entry's rdatetime, formatted by Constant.getUnixDate, must fall on the oldest
            // day in the DATE format.
            assertEquals(oldest.format(DATE), Constant.getUnixDate(activity, record.getRdatetime()));
        }
        // The oldest day's button is the first child and now the activated one; today's button has
        // lost that state.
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
        // The second newest programme, which the first Down lights because row 0 holds the newest.
        JsonObject programme = schedule.get(schedule.size() - 2).getAsJsonObject();
        long rdatetime = start(programme, yesterday);

        // The remote lights the second recording and presses OK, which the window hands to its views.
        list.requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // OK reaches the window as a down and an up event, as a remote sends it, so the list's key
        // handling sees a whole press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        Intent intent = nextStarted();
        // The chosen recording's start travels in the static RecordsPlayActivity.rdatetime, set
        // before the player starts; isSearch stays false for a start from the day list.
        assertEquals(String.valueOf(rdatetime), RecordsPlayActivity.rdatetime);
        assertFalse(RecordsPlayActivity.isSearch);
        ActivityController<RecordsPlayActivity> player = play(RecordsPlayActivity.class, intent);
        // The stream path joins the server base, the channel id and the recording's start in
        // seconds.
        assertEquals(server().base() + "record/13/" + rdatetime + "/stream.mp4", video(player.get()).getVideoPath());
        assertEquals(programme.get("name").getAsString(), text(player.get(), R.id.vod_player_title));
        assertEquals(channel("13").get("name").getAsString() + " | " + yesterday.format(DATE) + " " + programme.get("time").getAsString(),
                text(player.get(), R.id.vod_player_heading));
        // The video reports 120 minutes; with no saved position for this recording, playback
        // starts and no TimeDialog is offered.
        prepared(player.get(), 120 * 60);
        assertEquals(ShadowVideoView.START, video(player.get()).getCurrentVideoState());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimeDialog);

        // Down: the next entry of the list (the programme before); up from the first entry: nothing.
        key(player.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        // Down finishes this player and starts the next list entry, the programme at size - 3, one
        // older than the one playing.
        assertTrue(player.get().isFinishing());
        ActivityController<RecordsPlayActivity> next = play(RecordsPlayActivity.class, nextStarted());
        assertEquals(server().base() + "record/13/" + start(schedule.get(schedule.size() - 3).getAsJsonObject(), yesterday) + "/stream.mp4",
                video(next.get()).getVideoPath());
        key(next.get(), KeyEvent.KEYCODE_DPAD_UP);
        // Up goes back one entry to the first recording that was played; a further Up reaches the
        // newest entry, row 0.
        ActivityController<RecordsPlayActivity> back = play(RecordsPlayActivity.class, nextStarted());
        assertEquals(String.valueOf(rdatetime), RecordsPlayActivity.rdatetime);
        key(back.get(), KeyEvent.KEYCODE_DPAD_UP);
        ActivityController<RecordsPlayActivity> first = play(RecordsPlayActivity.class, nextStarted());
        key(first.get(), KeyEvent.KEYCODE_DPAD_UP);
        // Up from the newest entry does nothing: the player stays open and starts no other
        // activity.
        assertFalse(first.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void offersToContinueWhereTheUserStoppedAndSavesWhereTheyLeave() {
        String sid = signIn("shira@example.com");
        LoadRecordListActivity activity = openChannel("24");
        LocalDate yesterday = today().minusDays(1);
        ListView list = chooseDay(activity, yesterday);
        long rdatetime = start(last(schedule("24")), yesterday);
        // The position is saved before the click, as another client of the backend would, so the
        // player has 1500 seconds to offer.
        position(sid, "24", rdatetime, 1500);

        shadowOf(list).performItemClick(0);
        ActivityController<RecordsPlayActivity> player = play(RecordsPlayActivity.class, nextStarted());
        continueFromOffer(player.get(), 240 * 60, 1500);

        ((VideoView) player.get().findViewById(R.id.vod_video_view)).seekTo(2100 * 1000);
        player.pause().stop();
        assertTrue(Host.until(() -> position(sid, "24", rdatetime, null) == 2100, 5000));
    }

    @Test
    public void aDayWithNothingRecordedSaysSoAndBackDropsADayStillLoading() {
        signIn("dana@example.com");
        LoadRecordListActivity activity = openChannel("25");
        ViewGroup days = days(activity);
        // The last day button is tomorrow, whose label ends with its date.
        TextView tomorrow = (TextView) days.getChildAt(days.getChildCount() - 1);
        assertTrue(tomorrow.getText().toString().endsWith(today().plusDays(1).format(DATE)));
        tomorrow.performClick();
        assertTrue(Host.until(() -> LoadRecordListFragment.LoadScheduleRecordsList.isEmpty(), 5000));
        idle(500);
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_empty).getVisibility());
        assertEquals("Nothing was recorded on this day", text(activity, R.id.record_empty));

        // Clicking the oldest day starts a load and Back follows at once; after a second of
        // settling the list must still be empty, so the late answer is dropped, and the screen is
        // finishing.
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

        // The recording's intent was taken while the server was reachable; from here the player
        // and the new list screen send their requests to an address with no listener.
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        ActivityController<RecordsPlayActivity> player = play(RecordsPlayActivity.class, recording);
        // The player closes right away with the stream error toast and never sets a video path.
        assertTrue(player.get().isFinishing());
        assertEquals(context().getString(R.string.vod_stream_error), ShadowToast.getTextOfLatestToast());
        assertNull(video(player.get()).getVideoPath());

        // A list screen started with a bare intent gets no days and shows "No information".
        LoadRecordListActivity offline = launch(LoadRecordListActivity.class, new Intent(context(), LoadRecordListActivity.class));
        Host.settle(1500);
        assertEquals(0, days(offline).getChildCount());
        assertEquals("No information", text(offline, R.id.record_empty));
    }

    @Test
    public void channelListThatIsNoJsonSaysTheRequestFailed() throws Exception {
        StandInServer failing = new StandInServer(0);
        // This second server answers the channel list with an HTML page instead of JSON.
        failing.on("/channels.php", call -> "<html><body>502 Bad Gateway</body></html>");
        try {
            System.setProperty("israeltv.server", failing.base());
            signIn("dana@example.com");
            menuTab("layout_Record");
            assertTrue(Host.until(() -> context().getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            // Stopped in finally so the server goes away even when the wait fails.
            failing.stop();
        }
    }

    @Test
    public void theSelectedChannelCardRisesWithItsShadow() {
        signIn("dana@example.com");
        HomeActivity home = openRecordsTab();
        // The shadow is drawn by the card's frame, which rises while the card is selected.
        assertTrue(cards(home).values().stream().anyMatch(card -> ((View) card.getParent()).getZ() > 0));
    }

    @Test
    public void aCardViewReusedForAChannelWithoutALogoNoLongerShowsTheLogoItHad() {
        RecordPresenter presenter = new RecordPresenter(context());
        // The view holder is made without a parent view, as a bare card view to bind into.
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(null);
        ImageView logo = holder.view.findViewById(R.id.main_image);
        Card kan11 = new Card();
        // A real media address gives Picasso a picture to load in place of the placeholder.
        kan11.setLocalImageResource(server().media("kan11.png"));
        presenter.onBindViewHolder(holder, kan11);
        // Picasso hands the picture over after a short delay on the device's clock.
        assertTrue(Host.until(() -> {
            idle(250);
            // Once the loaded picture replaces the placeholder, the drawable no longer comes from
            // channel_placeholder's resource id.
            return shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.channel_placeholder;
        }, 5000));

        // A card with no image bound to the same holder must bring the placeholder back rather
        // than keep kan11's picture.
        presenter.onBindViewHolder(holder, new Card());
        assertEquals(R.drawable.channel_placeholder, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
