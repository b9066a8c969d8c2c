/*
 * Checks VOD browsing from the home screen down through up to three levels of category grids.
 * Tests click cards through the shared VodTest helpers. They compare card titles by type and the
 * intents each click starts, including their cat extra, and the static fields the fragments keep
 * for the next screen. The loaded helper counts the items in a grid's adapter, which the paging
 * tests use to see when a next page is fetched and that it is fetched once. The last two tests put
 * a local StandInServer in place of the backend through the israeltv.server system property. Its
 * replies are either delayed until the grids are destroyed or are not JSON.
 */
package israel14.androidradio.vod;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodSubSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.views.titles.VodTitleView;
import israel14.androidradio.v2.vod.general.NewVodSubCategoryActivity;
import israel14.androidradio.v2.vod.general.second_sub.NewSubSubSubcategoryActivity;
import israel14.androidradio.v2.vod.general.sub.NewVodSubSubcategoryActivity;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import static israel14.androidradio.StandInData.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VodBrowseTest extends VodTest {

    /**
     * Keeps the titles of the cards of one type, in the order cards(activity).keySet() yields
     * them; the list assertions depend on that order.
     */
    private static List<String> titles(Activity activity, Card.Type type) {
        return cards(activity).keySet().stream().filter(card -> card.getType() == type).map(Card::getTitle).collect(Collectors.toList());
    }

    /**
     * Counts the items in the adapter of the first VerticalGridView found depth-first under the
     * window. On the grid screens this is the number of items loaded so far.
     */
    private static int loaded(Activity activity) {
        return find(activity.getWindow().getDecorView(), VerticalGridView.class).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsCategoriesNewEpisodesAndNewMoviesAndPlaysThem() {
        signIn("dana@example.com");
        HomeActivity home = openVodHome();
        assertEquals(List.of(name("categories", "100"), name("categories", "200"), name("categories", "300"), name("categories", "400")),
                titles(home, Card.Type.VOD_CAT));
        // The newest episode first, headed by its show and season.
        Card newest = card(home, name("episodes", "7005"));
        // This card's title is the show and season joined by " | ", so card found it by the
        // episode name in its description.
        assertEquals(name("categories", "210") + " | " + name("categories", "2102"), newest.getTitle());

        select(home, 2);
        // After row 2 is selected, the movie cards load, and 5001 comes first.
        assertEquals(name("movies", "5001"), titles(home, Card.Type.VOD_MOVIE).get(0));
        // Dana stopped part-way through this one (the list now asks with her session).
        assertTrue(card(home, name("movies", "5002")).watched);
        assertFalse(card(home, name("movies", "5001")).watched);

        // Clicking a movie card sets static fields: the movie id, its category name and the play
        // list, which here holds six movies.
        assertStarted(VodMovieVideoPlayActivity.class, click(home, name("movies", "5002")));
        assertEquals("5002", VodMovieVideoPlayActivity.vodid);
        assertEquals(name("categories", "100"), VodMovieVideoPlayActivity.movie_play_cat);
        assertEquals(6, VodSubcategoryMoviesFragment.vodMovieVideoPlayList.size());

        select(home, 1);
        // An episode card sets the episode id, its season name and its show name in fragment
        // statics.
        assertStarted(TvShowPlayActivity.class, click(home, name("episodes", "7005")));
        assertEquals("7005", VodTvShowVideoFragment.selecte_epi_id);
        assertEquals(name("categories", "2102"), VodTvShowVideoFragment.season_name);
        assertEquals(name("categories", "210"), VodSubcategoryFragment.vod_subcategory_name);
    }

    @Test
    public void categoryGridOpensSubCategoriesMovieListsAndShows() {
        signIn("dana@example.com");
        HomeActivity home = openVodHome();
        Intent movies = click(home, name("categories", "100"));
        assertStarted(NewVodSubCategoryActivity.class, movies);
        Activity grid = follow(movies);
        awaitCards(grid, 4);
        assertEquals(List.of(name("categories", "110"), name("categories", "120"), name("categories", "130"), name("categories", "140")),
                titles(grid, Card.Type.VOD_CAT));
        // The grid's title view shows the name of the category the grid was opened from.
        assertEquals(name("categories", "100"), find(grid.getWindow().getDecorView(), VodTitleView.class).getTitleView().getText().toString());

        // A movie subcategory opens the movie list, with its name as the cat extra and its id in a
        // static field.
        Intent list = click(grid, name("categories", "110"));
        assertStarted(NewVodSubMovieActivity.class, list);
        assertEquals(name("categories", "110"), list.getStringExtra("cat"));
        assertEquals("110", VodSubcategoryFragment.vod_subcategory_id);

        // Category 140 holds further subcategories, so it opens the second-level grid instead of a
        // movie list.
        Intent folder = click(grid, name("categories", "140"));
        assertStarted(NewVodSubSubcategoryActivity.class, folder);
        assertEquals("140", VodSubSubcategoryFragment.vod_category_id);

        Activity series = follow(click(home, name("categories", "200")));
        awaitCards(series, 3);
        Intent show = click(series, name("categories", "210"));
        assertStarted(NewVodTvShowActivity.class, show);
        // A show's cat extra is the path parent > show, and the fragment's flag is set to true.
        assertEquals(name("categories", "200") + " > " + name("categories", "210"), show.getStringExtra("cat"));
        assertEquals("210", VodSubcategoryFragment.vod_subcategory_id);
        assertTrue(VodTvShowVideoFragment.flag);
    }

    @Test
    public void secondAndThirdLevelsOpenTheirItemsAndAFourthLevelIsNotOffered() {
        signIn("dana@example.com");
        // From the home screen to category 100 and then to its folder 140, which is the
        // second-level grid.
        Activity grid = follow(click(follow(click(openVodHome(), name("categories", "100"))), name("categories", "140")));
        awaitCards(grid, 3);
        assertEquals(List.of(name("categories", "141"), name("categories", "142"), name("categories", "143")), titles(grid, Card.Type.VOD_CAT));
        assertStarted(NewVodSubMovieActivity.class, click(grid, name("categories", "141")));
        assertEquals("141", VodSubcategoryFragment.vod_subcategory_id);
        Intent show = click(grid, name("categories", "143"));
        assertStarted(NewVodTvShowActivity.class, show);
        assertEquals(name("categories", "140") + " > " + name("categories", "143"), show.getStringExtra("cat"));

        // Item 142 opens the third level, and its cat extra keeps the path from 140.
        Intent third = click(grid, name("categories", "142"));
        assertStarted(NewSubSubSubcategoryActivity.class, third);
        assertEquals(name("categories", "140") + " > " + name("categories", "142"), third.getStringExtra("cat"));
        Activity last = follow(third);
        awaitCards(last, 3);
        assertStarted(NewVodSubMovieActivity.class, click(last, name("categories", "1421")));
        assertEquals("1421", VodSubcategoryFragment.vod_subcategory_id);
        assertStarted(NewVodTvShowActivity.class, click(last, name("categories", "1423")));
        assertEquals("1423", VodSubcategoryFragment.vod_subcategory_id);
        // The fourth-level item is clicked directly rather than through click(), which would wait
        // 3 s for a start. nextStarted being null after 300 ms shows that nothing was opened.
        cards(last).get(card(last, name("categories", "1422"))).performClick();
        Host.settle(300);
        assertNull(nextStarted());
    }

    @Test
    public void gridsLoadTheNextPageWhenTheSelectionNearsTheEnd() {
        signIn("dana@example.com");
        HomeActivity home = openVodHome();
        Activity years = follow(click(home, name("categories", "400")));
        // The first page holds 40 items. Selecting item 20 loads nothing more, while selecting 33
        // brings the next 4, for 44 in all.
        Host.until(() -> loaded(years) == 40, 5000);
        select(years, 20);
        assertEquals(40, loaded(years));
        select(years, 33);
        Host.until(() -> loaded(years) == 44, 5000);
        assertEquals(44, loaded(years));

        // Category 130 under 100 pages the same way. Item 36 loads the last page, and selecting
        // the last item, 43, asks for nothing more, so the count stays 44.
        Activity classics = follow(click(follow(click(home, name("categories", "100"))), name("categories", "130")));
        Host.until(() -> loaded(classics) == 40, 5000);
        select(classics, 36);
        Host.until(() -> loaded(classics) == 44, 5000);
        assertEquals(44, loaded(classics));
        select(classics, 43);
        Host.settle(500);
        assertEquals(44, loaded(classics));
    }

    @Test
    public void aMovieListKeepsThePathOfItsOwnCategory() {
        signIn("dana@example.com");
        Activity grid = follow(click(openVodHome(), name("categories", "100")));
        awaitCards(grid, 4);
        // Both clicks start screens that are never built; only the static path left by the last
        // click is checked, and it names 120, not 110.
        click(grid, name("categories", "110"));
        click(grid, name("categories", "120"));
        assertEquals(name("categories", "100") + " > " + name("categories", "120"), VodSubcategoryFragment.Cat_name);
    }

    /** Moves the selection to two cards of the last two rows before the next page can be back. */
    private static void stepTwiceNearTheEnd(Activity activity) {
        VerticalGridView grid = find(activity.getWindow().getDecorView(), VerticalGridView.class);
        // The two selections come back to back with no settle between them, so the second one
        // lands while the request made for the first is still pending.
        grid.setSelectedPosition(34);
        grid.setSelectedPosition(35);
        Host.settle(1000);
    }

    @Test
    public void gridsAskForANextPageOnceWhileItIsOnItsWay() {
        signIn("dana@example.com");
        HomeActivity home = openVodHome();
        Activity years = follow(click(home, name("categories", "400")));
        Host.until(() -> loaded(years) == 40, 5000);
        // Selecting 30, with a settle, places the selection just before the two quick steps.
        select(years, 30);
        stepTwiceNearTheEnd(years);
        // One page more, 44 rather than 48, shows that the second step did not ask again.
        assertEquals(44, loaded(years));

        Activity classics = follow(click(follow(click(home, name("categories", "100"))), name("categories", "130")));
        Host.until(() -> loaded(classics) == 40, 5000);
        select(classics, 30);
        stepTwiceNearTheEnd(classics);
        assertEquals(44, loaded(classics));
    }

    @Test
    public void gridsLeftBeforeTheirFirstPageArrivesCloseQuietly() throws Exception {
        // One card for each kind of grid, held back until the grids are closed.
        String item = "{\"id\":\"1\",\"name\":\"n\",\"ename\":\"n\",\"year\":\"\",\"views\":\"\",\"stars\":\"\",\"showpic\":\"\",\"gotoact\":\"1\",\"isepisode\":\"0\"}";
        // The same item is the only entry under subetcs sons and under subshows vodms, each with
        // totp 1, so either reply shape yields one card.
        String page = "{\"results\":{\"subetcs\":{\"totp\":\"1\",\"sons\":[" + item + "]},\"subshows\":{\"totp\":\"1\",\"vodms\":[" + item + "]}}}";
        CountDownLatch closed = new CountDownLatch(1);
        StandInServer slow = new StandInServer(0);
        // Each reply blocks until the latch is released, for at most 5 s, so it arrives only after
        // every grid has been destroyed.
        StandInServer.Endpoint late = call -> {
            closed.await(5, TimeUnit.SECONDS);
            return page;
        };
        // Both endpoints the grids request are routed to the delayed reply.
        slow.on("/vodcatesubs.php", late);
        slow.on("/vodcatelist.php", late);
        try {
            // The system property points the app's requests at the slow server.
            System.setProperty("israeltv.server", slow.base());
            signIn("dana@example.com");
            for (Class<? extends Activity> grid : List.of(NewVodSubCategoryActivity.class, NewVodSubSubcategoryActivity.class,
                    NewSubSubSubcategoryActivity.class, NewVodSubMovieActivity.class)) {
                // Each grid is set up and at once paused, stopped and destroyed, before any reply
                // can arrive.
                Robolectric.buildActivity(grid, new Intent(context(), grid)).setup().pause().stop().destroy();
            }
            // The replies are released only after all four grids are gone. Finishing the
            // background work then delivers them to destroyed screens, and the test passes as long
            // as nothing fails there.
            closed.countDown();
            finishBackgroundWork();
            Host.settle(500);
        } finally {
            // The server is stopped in finally, so it is stopped even when an assertion above
            // fails.
            slow.stop();
        }
    }

    @Test
    public void gridsWhoseReplyIsNotJsonHandTheMenuItsFocusBack() throws Exception {
        StandInServer busy = new StandInServer(0);
        // Both endpoints answer with an HTML page instead of JSON.
        busy.on("/vodcatesubs.php", call -> "<html>busy</html>");
        busy.on("/vodcatelist.php", call -> "<html>busy</html>");
        try {
            System.setProperty("israeltv.server", busy.base());
            signIn("dana@example.com");
            for (Class<? extends BaseActivity> grid : List.of(NewVodSubCategoryActivity.class, NewVodSubSubcategoryActivity.class,
                    NewSubSubSubcategoryActivity.class, NewVodSubMovieActivity.class)) {
                BaseActivity screen = launch(grid, new Intent(context(), grid));
                // Focus being handed back is checked as the main menu no longer being focusable in
                // touch mode. assertTrue fails if this has not happened within 5 s.
                assertTrue(Host.until(() -> !screen.mainMenu.isFocusableInTouchMode(), 5000));
            }
        } finally {
            busy.stop();
        }
    }
}
