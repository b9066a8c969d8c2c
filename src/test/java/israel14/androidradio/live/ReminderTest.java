/*
 * Robolectric tests of reminders from server to screen. Each test signs in and sets the user's
 * reminders on the server with keepOnly. It then either starts the home screen so ReminderService
 * loads them, or posts a list of ReminderObject on the default EventBus over a launched screen.
 * The list tests read rows of the ReminderActivity list. The due tests find the ReminderDialog
 * shown over one given activity, press its controls, then check the started player intent and the
 * server's remaining reminders. ReminderService.getItems() is static state read by the service,
 * the list and the dialog, and tests change its entries directly to force a rebind.
 */
package israel14.androidradio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.v2.live.ReminderActivity;
import israel14.androidradio.views.ReminderDialog;

import static israel14.androidradio.StandInData.channel;
import static israel14.androidradio.StandInData.running;
import static israel14.androidradio.StandInData.start;
import static israel14.androidradio.StandInData.title;
import static israel14.androidradio.StandInData.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder list, and the reminder that fires. */
public class ReminderTest extends LiveAppTest {

    /** Leaves the user with reminders for exactly these programmes (channel id, start). */
    private static void keepOnly(String sid, Object... channelAndStart) {
        // Clearing first makes the result independent of reminders left by sign-in or earlier
        // requests. The varargs are read in pairs, so ("11", t1, "12", t2) posts two reminders, at
        // i = 0 and i = 2, and an odd count would overrun on the last i + 1.
        clearReminders(sid);
        for (int i = 0; i < channelAndStart.length; i += 2) {
            // Each reminder is a form-encoded POST of the channel id and rdatetime, the value that
            // start() returned for the programme.
            standIn("POST", "user/reminders?sid=" + sid, "channel=" + channelAndStart[i] + "&rdatetime=" + channelAndStart[i + 1]);
        }
    }

    /** Starts the app's home screen after sign-in and runs the reminder service it starts. */
    private HomeActivity startHome() {
        HomeActivity home = launch(HomeActivity.class, new Intent(context(), HomeActivity.class));
        // Launching the home screen is expected to start the reminder service, so the next started
        // service intent is that one, and it is checked before use.
        Intent service = shadowOf(home).getNextStartedService();
        assertStarted(ReminderService.class, service);
        // Robolectric does not run started services by itself, so the service is built from that
        // very intent and its create and start command run by hand with flags 0 and start id 1.
        Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);
        return home;
    }

    @Test
    public void reminderListShowsTheRemindersAndDeletesOne() {
        String sid = signIn("noa@example.com");
        LocalDate tomorrow = today().plusDays(1);
        // Schedule entries 8 and 7 dated tomorrow give reminders that are not yet due, so the list
        // shows them and no dialog fires.
        JsonObject news = channel("11").getAsJsonArray("schedule").get(8).getAsJsonObject();
        JsonObject fauda = channel("12").getAsJsonArray("schedule").get(7).getAsJsonObject();
        keepOnly(sid, "11", start(news, tomorrow), "12", start(fauda, tomorrow));
        startHome();
        // Rows take their channel name from channelObject, so the list is opened only once both
        // items are loaded and the second one's channel has arrived, polling for up to 5000 ms.
        assertTrue(Host.until(() -> ReminderService.getItems().size() == 2 && ReminderService.getItems().get(1).channelObject != null, 5000));

        ReminderActivity activity = launch(ReminderActivity.class, new Intent(context(), ReminderActivity.class));
        // Idling lets the ListView lay out its rows, so getChildCount reflects the adapter.
        idle(500);
        ListView list = activity.findViewById(R.id.reminder_list);
        // Rows follow the service's item order: channel 11's programme first, then channel 12's.
        assertEquals(2, list.getChildCount());
        assertEquals("מבט", text(list.getChildAt(0), R.id.show_name));
        assertEquals("כאן 11", text(list.getChildAt(0), R.id.channel_name));
        assertEquals("פאודה", text(list.getChildAt(1), R.id.show_name));
        assertEquals("קשת 12", text(list.getChildAt(1), R.id.channel_name));

        // Clicking a row asks for confirmation in an AlertDialog, and its positive button deletes
        // that reminder.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete reminder", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so the adapter count is polled until it drops from 2 to 1.
        assertTrue(Host.until(() -> list.getCount() == 1, 5000));
        idle(500);
        assertEquals("פאודה", text(list.getChildAt(0), R.id.show_name));
        // The server keeps only channel 12's reminder, so the row removed was the clicked one.
        assertEquals(1, reminders(sid).size());
        assertEquals(12, reminders(sid).get(0).getAsJsonObject().get("channel").getAsInt());
    }

    @Test
    public void reminderWhoseChannelIsNotKnownShowsNoOtherChannelsName() {
        String sid = signIn("noa@example.com");
        LocalDate tomorrow = today().plusDays(1);
        keepOnly(sid, "11", start(channel("11").getAsJsonArray("schedule").get(8).getAsJsonObject(), tomorrow),
                "12", start(channel("12").getAsJsonArray("schedule").get(7).getAsJsonObject(), tomorrow));
        startHome();
        assertTrue(Host.until(() -> ReminderService.getItems().size() == 2 && ReminderService.getItems().get(1).channelObject != null, 5000));
        ReminderActivity activity = launch(ReminderActivity.class, new Intent(context(), ReminderActivity.class));
        idle(500);
        ListView list = activity.findViewById(R.id.reminder_list);
        assertEquals("כאן 11", text(list.getChildAt(0), R.id.channel_name));

        // The first reminder's row is bound again, now to a reminder whose channel is not known.
        ReminderService.getItems().get(0).channelObject = null;
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // After notifyDataSetChanged the list rebinds its existing row view, and idling lets that
        // happen before the check.
        idle(500);
        // A reminder with a null channel must clear the channel name, not keep the text the reused
        // row showed before.
        assertEquals("", text(list.getChildAt(0), R.id.channel_name));
    }

    /** Waits for the reminder dialog shown over that screen (other tests' screens may still listen for reminders). */
    private static ReminderDialog shownOver(Activity screen) {
        // A one-element array lets the polling lambda hand the dialog out, since lambdas capture
        // only effectively final locals.
        Dialog[] shown = new Dialog[1];
        assertTrue(Host.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The dialog's context is unwrapped one level, and its base must be this very
                // screen, so dialogs shown over other still-listening screens are ignored. A later
                // match overwrites an earlier one.
                if (dialog instanceof ReminderDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen && dialog.isShowing()) shown[0] = dialog;
            }
            return shown[0] != null;
        }, 5000));
        // Only ReminderDialog instances are stored in the array, so the cast holds.
        return (ReminderDialog) shown[0];
    }

    @Test
    public void reminderWhoseTimeHasComeShowsTheDialogAndSwitchOpensTheChannel() {
        String sid = signIn("dana@example.com");
        // The programme on air now on channel 12, dated today, gives a reminder already due, so
        // the dialog appears as soon as the service runs and reads "Already Started".
        JsonObject onAir = running("12");
        keepOnly(sid, "12", start(onAir, today()));
        HomeActivity home = startHome();

        ReminderDialog dialog = shownOver(home);
        assertEquals("קשת 12", ((TextView) dialog.findViewById(R.id.channel_name)).getText().toString());
        assertEquals(onAir.get("name").getAsString(), ((TextView) dialog.findViewById(R.id.record_name)).getText().toString());
        assertEquals("Already Started", ((TextView) dialog.findViewById(R.id.time_text)).getText().toString());

        // Switch closes the dialog, starts the player for the reminder's channel and removes the
        // reminder from the service items and from the server.
        dialog.findViewById(R.id.switch_channel).performClick();
        assertFalse(dialog.isShowing());
        Intent player = nextStarted();
        assertStarted(LiveChannelsPlayActivity.class, player);
        assertEquals("12", player.getStringExtra("CHANNEL_ID"));
        assertEquals(server().media("keshet12.png"), player.getStringExtra("CH_ICON"));
        assertTrue(ReminderService.getItems().isEmpty());
        // Removal on the server is asynchronous, so it is polled rather than checked at once.
        assertTrue(Host.until(() -> reminders(sid).size() == 0, 5000));
    }

    @Test
    public void reminderFallingDueWhileAChannelPlaysShowsOverThePlayerAndSwitchReplacesIt() {
        String sid = signIn("dana@example.com");
        keepOnly(sid, "12", start(running("12"), today()));
        // The service intent is taken from the live tab before a channel is played, so the service
        // can be run later while the player is in front.
        ActivityController<HomeActivity> tab = liveTab();
        Intent service = shadowOf(tab.get()).getNextStartedService();
        loaded(tab.get());
        card(tab.get(), title(running("11"), "name")).performClick();
        Intent playing = nextStarted();
        // The home screen is paused and stopped so that only the player is active when the
        // reminder falls due.
        tab.pause().stop();
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, playing);
        // Running the service only now makes the due reminder arrive while channel 11 plays.
        Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);

        ReminderDialog dialog = shownOver(player);
        assertEquals("קשת 12", ((TextView) dialog.findViewById(R.id.channel_name)).getText().toString());
        dialog.findViewById(R.id.switch_channel).performClick();
        Intent next = nextStarted();
        assertStarted(LiveChannelsPlayActivity.class, next);
        assertEquals("12", next.getStringExtra("CHANNEL_ID"));
        // Switching from the player finishes it, so the new channel replaces it rather than
        // stacking a second player.
        assertTrue(player.isFinishing());
    }

    /** The user's reminders as the service announces them when they fall due, their channels not yet fetched. */
    private static List<ReminderObject> announced(String sid) {
        // The anonymous TypeToken subclass keeps the generic List<ReminderObject> type for Gson.
        // Fields absent from the server's JSON, such as the channel object, stay null.
        return new Gson().fromJson(reminders(sid), new TypeToken<List<ReminderObject>>() {
        }.getType());
    }

    /** Opens a screen, announces the reminders over it and waits for its dialog. */
    private ReminderDialog dueOver(List<ReminderObject> due) {
        ReminderActivity screen = launch(ReminderActivity.class, new Intent(context(), ReminderActivity.class));
        // Posting the list on the default EventBus shows the dialog without the service, as if
        // these reminders had just fallen due.
        EventBus.getDefault().post(due);
        return shownOver(screen);
    }

    @Test
    public void reminderOfAChannelTheServerNoLongerHasOpensNothing() {
        signIn("dana@example.com");
        // Channel 999 is not among the server's channels, and rdatetime is now in seconds, so the
        // reminder is due at once.
        ReminderObject gone = new ReminderObject();
        gone.channel = 999;
        gone.rdatetime = System.currentTimeMillis() / 1000;
        // List.of gives an unmodifiable list, so it is copied into an ArrayList before being
        // announced.
        ReminderDialog dialog = dueOver(new ArrayList<>(List.of(gone)));
        while (nextStarted() != null) ;
        // With earlier started activities drained just above, anything queued after this click
        // comes from the switch alone.
        dialog.findViewById(R.id.switch_channel).performClick();
        assertFalse(dialog.isShowing());
        // A reminder whose channel the server does not have starts no player, though the dialog
        // still closes.
        assertNull(nextStarted());
    }

    @Test
    public void channelOfTheNextPageArrivingAfterTheSwitchStaysWithItsReminder() {
        String sid = signIn("dana@example.com");
        keepOnly(sid, "11", start(running("11"), today()), "12", start(running("12"), today()));
        List<ReminderObject> due = announced(sid);
        ReminderDialog dialog = dueOver(due);
        while (nextStarted() != null) ;
        // Left is the next page in Hebrew; the switch is pressed before that page's channel comes.
        dialog.findViewById(R.id.left_arrow).performClick();
        // The switch is pressed while the second page's channel is still being fetched, and what
        // it opens is the first reminder's channel.
        dialog.findViewById(R.id.switch_channel).performClick();
        assertEquals(String.valueOf(due.get(0).channel), nextStarted().getStringExtra("CHANNEL_ID"));
        // The late-arriving channel must be stored on the second reminder: each reminder's
        // channelObject id equals its own channel, none swapped.
        assertTrue(Host.until(() -> due.get(1).channelObject != null, 5000));
        for (ReminderObject reminder : due) assertEquals(reminder.channel, (int) reminder.channelObject.id);
    }

    @Test
    public void pageOfAReminderWithoutItsProgrammeShowsNoneOfTheOneBefore() {
        String sid = signIn("dana@example.com");
        keepOnly(sid, "11", start(running("11"), today()), "12", start(running("12"), today()));
        List<ReminderObject> due = announced(sid);
        // Only the second reminder loses its programme, so the first page still has one to show.
        due.get(1).show = null;
        ReminderDialog dialog = dueOver(due);
        assertEquals(due.get(0).show.name, ((TextView) dialog.findViewById(R.id.record_name)).getText().toString());
        dialog.findViewById(R.id.left_arrow).performClick();
        // Paging fetches the second reminder's channel, and after it arrives the page is rebound,
        // so a short idle follows.
        assertTrue(Host.until(() -> due.get(1).channelObject != null, 5000));
        idle(100);
        assertEquals(due.get(1).channelObject.getChannelName(context()), ((TextView) dialog.findViewById(R.id.channel_name)).getText().toString());
        // Programme name and description are empty on that page rather than left over from the
        // first reminder.
        assertEquals("", ((TextView) dialog.findViewById(R.id.record_name)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void closedReminderDialogStopsItsCountdown() {
        String sid = signIn("dana@example.com");
        // A programme tomorrow keeps the reminder in the future, so the dialog shows a running
        // countdown instead of "Already Started".
        keepOnly(sid, "11", start(channel("11").getAsJsonArray("schedule").get(8).getAsJsonObject(), today().plusDays(1)));
        ReminderDialog dialog = dueOver(announced(sid));
        TextView countdown = dialog.findViewById(R.id.time_text);
        dialog.findViewById(R.id.cancel_btn).performClick();
        // The countdown text is read after the dialog is closed, so any later change would come
        // from a timer still running.
        String shown = countdown.getText().toString();
        // Three seconds would change a countdown that kept ticking, so equal text shows it stopped
        // with the dialog.
        idle(3000);
        assertEquals(shown, countdown.getText().toString());
    }
}
