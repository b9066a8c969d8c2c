/*
 * Drives HomeActivity's favourites tab under Robolectric against a local server. It checks that
 * NewFavoriteFragment builds four rows of cards from the signed-in account's favourites, and that
 * clicking a card starts the matching player or show screen with the right extras. It also checks
 * that edit mode removes clicked cards from both the rows and the server's lists. The helpers
 * build on each other: opened waits for rows and drawn cards, view selects a row and fetches a
 * card's view, click and open act on that view, and onServer reads the server's lists back. Some
 * tests point the israeltv.server system property at an unreachable address or a private server,
 * then check that failures keep rows and cards and show no success toast.
 */
package israel14.androidradio.favorite;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import israel14.androidradio.AppTest;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.FavoritesFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.favorite.MoviePresenter;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import static israel14.androidradio.StandInData.account;
import static israel14.androidradio.StandInData.channel;
import static israel14.androidradio.StandInData.item;
import static israel14.androidradio.StandInData.name;
import static israel14.androidradio.StandInData.running;
import static israel14.androidradio.StandInData.timeRange;
import static israel14.androidradio.StandInData.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The favourites tab, its four rows, opening a favourite, and removing favourites in edit mode. */
public class FavoriteTest extends AppTest {

    /**
     * The flag is a static field, so without this reset a value left by an earlier test in the
     * same JVM would carry into the next one.
     */
    @Before
    public void freshEditFlag() {
        // A new app process starts out of edit mode.
        FavoritesFragment.is_editfav = false;
    }

    /**
     * Returns the controller rather than the activity so a test can also drive the lifecycle, as
     * rowsList... does with pause, stop and destroy.
     */
    private ActivityController<HomeActivity> favouritesTab() {
        return menuTab("layout_Favorites");
    }

    /**
     * The fragment is looked up by tag on every call instead of being cached, so each
     * HomeActivity, including one opened again, yields its own instance.
     */
    private static NewFavoriteFragment screen(HomeActivity home) {
        return (NewFavoriteFragment) home.getSupportFragmentManager().findFragmentByTag("NewFavoriteFragment");
    }

    /** Opens the favourites tab and waits for its rows and their cards. */
    private HomeActivity opened() {
        HomeActivity home = favouritesTab().get();
        // Waiting for four rows alone would not show that any card view exists yet. The test fails
        // if either condition is still unmet after 8000 ms.
        assertTrue(Host.until(() -> screen(home).getAdapter().size() == 4 && !cards(home).isEmpty(), 8000));
        // A further 300 ms lets work queued after the first cards appear run before the test acts.
        Host.settle(300);
        return home;
    }

    private static List<Card> row(HomeActivity home, int index) {
        // The cast relies on every adapter item being a ListRow. Indexes 0 to 3 are TV channels,
        // shows, movies and radio, the order that rowsList... asserts.
        return rowCards((ListRow) screen(home).getAdapter().get(index));
    }

    /** Moves the selection to the card's row, as the remote's arrows do, and returns the card's view. */
    private static View view(HomeActivity home, int rowIndex, Card card) {
        // If the card's view is still missing after 2000 ms, the wait's false result is ignored
        // and null is returned, so a caller's performClick fails with a NullPointerException.
        screen(home).setSelectedPosition(rowIndex);
        Host.until(() -> cards(home).containsKey(card), 2000);
        return cards(home).get(card);
    }

    private void click(HomeActivity home, int rowIndex, Card card) {
        view(home, rowIndex, card).performClick();
    }

    /** Clicks the card and returns what the app started, checked to be the screen of that type. */
    private Intent open(HomeActivity home, int rowIndex, Card card, Class<?> type) {
        click(home, rowIndex, card);
        // Allows up to 3000 ms for the click to start an activity; assertStarted then fails if the
        // intent targets a different class.
        Intent intent = awaitStarted(3000);
        assertStarted(type, intent);
        return intent;
    }

    private static TextView editButton(HomeActivity home) {
        // The same TextView enters and leaves edit mode, and its label switches between the edit
        // and close_edit strings.
        return home.findViewById(R.id.edit_favorites);
    }

    /** The user's favourites as the stand-in lists them now: "live", "vod", "tvshow" to item ids. */
    private static Map<String, List<String>> onServer(String sid) {
        // Queries the server directly with the session id, not through the app, so the result
        // reflects what the server stored rather than what the screen shows.
        JsonObject results = standIn("GET", "myfav.php?stfor=99&act=0&sid=" + sid, null).getAsJsonObject("results");
        // LinkedHashMap keeps the live, vod, tvshow order. Map equality compares contents only, so
        // it still equals the Map.of in editMode....
        Map<String, List<String>> lists = new LinkedHashMap<>();
        // Each pair names a results array and the nested object that holds an entry's id: a live
        // entry's id sits at channel.id, a tvshow entry's at category.id.
        String[][] paths = {{"live", "channel"}, {"vod", "show"}, {"tvshow", "category"}};
        for (String[] path : paths) {
            List<String> ids = new ArrayList<>();
            for (JsonElement item : results.getAsJsonArray(path[0])) ids.add(item.getAsJsonObject().getAsJsonObject(path[1]).get("id").getAsString());
            lists.put(path[0], ids);
        }
        return lists;
    }

    @Test
    public void rowsListTheUsersFavouriteChannelsShowsMoviesAndRadio() {
        signIn("dana@example.com");
        ActivityController<HomeActivity> tab = favouritesTab();
        HomeActivity home = tab.get();
        // This is the same wait opened uses, but the controller is kept so the tab can be
        // destroyed at the end.
        assertTrue(Host.until(() -> screen(home).getAdapter().size() == 4 && !cards(home).isEmpty(), 8000));

        assertEquals(List.of(home.getString(R.string.tv_channels), home.getString(R.string.program_series),
                home.getString(R.string.movie), home.getString(R.string.radio)), rowTitles(screen(home).getAdapter()));

        // TV channels: the running programme (with its year) and its time range.
        List<Card> live = row(home, 0);
        // Channels 12 and 25 are handled in turn. Each one's running programme title is collected
        // and its time range is checked against the card at the same position. liveTitles.size() -
        // 1 gives that position: 0 for channel 12, then 1 for channel 25.
        List<String> liveTitles = new ArrayList<>();
        for (String id : new String[]{"12", "25"}) {
            JsonObject programme = running(id);
            liveTitles.add(title(programme, "name"));
            assertEquals(timeRange(programme), live.get(liveTitles.size() - 1).getDescription());
        }
        assertEquals(liveTitles, titles(live));
        // Channel icons are expected at the server's media address for that file.
        assertEquals(server().media("keshet12.png"), live.get(0).getLocalImageResource());

        List<Card> shows = row(home, 1);
        assertEquals(List.of(name("categories", "210"), name("categories", "1423")), titles(shows));
        // Show pictures are expected over https on the server's host, with its port replaced by
        // closedPort. replaceFirst strips only a trailing colon and digits, so host:P becomes
        // host:closedPort.
        String pictures = "https://" + server().hostPort().replaceFirst(":\\d+$", ":" + server().closedPort);
        assertEquals(pictures + "/media/vod_red.png", shows.get(0).getLocalImageResource());

        // Movies: the year, and the eye on the one Dana has started.
        List<Card> movies = row(home, 2);
        assertEquals(List.of(name("movies", "5006"), name("movies", "5002")), titles(movies));
        // A movie card's description is its year; watched marks the second movie, 5002, and not
        // the first.
        assertEquals("2020", movies.get(0).getDescription());
        assertFalse(movies.get(0).watched);
        assertTrue(movies.get(1).watched);

        List<Card> radio = row(home, 3);
        assertEquals(List.of(server().media("kan88.png"), server().media("glglz.png")),
                List.of(radio.get(0).getLocalImageResource(), radio.get(1).getLocalImageResource()));
        // Radio cards carry their own card type even though they open the same player as channels.
        assertEquals(Card.Type.FAVORITE_RADIO, radio.get(0).getType());

        // The cards are drawn: the channel cards show their programme.
        String shownTitle = text(view(home, 0, live.get(1)), R.id.title_text);
        // Reads the text from the bound card view, proving the presenter drew the running
        // programme and not only the model.
        assertEquals(liveTitles.get(1), shownTitle);

        // HomeActivity.isFavoritesFragment is static; it is set while this tab is shown and
        // cleared once the activity goes through pause, stop and destroy.
        assertTrue(HomeActivity.isFavoritesFragment);
        tab.pause().stop().destroy();
        assertFalse(HomeActivity.isFavoritesFragment);
    }

    @Test
    public void channelAndRadioCardsOpenTheLivePlayerOnThem() {
        signIn("dana@example.com");
        HomeActivity home = opened();

        // The second channel card is channel 25. Its intent carries the id, the channel's chid as
        // MAIN_CH_ID and its icon, and the click also sets the static
        // AllChannelsFragment.channel_id.
        Intent intent = open(home, 0, row(home, 0).get(1), LiveChannelsPlayActivity.class);
        assertEquals("25", intent.getStringExtra("CHANNEL_ID"));
        assertEquals(channel("25").get("chid").getAsString(), intent.getStringExtra("MAIN_CH_ID"));
        assertEquals(server().media("sport5.png"), intent.getStringExtra("CH_ICON"));
        assertEquals("25", AllChannelsFragment.channel_id);

        // Radio cards open the same live player; the second radio card is station 91.
        intent = open(home, 3, row(home, 3).get(1), LiveChannelsPlayActivity.class);
        assertEquals("91", intent.getStringExtra("CHANNEL_ID"));
        assertEquals(server().media("glglz.png"), intent.getStringExtra("CH_ICON"));
    }

    @Test
    public void showCardOpensItsPageAndMovieCardPlaysItAmongTheFavouriteMovies() {
        signIn("dana@example.com");
        HomeActivity home = opened();

        Intent intent = open(home, 1, row(home, 1).get(0), NewVodTvShowActivity.class);
        // The started intent is launched by hand, since Robolectric records started activities
        // without creating them.
        NewVodTvShowActivity show = launch(NewVodTvShowActivity.class, intent);
        RecyclerView seasons = show.findViewById(R.id.Select_season);
        // The show has two seasons; the second row is named after category 2102.
        assertTrue(Host.until(() -> seasons.getChildCount() == 2, 5000));
        assertEquals(name("categories", "2102"), text(seasons.getChildAt(1), R.id.season_name));

        intent = open(home, 2, row(home, 2).get(0), VodMovieVideoPlayActivity.class);
        List<String> playList = new ArrayList<>();
        // Opening a movie fills the static play list with the movie row's ids in row order, 5006
        // then 5002.
        for (SetgetMovies movie : VodSubcategoryMoviesFragment.vodMovieVideoPlayList) playList.add(movie.getMovies_id());
        assertEquals(List.of("5006", "5002"), playList);
        // The Hebrew screen shows the Hebrew genre, not the English one.
        assertEquals(item("movies", "5006").get("genre").getAsString(), VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(0).getMovies_genre(home));

        VodMovieVideoPlayActivity player = play(VodMovieVideoPlayActivity.class, intent).get();
        // The player's path is the shared media file with the movie's id appended as vodid.
        assertEquals(server().media("vod.mp4") + "?vodid=5006", video(player).getVideoPath());
        assertEquals(name("categories", "141"), text(player, R.id.vod_player_heading));
    }

    @Test
    public void editModeRemovesClickedFavouritesFromTheirRowsAndTheServer() {
        // The session id is kept so onServer can read Noa's lists as the server stores them.
        String sid = signIn("noa@example.com");
        HomeActivity home = opened();

        editButton(home).performClick();
        assertEquals(home.getString(R.string.close_edit), editButton(home).getText().toString());
        // The pause lets every card rebind and show its delete image before visibility is checked.
        Host.settle(300);
        for (View card : cards(home).values()) assertEquals(View.VISIBLE, card.findViewById(R.id.delete_image).getVisibility());

        // The first favourite of each row: channel 11, show 320, movie 5009, radio 91.
        for (int rowIndex = 0; rowIndex < 4; rowIndex++) {
            // Resetting first means the latest toast can only come from this row's click.
            ShadowToast.reset();
            Card first = row(home, rowIndex).get(0);
            click(home, rowIndex, first);
            // The lambda below needs an effectively final copy of the loop variable.
            int index = rowIndex;
            assertTrue(Host.until(() -> !row(home, index).contains(first), 5000));
            assertEquals(home.getString(R.string.successfully_removed_favorites), ShadowToast.getTextOfLatestToast());
            // Each of Noa's rows starts with two favourites, so one is left after each removal.
            assertEquals(1, row(home, rowIndex).size());
        }
        // In edit mode clicks only remove cards; none starts an activity.
        assertNull(nextStarted());
        // Removing radio 91 shortens the live list too, leaving channels 13 and 88.
        assertEquals(Map.of("live", List.of("13", "88"), "vod", List.of("5004"), "tvshow", List.of("220")), onServer(sid));

        editButton(home).performClick();
        assertEquals(home.getString(R.string.edit), editButton(home).getText().toString());
        Host.settle(300);
        for (View card : cards(home).values()) assertEquals(View.GONE, card.findViewById(R.id.delete_image).getVisibility());
        // Out of edit mode, a click on the remaining movie plays it instead of removing it.
        open(home, 2, row(home, 2).get(0), VodMovieVideoPlayActivity.class);

        // Edit mode also ends when the remote moves onto the menu's live tab.
        editButton(home).performClick();
        // Moving focus to the live tab ends edit mode. The show click below therefore opens the
        // show, and the server still lists show 220.
        home.findViewById(R.id.tv_live_tv).requestFocus();
        open(home, 1, row(home, 1).get(0), NewVodTvShowActivity.class);
        assertEquals(List.of("220"), onServer(sid).get("tvshow"));
    }

    @Test
    public void unreachableServerShowsNoRowsAndRemovesNothing() {
        signIn("dana@example.com");
        HomeActivity home = opened();
        editButton(home).performClick();
        Card movie = row(home, 2).get(0);
        View movieView = view(home, 2, movie);

        // Points the app's requests at an address that refuses connections, while the cards
        // already drawn stay on screen.
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        ShadowToast.reset();
        movieView.performClick();
        Host.settle(1500);
        // A failed removal shows no toast at all and leaves the movie in its row.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(row(home, 2).contains(movie));

        // A tab opened while the server is unreachable gets no list and adds no rows.
        HomeActivity again = favouritesTab().get();
        Host.settle(1500);
        assertEquals(0, screen(again).getAdapter().size());
    }

    @Test
    public void aRemovalTheServerRefusesClaimsNoSuccessAndKeepsTheCard() throws Exception {
        StandInServer own = new StandInServer(0); // Noa's favourites here change for this test only
        try {
            System.setProperty("israeltv.server", own.base());
            JsonObject noa = account("noa@example.com");
            String sid = own.signIn(noa);
            // The private server's session is saved in the login details the app reads, as signIn
            // does for the shared server.
            loginDetails().edit().putString("sid", sid).putString("name", noa.get("name").getAsString()).commit();
            HomeActivity home = opened();
            editButton(home).performClick();
            Host.settle(300);
            Card movie = row(home, 2).get(0);
            // Another device removes movie 5009 first, so the server refuses to remove it again.
            new URL(own.base() + "myfav.php?stfor=2&act=11&vodid=5009&sid=" + sid).openStream().close();

            ShadowToast.reset();
            click(home, 2, movie);
            Host.settle(1500);
            // The server's refusal produces no success toast, and the card stays in its row.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(row(home, 2).contains(movie));
        } finally {
            own.stop();
        }
    }

    @Test
    public void aReloadThatGetsNoListShowsTheRowsItHad() {
        signIn("dana@example.com");
        ActivityController<HomeActivity> tab = favouritesTab();
        HomeActivity home = tab.get();
        assertTrue(Host.until(() -> screen(home).getAdapter().size() == 4 && !cards(home).isEmpty(), 8000));

        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        // Pausing and resuming makes the fragment reload its list; that reload fails against the
        // unreachable address.
        tab.pause().resume();
        Host.settle(1500);
        assertEquals(4, screen(home).getAdapter().size());
        // The earlier four rows and the browse dock stay visible instead of being cleared.
        assertEquals(View.VISIBLE, screen(home).getView().findViewById(R.id.browse_container_dock).getVisibility());
    }

    @Test
    public void aMovieCardViewThatShowedAPlaceholderShowsTheNextMovieWithoutItsOverlay() {
        // A view holder is created without a parent and bound twice, as happens when a card view
        // is recycled.
        MoviePresenter presenter = new MoviePresenter(context());
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(null);
        Card placeholder = new Card();
        placeholder.setId(-1);
        // A card whose id is -1 shows the image_title overlay.
        presenter.onBindViewHolder(holder, placeholder);
        assertEquals(View.VISIBLE, holder.view.findViewById(R.id.image_title).getVisibility());

        // Rebinding the same view to a normal card has to hide the overlay again, or the earlier
        // placeholder's overlay would stay on the next movie.
        presenter.onBindViewHolder(holder, new Card());
        assertEquals(View.GONE, holder.view.findViewById(R.id.image_title).getVisibility());
    }
}
