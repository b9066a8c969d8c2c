package israel14.androidradio.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.AppTest;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;

import static org.junit.Assert.assertTrue;

/** What the live-area tests share: the app's live screens, their cards and texts, and the user's reminders. */
abstract class LiveAppTest extends AppTest {

    /** Opens the live tab as its menu button does. */
    ActivityController<HomeActivity> liveTab() {
        return menuTab("layout_All_live_channel");
    }

    static NewLiveFragment rows(HomeActivity home) {
        return (NewLiveFragment) home.getSupportFragmentManager().findFragmentByTag("NewLiveFragment");
    }

    /** Waits for the rows of the live tab and lets its first-load timers run. */
    static NewLiveFragment loaded(HomeActivity home) {
        NewLiveFragment live = rows(home);
        assertTrue(Host.until(() -> live.getAdapter().size() > 0, 8000));
        idle(1000);
        return live;
    }

    /** The user's reminders on the stand-in, as {channel, rdatetime, show}. */
    static JsonArray reminders(String sid) {
        return standIn("GET", "user/reminders?sid=" + sid, null).getAsJsonArray("result");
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
