/*
 * Hosts NewVodSubCatFragment; building it sets the Leanback custom title theme, calls
 * disableFocus(1), selects the tvVod tab and requests focus for tab 3, and this first fragment is
 * kept out of history.
 */
package israel14.androidradio.v2.vod.general;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubCategoryActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        setSelectedTab(tvVod.getId());
        requestTabFocus(3);
        return new NewVodSubCatFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewVodSubCatFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
