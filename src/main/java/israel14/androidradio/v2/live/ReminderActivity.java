/*
 * Hosts the reminder list with the same tab setup as the live guide screen, and does not save its
 * first fragment to history.
 */
package israel14.androidradio.v2.live;

import androidx.fragment.app.Fragment;

import israel14.androidradio.v2.BaseActivity;

public class ReminderActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        liveFirstTime = true;
        requestTabFocus(5);
        setSelectedTab(tvLiveTv.getId());
        // The tab state is set before the fragment is built.
        return new ReminderFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return ReminderFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
