/*
 * Opens the TV-show VOD screen: when the base activity asks for its fragment, this sets the
 * Leanback no-title theme, adjusts tab focus and the selected VOD tab, and returns a new
 * VodTvShowVideoFragment tagged by its simple class name, without saving history for it.
 */
package israel14.androidradio.v2.vod.tvshow;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.v2.BaseActivity;

public class NewVodTvShowActivity extends BaseActivity {


    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_NoTitle);
        disableFocus(1);
        requestTabFocus(3);
        setSelectedTab(tvVod.getId());
        return new VodTvShowVideoFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return VodTvShowVideoFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
