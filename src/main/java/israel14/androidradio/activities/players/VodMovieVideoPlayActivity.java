package israel14.androidradio.activities.players;

import android.os.Bundle;

import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;

/**
 * Movie player for the movie the callers leave in the static fields.
 */
public class VodMovieVideoPlayActivity extends VodPlayerActivity {

    public static boolean flag_delete;
    public static String isinfav;
    public static String movie_play_cat;
    public static String vodid;

    /**
     * The movie in the play list, or null when the list does not hold it.
     */
    private SetgetMovies movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VodSubcategoryMoviesFragment.vodMovieVideoPlayList != null) {
            for (SetgetMovies item : VodSubcategoryMoviesFragment.vodMovieVideoPlayList) {
                if (item.getMovies_id().equals(vodid)) {
                    movie = item;
                }
            }
        }
        if (movie != null) {
            setTitles(movie_play_cat, movie.getMovies_name(this));
        } else {
            setTitles("", movie_play_cat);
        }
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.General.loadVod2(this, sid, vodid, response -> play(response, movie == null ? 0 : movie.seenPos()));
    }

    /**
     * The movie's position is kept through ContinueService.
     */
    @Override
    void savePosition(int position) {
        ContinueService.save(this, vodid, position);
        if (movie != null) {
            movie.seenPos(position);
        }
    }
}
