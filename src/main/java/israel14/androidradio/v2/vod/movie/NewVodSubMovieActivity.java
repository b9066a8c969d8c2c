/*
 * Hosts NewVodSubMovFragment. While supplying a new instance it applies the custom-title Leanback
 * theme and selects and focuses the VOD tab. The fragment is tagged by its class name, and no
 * history is saved for it.
 */
package israel14.androidradio.v2.vod.movie;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubMovieActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        setSelectedTab(tvVod.getId());
        requestTabFocus(3);
        return new NewVodSubMovFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewVodSubMovFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

}
