package israel14.androidradio.fragments.vod;

import androidx.fragment.app.Fragment;

/**
 * TV-show screen (seasons and episodes); the selecte_epi_* fields hand the chosen episode to TvShowPlayActivity.
 */
public class VodTvShowVideoFragment extends Fragment {

    public static String selecte_epi_id, selecte_epiyear, selecte_epi_genre, selecte_epi_vodlist, selecte_epi_name,
            selecte_epi_description, selecte_epi_created, selecte_epi_updated, selecte_epi_views, selecte_epi_length,
            selecte_epi_stars, selecte_epi_showpic, selecte_epi_year;
    public static String season_name;
    public static boolean flag;

    public VodTvShowVideoFragment() {
    }
}
