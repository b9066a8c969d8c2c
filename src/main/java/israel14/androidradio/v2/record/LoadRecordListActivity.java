/*
 * Puts the recordings list on screen inside the shared tabbed activity. The recordings tab is
 * marked selected and focused when the fragment is created. Down and Back key presses are passed
 * to that fragment before the default handling runs.
 */
package israel14.androidradio.v2.record;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.v2.BaseActivity;

public class LoadRecordListActivity extends BaseActivity {

    /**
     * Set only in getCurrentFragment, so it stays null until then; onKeyDown checks for that.
     */
    private LoadRecordListFragment fragment;

    @Override
    public Fragment getCurrentFragment() {

        setTheme(R.style.Leanback_CustomTitle);

        requestTabFocus(4);
        setSelectedTab(tvRecord.getId());
        fragment = new LoadRecordListFragment();

        return fragment;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public String getCurrentFragmentTag() {
        return LoadRecordListFragment.class.getSimpleName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first, but super.onKeyDown still runs afterwards whether or
        // not the fragment handled it.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (fragment != null) {
                fragment.OnKeydown(keyCode);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
