/*
 * Tests the programme guide reached from the live tab: its days and programme list, what a click
 * does for a programme on the air, ended or still to come, how it reports failures, and the image
 * loader's placeholders. openGuide plays a channel first, because the guide opens on the channel
 * played last. dayLoaded waits until the list's first item carries the chosen day's rdate, because
 * the previous day's list stays visible until the new answer arrives. The tests index one schedule
 * per channel from the shared channel data for any day, so a schedule index is also the list
 * position.
 */
package israel14.androidradio.live;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.live.LiveProgramActivity;
import israel14.androidradio.v2.live.ReminderActivity;

import static israel14.androidradio.StandInData.channel;
import static israel14.androidradio.StandInData.running;
import static israel14.androidradio.StandInData.start;
import static israel14.androidradio.StandInData.timeRange;
import static israel14.androidradio.StandInData.title;
import static israel14.androidradio.StandInData.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The programme guide and its three choices. */
public class GuideTest extends LiveAppTest {

    /**
     * From the live tab: plays the channel's card (the guide's channel is the one played last),
     * then opens the guide with the title button.
     */
    private LiveProgramActivity openGuide(String channelId) {
        HomeActivity home = liveTab().get();
        loaded(home);
        // The card is found through the text of its running programme's name, then clicked so this
        // channel becomes the one played last.
        card(home, title(running(channelId), "name")).performClick();
        // Only checks that the player was asked to start. The player itself is never launched
        // here.
        assertStarted(LiveChannelsPlayActivity.class, nextStarted());
        home.findViewById(R.id.edit_favorites).performClick();
        Intent guide = nextStarted();
        assertStarted(LiveProgramActivity.class, guide);
        // The guide intent is replayed by hand, because Robolectric only records started
        // activities.
        return launch(LiveProgramActivity.class, guide);
    }

    private static ListView list(LiveProgramActivity guide) {
        return guide.findViewById(R.id.guide_list);
    }

    /** Waits for the programmes of the day, and returns them as the list holds them. */
    private static ListView dayLoaded(LiveProgramActivity guide, LocalDate day) {
        ListView list = list(guide);
        // Checking item 0's rdate, not just a non-empty list, keeps an old day's list from passing
        // after a day change.
        assertTrue(Host.until(() -> list.getCount() > 0
                && ((JSONObject) list.getAdapter().getItem(0)).optString("rdate").equals(day.format(DATE)), 5000));
        // Extra idle time lets the list lay out its rows and apply its selection before the
        // callers read children.
        idle(500);
        return list;
    }

    private static void chooseDay(LiveProgramActivity guide, LocalDate day) {
        clickDay(guide.findViewById(R.id.guide_days), day);
    }

    private static int indexOf(JsonObject programme, String channelId) {
        JsonArray schedule = channel(channelId).getAsJsonArray("schedule");
        // Uses Gson's structural equality, so any programme with the same fields matches. Failing
        // to find one is a test error.
        for (int i = 0; i < schedule.size(); i++) if (schedule.get(i).equals(programme)) return i;
        throw new AssertionError();
    }

    @Test
    public void guideListsTheDaysAndTheProgrammesOfTheChannelPlayedLast() {
        signIn("dana@example.com");
        LiveProgramActivity guide = openGuide("24");
        LocalDate today = today();
        ListView list = dayLoaded(guide, today);

        assertEquals("i24 חדשות", text(guide, R.id.guide_channel_name));
        // Day strip checked by the shared assertDays helper.
        assertDays(guide, guide.findViewById(R.id.guide_days));

        JsonArray schedule = channel("24").getAsJsonArray("schedule");
        assertEquals(schedule.size(), list.getCount());
        // Only the rows laid out on screen are checked, offset by the first visible position to
        // pick the matching schedule entry.
        for (int i = 0; i < list.getChildCount(); i++) {
            JsonObject programme = schedule.get(list.getFirstVisiblePosition() + i).getAsJsonObject();
            assertEquals(programme.get("name").getAsString(), text(list.getChildAt(i), R.id.show_name));
            assertEquals(timeRange(programme),
                    text(list.getChildAt(i), R.id.guidepage_guidelist_item_text_guide_time));
        }
        // Today's list starts at the programme on the air.
        assertEquals(indexOf(running("24"), "24"), list.getSelectedItemPosition());

        // Tomorrow's programmes are all still to come: each can get a reminder.
        chooseDay(guide, today.plusDays(1));
        list = dayLoaded(guide, today.plusDays(1));
        // The clock icon marks a row as eligible for a reminder. Tomorrow's first row shows it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.clock_icon).getVisibility());

        guide.findViewById(R.id.guide_reminders).performClick();
        assertStarted(ReminderActivity.class, nextStarted());
    }

    @Test
    public void aProgrammePlaysLiveWhileOnTheAirAsARecordingOnceEndedAndGetsAReminderBefore() {
        String sid = signIn("dana@example.com");
        LiveProgramActivity guide = openGuide("11");
        LocalDate today = today();
        dayLoaded(guide, today);
        JsonArray schedule = channel("11").getAsJsonArray("schedule");

        // On the air: the live player on the channel.
        shadowOf(list(guide)).performItemClick(indexOf(running("11"), "11"));
        Intent live = nextStarted();
        assertStarted(LiveChannelsPlayActivity.class, live);
        assertEquals("11", live.getStringExtra("CHANNEL_ID"));

        // Ended: the recording player, with the day's ended programmes newest first.
        LocalDate yesterday = today.minusDays(1);
        chooseDay(guide, yesterday);
        dayLoaded(guide, yesterday);
        // Entry 2 of yesterday's list has ended, so it plays as a recording.
        JsonObject chosen = schedule.get(2).getAsJsonObject();
        shadowOf(list(guide)).performItemClick(2);
        assertStarted(RecordsPlayActivity.class, nextStarted());
        // The recording player reads its start time from a static field, set to the epoch start of
        // that programme on that day.
        assertEquals(String.valueOf(start(chosen, yesterday)), RecordsPlayActivity.rdatetime);
        assertEquals(schedule.size(), LoadRecordListFragment.LoadScheduleRecordsList.size());
        // The record list holds the whole day newest first, so its first entry is the schedule's
        // last programme.
        assertEquals(schedule.get(schedule.size() - 1).getAsJsonObject().get("time").getAsString(),
                LoadRecordListFragment.LoadScheduleRecordsList.get(0).getTime());
        // The chosen channel is also shared through a static field.
        assertEquals("11", AllChannelsFragment.channel_id);

        // To come: a reminder on the server, said on screen, and the reminders are loaded again.
        clearReminders(sid);
        LocalDate tomorrow = today.plusDays(1);
        chooseDay(guide, tomorrow);
        dayLoaded(guide, tomorrow);
        JsonObject later = schedule.get(1).getAsJsonObject();
        // Entry 1 of tomorrow is still to come, so a click sets a reminder instead of playing.
        shadowOf(list(guide)).performItemClick(1);
        assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Reminder set: " + later.get("name").getAsString(), ShadowToast.getTextOfLatestToast());
        JsonArray set = reminders(sid);
        assertEquals(1, set.size());
        assertEquals(11, set.get(0).getAsJsonObject().get("channel").getAsInt());
        // The saved reminder time equals that programme's start on tomorrow's date.
        assertEquals(start(later, tomorrow), set.get(0).getAsJsonObject().get("rdatetime").getAsLong());
        // The reminder service is started so the reminders are loaded again.
        assertStarted(ReminderService.class, shadowOf(guide).getNextStartedService());
    }

    @Test
    public void guideSaysWhenItHasNothingOrCannotSetTheReminder() {
        String sid = signIn("dana@example.com");
        LiveProgramActivity guide = openGuide("13");
        LocalDate tomorrow = today().plusDays(1);
        chooseDay(guide, tomorrow);
        dayLoaded(guide, tomorrow);

        // The session has ended on the server.
        server().sessions.remove(sid);
        shadowOf(list(guide)).performItemClick(0);
        assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("The reminder could not be set", ShadowToast.getTextOfLatestToast());

        // The server can't be reached: no days, no programmes.
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        // A bare intent with no channel extras, started while the server cannot be reached.
        LiveProgramActivity offline = launch(LiveProgramActivity.class, new Intent(context(), LiveProgramActivity.class));
        Host.settle(1500);
        idle(500);
        // No days are built when the guide cannot load, and the empty label is shown instead.
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.guide_days)).getChildCount());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.guide_empty).getVisibility());
        assertEquals("No information", text(offline, R.id.guide_empty));
    }

    @Test
    public void aPictureThatFailsShowsItsOwnPlaceholderWhileTheNextLoads() {
        // The guide's channel logo, then a programme's picture, through the one shared loader.
        ImageView logo = new ImageView(context());
        ImageView picture = new ImageView(context());
        // Two loads through the same loader: the logo's file does not exist on the server, the
        // picture's does.
        ImageCacheUtil.with(context()).load(server().media("gone.png")).placeholder(R.drawable.channel_placeholder).into(logo);
        ImageCacheUtil.with(context()).load(server().media("kan11.png")).placeholder(R.drawable.tv_show_placeholder).into(picture);
        // The loader hands results over in batches, a moment apart: the clock runs while waiting.
        assertTrue(Host.until(() -> {
            // Idling inside the poll advances the clock, so the loader's delayed batches get
            // delivered.
            idle(200);
            // Waits until gone.png has been asked for twice and the logo has some drawable.
            return requestsTo("/media/gone.png") == 2 && logo.getDrawable() != null;
        }, 5000));
        // The failed logo must get its own channel placeholder, not the programme placeholder set
        // for the other image.
        assertEquals(R.drawable.channel_placeholder, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
