package israel14.androidradio.activities.players;

import android.os.Bundle;

import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;

/**
 * Episode player for the episode left in VodTvShowVideoFragment.selecte_epi_*, offering to continue
 * from selecte_epi_position.
 */
public class TvShowPlayActivity extends VodPlayerActivity {

    public static boolean flag_delete;

    /**
     * The episode in the season list of the TV-show screen, whose position a save updates, or null
     * when that list does not hold it.
     */
    private SetgetVodTvShowVideoPlay episode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (SetgetVodTvShowVideoPlay item : VodTvShowVideoFragment.episodes) {
            if (item.getTvshow_id().equals(VodTvShowVideoFragment.selecte_epi_id)) {
                episode = item;
            }
        }
        setTitles(VodSubcategoryFragment.vod_subcategory_name + " | " + VodTvShowVideoFragment.season_name,
                VodTvShowVideoFragment.selecte_epi_name);
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.General.loadVod(this, sid, VodTvShowVideoFragment.selecte_epi_id, Constant.getDeviceUUID(this),
                response -> play(response, VodTvShowVideoFragment.selecte_epi_position));
    }

    /**
     * The episode's position is kept through ContinueService.
     */
    @Override
    void savePosition(int position) {
        ContinueService.save(this, VodTvShowVideoFragment.selecte_epi_id, position);
        if (episode != null) {
            episode.seenPos(position);
        }
    }
}
