package israel14.androidradio.activities.players;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Episode player for the episode left in VodTvShowVideoFragment.selecte_epi_*.
 */
public class TvShowPlayActivity extends AppCompatActivity {

    public static boolean flag_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
