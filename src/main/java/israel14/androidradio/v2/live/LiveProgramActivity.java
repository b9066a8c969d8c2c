/*
 * Hosts the live channel guide screen: each time its fragment is requested it sets liveFirstTime,
 * requests tab focus, marks the live TV tab selected, then builds the guide fragment.
 */
package israel14.androidradio.v2.live;

import androidx.fragment.app.Fragment;

import israel14.androidradio.fragments.LiveChannelGuideFragment;
import israel14.androidradio.v2.BaseActivity;

public class LiveProgramActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        liveFirstTime = true;
        requestTabFocus(5);
        setSelectedTab(tvLiveTv.getId());
        return new LiveChannelGuideFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return LiveChannelGuideFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        // The first fragment is not saved to history.
        return false;
    }
}
