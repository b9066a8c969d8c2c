package israel14.androidradio.vod;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import org.robolectric.RuntimeEnvironment;

import israel14.androidradio.AppTest;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.v2.model.Card;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the VOD tests share: the VOD screens reached as the app does, and their cards. */
abstract class VodTest extends AppTest {

    HomeActivity openVodHome() {
        HomeActivity home = menuTab("layout_VOD").get();
        Host.until(() -> cards(home).size() > 0, 5000);
        return home;
    }

    /** Builds the activity the intent names, as the system does when the app starts it. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T follow(Intent intent) {
        assertNotNull("nothing was started", intent);
        try {
            return (T) launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows at least that many cards. */
    static void awaitCards(Activity activity, int count) {
        Host.until(() -> cards(activity).size() >= count, 5000);
    }

    /** The card with that title (or, failing that, description) on screen. */
    static Card card(Activity activity, String title) {
        for (Card card : cards(activity).keySet()) {
            if (title.equals(card.getTitle())) return card;
        }
        for (Card card : cards(activity).keySet()) {
            if (title.equals(card.getDescription())) return card;
        }
        throw new AssertionError("no card " + title + " in " + cards(activity).keySet().stream().map(Card::getTitle).toList());
    }

    /** Clicks the card with that title and returns what the app started. */
    Intent click(Activity activity, String title) {
        cards(activity).get(card(activity, title)).performClick();
        return awaitStarted(3000);
    }

    /** Moves the selection of the screen's outer leanback list to that position, as the remote's arrows do. */
    static void select(Activity activity, int position) {
        VerticalGridView grid = find(activity.getWindow().getDecorView(), VerticalGridView.class);
        grid.setSelectedPosition(position);
        Host.settle(300);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The position save the player handed to ContinueService, or null (other services started are passed over). */
    static Intent continueService() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ContinueService.class.getName())) return started;
        }
        return null;
    }
}
