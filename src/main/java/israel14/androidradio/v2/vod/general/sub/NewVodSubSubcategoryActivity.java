/*
 * Hosts NewSubSubcategoryFragment in the BaseActivity shell: before returning the fragment it sets
 * the theme, focus and the VOD tab. SUB_CAT_NAME is the title the fragment falls back to when no
 * "cat" extra arrives.
 */
package israel14.androidradio.v2.vod.general.sub;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubSubcategoryActivity extends BaseActivity {
    public static String SUB_CAT_NAME = "";

    public NewVodSubSubcategoryActivity() {}

    @Override
    public String getCurrentFragmentTag() {
        return NewSubSubcategoryFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }


    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        requestTabFocus(3);
        setSelectedTab(tvVod.getId());
        return new NewSubSubcategoryFragment();
    }
}
