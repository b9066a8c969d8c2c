package israel14.androidradio.vod;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.standin.VodApi;

import static israel14.androidradio.StandInData.item;
import static israel14.androidradio.StandInData.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MoviePlayerTest extends VodTest {

    /** Leaves the player and lets the service it started save the position; returns the service's intent. */
    private Intent leave(ActivityController<VodMovieVideoPlayActivity> player) {
        // Pausing and then stopping is how leaving the screen reaches the player; a position save
        // is looked for only after both have run.
        player.pause().stop();
        // continueService drains the queue of started services and skips any other service, so a
        // second call for the same player finds nothing.
        Intent save = continueService();
        if (save != null) Robolectric.buildService(ContinueService.class, save).create().startCommand(0, 1);
        return save;
    }

    @Test
    public void movieListPlaysTheChosenMovieFromTheStart() {
        signIn("shira@example.com");
        Activity movies = follow(click(follow(click(openVodHome(), name("categories", "100"))), name("categories", "110")));
        awaitCards(movies, 3);
        assertEquals(item("movies", "5003").get("year").getAsString(), card(movies, name("movies", "5003")).getDescription());

        ActivityController<VodMovieVideoPlayActivity> player = play(VodMovieVideoPlayActivity.class, click(movies, name("movies", "5003")));
        // The stream URL is the shared media file with the movie id appended as the vodid query.
        assertEquals(server().media("vod.mp4") + "?vodid=5003", video(player.get()).getVideoPath());
        assertEquals(name("categories", "110"), text(player.get(), R.id.vod_player_heading));
        assertEquals(name("movies", "5003"), text(player.get(), R.id.vod_player_title));
        // No position is saved for this user, so preparing the stream starts playback at 0 instead
        // of opening an offer.
        prepared(player.get(), 112 * 60);
        assertEquals(ShadowVideoView.START, video(player.get()).getCurrentVideoState());
        assertEquals(0, position(player.get()));
    }

    @Test
    public void offersToContinueFromTheSavedPositionAndSavesWhereTheUserLeft() {
        signIn("dana@example.com");
        int saved = VodApi.savedPosition("1001", "5002");
        HomeActivity home = openVodHome();
        // Row 2 of the VOD home's outer list holds the new movies, and their cards are reached
        // only after that row is selected.
        select(home, 2);
        ActivityController<VodMovieVideoPlayActivity> player = play(VodMovieVideoPlayActivity.class, click(home, name("movies", "5002")));
        continueFromOffer(player.get(), 97 * 60, saved);

        ((VideoView) player.get().findViewById(R.id.vod_video_view)).seekTo((saved + 300) * 1000);
        Intent save = leave(player);
        assertEquals("5002", save.getStringExtra("vodid"));
        // The service writes in the background, so the stored position is polled for up to 5 s
        // rather than read once.
        assertTrue(Host.until(() -> VodApi.savedPosition("1001", "5002") == saved + 300, 5000));
    }

    @Test
    public void startOverPlaysFromTheBeginningAndExitLeavesTheSavedPositionAlone() {
        signIn("dana@example.com");
        HomeActivity home = openVodHome();
        select(home, 2);
        ActivityController<VodMovieVideoPlayActivity> player = play(VodMovieVideoPlayActivity.class, click(home, name("movies", "5002")));
        // A movie with a saved position opens the continue offer dialog when prepared, and its
        // buttons are pressed below.
        prepared(player.get(), 97 * 60);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_from_begin).performClick();
        assertEquals(ShadowVideoView.START, video(player.get()).getCurrentVideoState());
        assertEquals(0, position(player.get()));

        // The same home screen is clicked again, so each round starts a fresh player for the same
        // movie.
        player = play(VodMovieVideoPlayActivity.class, click(home, name("movies", "5002")));
        prepared(player.get(), 97 * 60);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(player.get().isFinishing());
        // Null from leave means no ContinueService was started, so the saved position cannot have
        // changed.
        assertNull(leave(player));

        // Back on the offer, without a choice, leaves the same way.
        player = play(VodMovieVideoPlayActivity.class, click(home, name("movies", "5002")));
        prepared(player.get(), 97 * 60);
        ShadowDialog.getLatestDialog().onBackPressed();
        // The dialog's back handling is posted, so the looper is run briefly before checking that
        // the player is finishing.
        idle(100);
        assertTrue(player.get().isFinishing());
        assertNull(leave(player));
    }

    @Test
    public void anEndedSessionSignsOutAndAnEndedSubscriptionGetsNoStream() {
        signIn("noa@example.com");
        HomeActivity home = openVodHome();
        select(home, 2);
        Intent movie = click(home, name("movies", "5001"));
        // The stored session id is replaced after the card click but before the player is built.
        // Only the player's own stream request uses the refused session.
        loginDetails().edit().putString("sid", "expired").commit();
        ActivityController<VodMovieVideoPlayActivity> player = play(VodMovieVideoPlayActivity.class, movie);
        assertTrue(player.get().isFinishing());
        assertEquals(context().getString(R.string.vod_stream_error), ShadowToast.getTextOfLatestToast());
        // A refused session must send the user to QR sign-in within 3 s.
        assertStarted(LoginQrActivity.class, awaitStarted(3000));
        assertNull(video(player.get()).getVideoPath());

        // A session whose subscription has run out gets no stream, and stays signed in.
        String expired = signIn("rina@example.com");
        // Clearing toasts makes sure the latest toast checked below comes from this second play,
        // not the first.
        ShadowToast.reset();
        player = play(VodMovieVideoPlayActivity.class, movie);
        assertTrue(player.get().isFinishing());
        assertEquals(context().getString(R.string.vod_stream_error), ShadowToast.getTextOfLatestToast());
        assertNull(video(player.get()).getVideoPath());
        // An empty default makes this fail if the session id was removed as well as if it was
        // changed.
        assertEquals(expired, loginDetails().getString("sid", ""));
    }
}
