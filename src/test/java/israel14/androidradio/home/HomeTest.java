/*
 * Runs HomeActivity through HomeFlow's start-up and menu helpers. It checks the start screen, and
 * each menu tab's fragment and highlighted background. It also checks search typed from remote
 * keys and its return after recreation, focus blocking under a pushed fragment, and the home-key
 * receiver being registered and removed. A last test destroys tabs while their requests are held
 * open and expects no crash. Every tab click starts a new HomeActivity, so tests launch the
 * started intent again before checking it.
 */
package israel14.androidradio.home;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.v2.vod.NewVodMainPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeFlow {

    /**
     * The section shown is whatever fragment currently occupies fram_container, including one
     * pushed over it.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    /**
     * Checks the fragment class, then checks that only the given tab has selected_background while
     * all six others... rather, all other tabs have textview_background. getCreatedFromResId
     * returns the drawable resource each background was inflated from.
     */
    private static void assertSection(HomeActivity home, int tabId, Class<?> fragment) {
        assertEquals(fragment, shown(home).getClass());
        for (int tab : new int[]{R.id.tv_profile, R.id.tv_search, R.id.tv_vod, R.id.tv_live_tv, R.id.tv_fav, R.id.tv_record}) {
            int background = shadowOf(home.findViewById(tab).getBackground()).getCreatedFromResId();
            assertEquals(tab == tabId ? R.drawable.selected_background : R.drawable.textview_background, background);
        }
    }

    @Test
    public void startOpensFavouritesAndEachTabOpensItsSection() {
        // Start-up ends on the favourites tab, highlighted as the selected section.
        HomeActivity home = startApp("dana@example.com");
        assertSection(home, R.id.tv_fav, NewFavoriteFragment.class);

        // Each entry pairs a tab id with its fragment class. The favourites tab comes after other
        // tabs here, so reopening it from elsewhere is covered too.
        Object[][] tabs = {
                {R.id.tv_profile, MyProfileFragment.class}, {R.id.tv_search, SearchFragment.class},
                {R.id.tv_vod, NewVodMainPageFragment.class}, {R.id.tv_live_tv, NewLiveFragment.class},
                {R.id.tv_fav, NewFavoriteFragment.class}, {R.id.tv_record, NewRecordFragment.class}};
        for (Object[] tab : tabs) {
            home = openTab(home, (Integer) tab[0]);
            assertSection(home, (Integer) tab[0], (Class<?>) tab[1]);
        }
    }

    @Test
    public void searchTakesRemoteKeysAndGetsItsQueryBackWhenRecreated() {
        HomeActivity start = startApp("dana@example.com");
        start.findViewById(R.id.tv_search).performClick();
        // Builds the activity through a controller instead of launch so the test can recreate it
        // later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        HomeActivity home = controller.get();
        // The Hebrew on-screen keyboard is open: letter keys of the remote type its letters.
        for (int key : new int[]{KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_M}) {
            press(home, key);
        }
        EditText query = home.findViewById(R.id.edit_text_search);
        assertEquals("\u05D0\u05D3\u05E6", query.getText().toString());
        // Counting search requests before the click means a rise proves this click sent one.
        int searches = requestsTo("/search.php");
        home.findViewById(R.id.search_button).performClick();
        assertTrue(Host.until(() -> requestsTo("/search.php") > searches, 5000));

        // Killed behind another screen and recreated: the search comes back with its last query
        // sent again and the keyboard closed (a new search screen opens the keyboard).
        controller.recreate();
        // The pause gives the recreated screen time to restore the query and send it again.
        Host.settle(200);
        HomeActivity recreated = controller.get();
        assertEquals("\u05D0\u05D3\u05E6", ((EditText) recreated.findViewById(R.id.edit_text_search)).getText().toString());
        assertEquals(View.GONE, recreated.findViewById(R.id.keyboard_layout).getVisibility());
    }

    @Test
    public void fragmentPushedOverSearchBlocksItsFocusUntilBack() {
        HomeActivity home = openTab(startApp("dana@example.com"), R.id.tv_search);
        ViewGroup search = shown(home).getView().findViewById(R.id.rootview);
        FragmentManager manager = home.getSupportFragmentManager();
        // An empty fragment is added over search with a back stack entry so that Back pops it.
        manager.beginTransaction().add(R.id.fram_container, new Fragment(), "over").addToBackStack(null).commit();
        Host.settle(100);
        // While covered, the search layout blocks focus for its children; after Back it goes back
        // to FOCUS_AFTER_DESCENDANTS.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, search.getDescendantFocusability());

        press(home, KeyEvent.KEYCODE_BACK);
        Host.settle(100);
        assertEquals(SearchFragment.class, shown(home).getClass());
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, search.getDescendantFocusability());
    }

    @Test
    public void aClosedHomeScreenNoLongerWatchesTheHomeKey() {
        signIn("dana@example.com");
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receivers for ACTION_CLOSE_SYSTEM_DIALOGS are counted before the tab opens. The
        // count rises by one while it is open and returns to its earlier value after destroy.
        int watchers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(homeKey).size();
        ActivityController<HomeActivity> tab = menuTab("layout_Favorites");
        assertEquals(watchers + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(homeKey).size());
        tab.pause().stop().destroy();
        assertEquals(watchers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(homeKey).size());
    }

    @Test
    public void homeKeyClosesTheApp() {
        HomeActivity home = startApp("dana@example.com");
        // The broadcast carries the reason extra set to homekey, which makes the screen finish.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.settle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTabClosedBeforeItsListArrivesEndsQuietly() throws Exception {
        // The latch holds every list answer until all three tabs are closed, for at most 5
        // seconds.
        CountDownLatch closed = new CountDownLatch(1);
        StandInServer slow = new StandInServer(0);
        // The lists of the live, records and favourites tabs, held back until the tab is closed.
        for (String list : List.of("channels.php", "myfav.php")) {
            // Each handler blocks on the latch, then answers by forwarding the same query to the
            // shared server, rebuilding it as key=value pairs joined by ampersands.
            slow.on("/" + list, call -> {
                closed.await(5, TimeUnit.SECONDS);
                return standIn("GET", list + "?" + call.params.entrySet().stream()
                        .map(param -> param.getKey() + "=" + param.getValue()).collect(Collectors.joining("&")), null);
            });
        }
        // On a device an exception on a request's thread ends the app.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Background-thread exceptions are collected instead of ending the test run, and the
        // earlier handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            System.setProperty("israeltv.server", slow.base());
            signIn("dana@example.com");
            for (String tab : List.of("layout_All_live_channel", "layout_Record", "layout_Favorites")) {
                // Each tab is built and destroyed at once, before its list can arrive.
                menuTab(tab).pause().stop().destroy();
            }
            // Releases the held answers only after all three tabs are gone.
            closed.countDown();
            // Time for the answers and for any request that they start.
            Host.settle(1500);
            // An empty list means no answer, and no request started from one, threw on its thread.
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            slow.stop();
        }
    }
}
