package israel14.androidradio.activities.players;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Movie player for the movie the callers leave in the static fields.
 */
public class VodMovieVideoPlayActivity extends AppCompatActivity {

    public static boolean flag_delete;
    public static String isinfav;
    public static String movie_play_cat;
    public static String vodid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
