package israel14.androidradio.vod;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.standin.VodApi;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import static israel14.androidradio.StandInData.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TvShowTest extends VodTest {

    /** Opens the show of the Series category with that id, as its card in the grid does. */
    private Activity openShow(String showId) {
        // Category 200 is the Series entry of the VOD home. At least three of its cards must
        // arrive before a show card is clicked.
        Activity series = follow(click(openVodHome(), name("categories", "200")));
        awaitCards(series, 3);
        // The show card is found by its category name, and its intent must name the show activity
        // before that activity is built.
        Intent show = click(series, name("categories", showId));
        assertStarted(NewVodTvShowActivity.class, show);
        return follow(show);
    }

    private static RecyclerView seasons(Activity show) {
        return show.findViewById(R.id.Select_season);
    }

    private static List<String> seasonNames(Activity show) {
        List<String> names = new ArrayList<>();
        // getChildCount counts the season views laid out in the RecyclerView, not the adapter's
        // items, so the list holds the seasons that are on screen.
        for (int i = 0; i < seasons(show).getChildCount(); i++) {
            names.add(text(seasons(show).getChildAt(i), R.id.season_name));
        }
        return names;
    }

    private static List<String> episodeTitles(Activity show) {
        // The episode grid's card titles, taken from the screen's cards through the shared titles
        // helper.
        return titles(cards(show).keySet());
    }

    @Test
    public void showPageListsItsSeasonsAndEachSeasonFillsTheEpisodeGrid() {
        signIn("dana@example.com");
        Activity show = openShow("210");
        // The result of this wait is not asserted. If the two seasons or the three episodes never
        // arrive, the assertions below fail and show the actual contents.
        Host.until(() -> seasons(show).getChildCount() == 2 && cards(show).size() == 3, 5000);
        assertEquals(List.of(name("categories", "2101"), name("categories", "2102")), seasonNames(show));
        assertEquals(name("categories", "200") + " > " + name("categories", "210"), text(show, R.id.tv_show_title));
        // The season heads the page; the grid adds the episode it focuses.
        assertTrue(text(show, R.id.tv_show_header).startsWith(name("categories", "2101")));
        assertEquals(List.of(name("episodes", "7001"), name("episodes", "7002"), name("episodes", "7003")), episodeTitles(show));
        // Dana stopped part-way through the second episode.
        assertTrue(card(show, name("episodes", "7002")).watched);
        assertFalse(card(show, name("episodes", "7001")).watched);

        // Clicking the name view of the second season switches the grid to that season's episodes.
        seasons(show).getChildAt(1).findViewById(R.id.season_name).performClick();
        Host.until(() -> cards(show).size() == 2, 5000);
        assertEquals(List.of(name("episodes", "7004"), name("episodes", "7005")), episodeTitles(show));
        assertTrue(text(show, R.id.tv_show_header).startsWith(name("categories", "2102")));
        // The chosen season's name is also held in a static field of the fragment, so it stays set
        // after the screen is gone.
        assertEquals(name("categories", "2102"), VodTvShowVideoFragment.season_name);
    }

    @Test
    public void episodePlaysItsStreamAndContinuesFromWhereTheUserStopped() {
        signIn("dana@example.com");
        Activity show = openShow("210");
        awaitCards(show, 3);
        Intent episode = click(show, name("episodes", "7002"));
        assertStarted(TvShowPlayActivity.class, episode);
        // The episode id is stored in a static field when the card is clicked, before the player
        // activity exists.
        assertEquals("7002", VodTvShowVideoFragment.selecte_epi_id);

        ActivityController<TvShowPlayActivity> player = play(TvShowPlayActivity.class, episode);
        assertEquals(server().media("vod.mp4") + "?vodid=7002", video(player.get()).getVideoPath());
        assertTrue(server().requests.contains("/loadvod.php"));
        assertEquals(name("categories", "210") + " | " + name("categories", "2101"), text(player.get(), R.id.vod_player_heading));
        assertEquals(name("episodes", "7002"), text(player.get(), R.id.vod_player_title));

        int saved = VodApi.savedPosition("1001", "7002");
        continueFromOffer(player.get(), 46 * 60, saved);
        // Only pause and stop run and the service is never executed, so the check is on the intent
        // alone. Its position equals the saved value, so continuing without seeking saves the same
        // place. The -1 default marks a missing extra.
        player.pause().stop();
        Intent save = continueService();
        assertEquals("7002", save.getStringExtra("vodid"));
        assertEquals(saved, save.getIntExtra("position", -1));
    }

    @Test
    public void episodeFromTheHomeRowOffersToContinueWhereTheUserStopped() {
        String sid = signIn("shira@example.com");
        standIn("POST", "user/position/vod/7005?sid=" + sid, "position=900");
        HomeActivity home = openVodHome();
        // Row 1 of the VOD home holds the new episodes.
        select(home, 1);
        ActivityController<TvShowPlayActivity> player = play(TvShowPlayActivity.class, click(home, name("episodes", "7005")));
        continueFromOffer(player.get(), 46 * 60, 900);
    }

    @Test
    public void showWithoutSeasonsShowsNoEpisodeGrid() {
        signIn("dana@example.com");
        Activity show = openShow("230");
        // No season or card ever arrives for this show, so there is no condition to wait for and a
        // fixed 1.5 s settle is used instead.
        Host.settle(1500);
        assertEquals(0, seasons(show).getAdapter().getItemCount());
        assertTrue(cards(show).isEmpty());
        View grid = show.findViewById(R.id.tv_show_episodes);
        // The grid's first child is hidden rather than shown empty.
        assertEquals(View.GONE, ((android.view.ViewGroup) grid).getChildAt(0).getVisibility());
        assertEquals(name("categories", "200") + " > " + name("categories", "230"), text(show, R.id.tv_show_title));
    }
}
