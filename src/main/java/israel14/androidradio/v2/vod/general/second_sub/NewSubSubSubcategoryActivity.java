/*
 * Supplies the base activity with a new paged VOD grid fragment, tagged by its simple class name,
 * with no history saved for it; creating it also sets a title theme, changes focus and marks the
 * VOD tab selected.
 */
package israel14.androidradio.v2.vod.general.second_sub;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewSubSubSubcategoryActivity extends BaseActivity {
    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public Fragment getCurrentFragment() {
        this.setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        requestTabFocus(3);
        setSelectedTab(tvVod.getId());
        return new NewSubSubSubcategoryFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewSubSubSubcategoryFragment.class.getSimpleName();
    }
}
