/*
 * Tests the live tab's rows, the system notice, the live player, and how the tab copes with
 * changed or failing channel data. Tests that need other data start their own server with
 * standInWith or standInFailing, point the app at it through the israeltv.server property, and
 * stop it in a finally block. groupRows puts the same channel data into the RecyclerView screen,
 * AllChannelsFragment, so both list screens are checked. The tester-account tests rewrite the
 * stored "name" in loginDetails before the tab loads.
 */
package israel14.androidradio.live;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.live.LiveProgramActivity;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.views.ControllableSnapHelper;

import static israel14.androidradio.StandInData.channels;
import static israel14.androidradio.StandInData.running;
import static israel14.androidradio.StandInData.timeRange;
import static israel14.androidradio.StandInData.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live rows, the system message and the live player. */
public class LiveTest extends LiveAppTest {

    @Test
    public void browseShowsOneRowPerGroupWithTheRunningProgrammes() {
        signIn("dana@example.com");
        // English is set before the tab loads, so row titles and programme titles come in their
        // English forms.
        new SettingManager(context()).setLanguage(SettingManager.Language.en);
        HomeActivity home = liveTab().get();
        NewLiveFragment live = loaded(home);

        // One row per group, in the server's order: two TV groups, then the radio group.
        assertEquals(List.of("Main channels", "News and sport", "Radio Stations"), rowTitles(live.getAdapter()));
        List<String> shown = texts(live.getView());
        // For each TV channel, the running programme's English title and time range must appear
        // somewhere among the visible texts.
        for (String id : new String[]{"11", "12", "13", "24", "25"}) {
            JsonObject programme = running(id);
            String title = title(programme, "ename");
            assertTrue(shown + " lacks " + title, shown.contains(title));
            assertTrue(shown.contains(timeRange(programme)));
        }
        // Row 2 is the radio group. Its second card must be a radio card whose image is the
        // station logo from the server's media.
        Card radio = (Card) ((ListRow) live.getAdapter().get(2)).getAdapter().get(1);
        assertEquals(Card.Type.FAVORITE_RADIO, radio.getType());
        assertEquals(server().media("glglz.png"), radio.getLocalImageResource());

        home.findViewById(R.id.edit_favorites).performClick();
        assertStarted(LiveProgramActivity.class, nextStarted());
    }

    @Test
    public void systemMessageShowsTheOperatorsLastNotice() {
        signIn("dana@example.com");
        HomeActivity home = liveTab().get();
        loaded(home);

        // The last notice in the channel data is the one the home screen shows.
        JsonArray notices = channels().getAsJsonArray("notices");
        JsonObject last = notices.get(notices.size() - 1).getAsJsonObject();
        assertEquals(last.get("title").getAsString(), text(home, R.id.system_msg_title));
        // Trimmed because only the message itself is compared, not any surrounding whitespace.
        assertEquals("New channel: i24 News is now on the air.\nEnjoy!", text(home, R.id.system_msg_text).trim());
    }

    @Test
    public void cardPlaysItsChannelAndDpadDownPlaysTheNextOne() {
        signIn("dana@example.com");
        ActivityController<HomeActivity> tab = liveTab();
        loaded(tab.get());

        card(tab.get(), title(running("12"), "name")).performClick();
        Intent intent = nextStarted();
        assertStarted(LiveChannelsPlayActivity.class, intent);
        // The channel and its main channel id are both 12, so this card is its own main channel.
        assertEquals("12", intent.getStringExtra("CHANNEL_ID"));
        assertEquals("12", intent.getStringExtra("MAIN_CH_ID"));
        assertEquals(server().media("keshet12.png"), intent.getStringExtra("CH_ICON"));

        // The tab is stopped as it would be when the player covers it, and started again after
        // Back.
        tab.pause().stop();
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, intent);
        VideoView video = player.findViewById(R.id.live_video_view);
        // The stream path is set only after the player's channel answer arrives.
        assertTrue(Host.until(() -> shadowOf(video).getVideoPath() != null, 5000));
        assertEquals(server().base() + "live/12/stream.mp4", shadowOf(video).getVideoPath());

        // Channels go by chid: Sport 5 (chid 5), Kan 11, Keshet 12, Reshet 13, i24 News.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Down moves to the next channel in chid order, so from 12 it plays 13.
        assertTrue(Host.until(() -> (server().base() + "live/13/stream.mp4").equals(shadowOf(video).getVideoPath()), 5000));
        // The player's static channelId follows the zap.
        assertEquals("13", LiveChannelsPlayActivity.channelId);

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Back on the rows, Reshet 13 (third card of the first row) is the one selected.
        tab.start().resume();
        NewLiveFragment live = rows(tab.get());
        // Not asserted. It only waits, up to 5 s, for the player to clear channelId after Back,
        // before the selection is read.
        Host.until(() -> "".equals(LiveChannelsPlayActivity.channelId), 5000);
        idle(1000);
        assertEquals(0, live.getSelectedPosition());
        // Row 0, position 2 is the last channel zapped to, not the card first clicked.
        assertEquals(2, ((ListRowPresenter.ViewHolder) live.getSelectedRowViewHolder()).getSelectedPosition());
    }

    /** A backend like the shared one, but with that channel list; the caller stops it. */
    private static StandInServer standInWith(JsonObject channels) throws Exception {
        // A fresh temporary folder holds a copy of every shared JSON file, so only the channel
        // list differs.
        Path dir = Files.createTempDirectory("standin");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"), "*.json")) {
            for (Path file : files) Files.copy(file, dir.resolve(file.getFileName()));
        }
        // Replaces just the copied channels.json with the given list.
        Files.writeString(dir.resolve("channels.json"), channels.toString());
        // The property is read while the server is built and cleared straight after, even if
        // construction throws. Servers built later use the shared data again.
        System.setProperty("israeltv.standin.data", dir.toString());
        try {
            return new StandInServer(0);
        } finally {
            System.clearProperty("israeltv.standin.data");
        }
    }

    @Test
    public void aTvChannelWithNothingOnAirKeepsItsPlaceInItsRowAndTheZapList() throws Exception {
        // i24 News with no programmes: nothing is on the air there.
        JsonObject channels = channels().deepCopy();
        // Removes the schedule of the first channel in the second group, so that channel has
        // nothing on the air.
        channels.getAsJsonArray("groups").get(1).getAsJsonObject().getAsJsonArray("channels").get(0).getAsJsonObject().remove("schedule");
        StandInServer quiet = standInWith(channels);
        try {
            System.setProperty("israeltv.server", quiet.base());
            signIn("dana@example.com");
            HomeActivity home = liveTab().get();
            NewLiveFragment live = loaded(home);
            List<Card> news = rowCards((ListRow) live.getAdapter().get(1));
            // The card still appears in its row, with an empty title and its channel id intact.
            assertEquals(2, news.size());
            assertEquals("24", ((SetgetSubchannels) news.get(0).getMainObject()).getSub_channelsid());
            assertEquals("", news.get(0).getTitle());
            // The channel stays in Constant.ALL_CHANNELS, the list zapping goes through.
            assertTrue(Constant.ALL_CHANNELS.contains((SetgetSubchannels) news.get(0).getMainObject()));
        } finally {
            quiet.stop();
        }
    }

    @Test
    public void emptyChannelListLeavesNoProgressOverTheEmptyRows() throws Exception {
        // A backend whose channel list has no groups.
        JsonObject channels = channels().deepCopy();
        // Keeps everything but empties the groups array.
        channels.add("groups", new JsonArray());
        StandInServer empty = standInWith(channels);
        try {
            System.setProperty("israeltv.server", empty.base());
            signIn("dana@example.com");
            HomeActivity home = liveTab().get();
            // The notice request shows the tab has passed its channel load. The idle then lets any
            // progress dialog close.
            assertTrue(Host.until(() -> empty.requests.contains("/notice.php"), 5000));
            idle(1000);

            assertEquals(0, rows(home).getAdapter().size());
            // No dialog shown during loading may still be up.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
            assertEquals(View.VISIBLE, rows(home).getView().findViewById(R.id.browse_container_dock).getVisibility());
        } finally {
            empty.stop();
        }
    }

    /** A backend like the shared one whose channel list of that kind (isradio) is an error page; the caller stops it. */
    private static StandInServer standInFailing(String isradio) throws Exception {
        StandInServer failing = new StandInServer(0);
        // For the failing kind, the server answers with an HTML error page. Any other isradio is
        // passed through to the shared server unchanged.
        failing.on("/channels.php", call -> isradio.equals(call.param("isradio"))
                ? "<html><body>502 Bad Gateway</body></html>" : standIn("GET", "channels.php?isradio=" + call.param("isradio"), null));
        return failing;
    }

    /** With the list of that kind (isradio) not JSON, the live tab shows the rows of the other kind and says the request failed. */
    private void assertRowsWithout(String isradio, List<String> expected) throws Exception {
        StandInServer failing = standInFailing(isradio);
        try {
            System.setProperty("israeltv.server", failing.base());
            signIn("dana@example.com");
            new SettingManager(context()).setLanguage(SettingManager.Language.en);
            HomeActivity home = liveTab().get();
            // Only the rows of the kind that loaded remain, in their usual order.
            assertEquals(expected, rowTitles(loaded(home).getAdapter()));
            assertEquals(View.VISIBLE, rows(home).getView().findViewById(R.id.browse_container_dock).getVisibility());
            // The failure is reported with the app's request_failed toast.
            assertEquals(context().getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            failing.stop();
        }
    }

    @Test
    public void tvListThatIsNoJsonStillShowsTheRadioRows() throws Exception {
        // With isradio 0 failing, only the radio row remains.
        assertRowsWithout("0", List.of("Radio Stations"));
    }

    @Test
    public void radioListThatIsNoJsonStillShowsTheTvRows() throws Exception {
        // With isradio 1 failing, the two TV rows remain.
        assertRowsWithout("1", List.of("Main channels", "News and sport"));
    }

    @Test
    public void unreachableServerShowsNoRowsAndPlaysNothing() {
        signIn("dana@example.com");
        // Set after signIn, so sign-in still uses the working server and only the tab's loads
        // fail.
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        HomeActivity home = liveTab().get();
        Host.settle(1500);
        idle(1000);
        assertEquals(0, rows(home).getAdapter().size());

        // A player opened directly with channel 11's extras, while the server cannot be reached.
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, new Intent(context(), LiveChannelsPlayActivity.class)
                .putExtra("CHANNEL_ID", "11").putExtra("MAIN_CH_ID", "11").putExtra("CH_ICON", server().media("kan11.png")));
        Host.settle(1500);
        // No stream path is set without a channel answer, yet the player still records which
        // channel it was opened for.
        assertNull(shadowOf((VideoView) player.findViewById(R.id.live_video_view)).getVideoPath());
        assertEquals("11", LiveChannelsPlayActivity.channelId);
    }

    @Test
    public void testerAccountGetsTheRadioRowsOnceAfterEveryReturn() {
        signIn("dana@example.com");
        // With this stored name, the tab shows a single row.
        loginDetails().edit().putString("name", "tester").commit();
        ActivityController<HomeActivity> tab = liveTab();
        NewLiveFragment live = loaded(tab.get());
        assertEquals(1, live.getAdapter().size());

        // A pause and resume reloads the tab. The row count must stay 1, not grow with each
        // return.
        tab.pause().resume();
        Host.settle(1000);
        idle(1000);
        assertEquals(1, live.getAdapter().size());
    }

    /** Once the tab's rows are in, shows the channel groups as rows of the RecyclerView list screen instead and lets their answers come in. */
    private static RecyclerView groupRows(HomeActivity home) {
        loaded(home);
        AllChannelsFragment groups = new AllChannelsFragment();
        // commitNow attaches the fragment at once, so its view exists for the waits that follow.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fram_container, groups).commitNow();
        Host.settle(1500);
        idle(1000);
        return groups.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void groupRowsHoldEachGroupOnceAfterEveryReturn() {
        signIn("dana@example.com");
        ActivityController<HomeActivity> tab = liveTab();
        RecyclerView rows = groupRows(tab.get());
        // A second load after the resume must replace the rows, not add to them.
        assertEquals(3, rows.getAdapter().getItemCount()); // two TV groups, one radio group, one row each

        tab.pause().resume();
        Host.settle(1000);
        idle(1000);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void testerAccountSeesTheRadioGroupAsARowOfItsStations() {
        signIn("dana@example.com");
        loginDetails().edit().putString("name", "tester").commit();
        RecyclerView rows = groupRows(liveTab().get());
        // The tester account gets one row: the radio group.
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView stations = rows.getChildAt(0).findViewById(R.id.recycler_view);
        // That row's inner list holds the group's two stations.
        assertEquals(2, stations.getAdapter().getItemCount());
    }

    @Test
    public void focusOnTheRadioRowKeepsThatRowAtTheTop() {
        signIn("dana@example.com");
        RecyclerView rows = groupRows(liveTab().get());
        // Row 2, the radio group, holds two stations.
        RecyclerView stations = rows.getChildAt(2).findViewById(R.id.recycler_view);
        // Focusing a station in the radio row should make that row the snap target of the outer
        // list.
        stations.getChildAt(0).findViewById(R.id.total_layout_child_recyclerview).requestFocus();
        idle(1000);
        // The snap helper set as the outer list's fling listener must pick row 2, keeping the
        // focused row at the top.
        assertEquals(rows.getChildAt(2), ((ControllableSnapHelper) rows.getOnFlingListener()).findSnapView(rows.getLayoutManager()));
    }

    @Test
    public void aChannelWithoutANumberKeepsEveryGroupInTheChannelLists() throws Exception {
        JsonObject channels = channels().deepCopy();
        // Blanks the chid of the second channel in the first group.
        channels.getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("channels").get(1).getAsJsonObject().addProperty("chid", "");
        StandInServer blank = standInWith(channels);
        try {
            System.setProperty("israeltv.server", blank.base());
            signIn("dana@example.com");
            HomeActivity home = liveTab().get();
            // All three groups still load in the live rows, in the group screen and on the records
            // tab.
            assertEquals(3, loaded(home).getAdapter().size());
            assertEquals(3, groupRows(home).getAdapter().getItemCount());
            HomeActivity records = menuTab("layout_Record").get();
            assertTrue(Host.until(() -> cards(records).size() > 0, 8000));
        } finally {
            blank.stop();
        }
    }
}
