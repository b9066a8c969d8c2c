package israel14.androidradio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import israel14.androidradio.R;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.fragments.SpeedTestFragment;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.v2.vod.NewVodMainPageFragment;

/**
 * Main screen: shows the section named by the "click" extra that the menu tabs send.
 */
public class HomeActivity extends BaseActivity {

    public static final int VodSearchEpisodes = 1;
    public static final int AllchannelRecyclerview = 2;

    public static boolean isFavoritesFragment;
    public static boolean isLiveChannels;
    public static boolean isForceDead;

    private final SparseIntArray selectedPositions = new SparseIntArray();
    private int availableAdapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated from saved state: the system killed this screen while another one (a player)
        // was in front. Set before super.onCreate, which restores the fragments that read it.
        isForceDead = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        // Signed in from here on: load the user's reminders and announce them when due.
        startService(new Intent(this, ReminderService.class));
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    /**
     * A fragment pushed over a list blocks the list's focus; when it is popped, the list on top
     * gets its focus back.
     */
    private void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = manager.findFragmentById(R.id.fram_container);
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SearchFragment) {
                if (fragment == top) {
                    ((SearchFragment) fragment).onFragmentTopFromBackState();
                } else {
                    ((SearchFragment) fragment).onFragmentBackState();
                }
            } else if (fragment instanceof AllChannelsFragment) {
                if (fragment == top) {
                    ((AllChannelsFragment) fragment).onFragmentTopFromBackState();
                } else {
                    ((AllChannelsFragment) fragment).onFragmentBackState();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragments only look at the key; the activity still handles it (Back pops or closes).
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram_container);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).OnKeyDown(keyCode);
        } else if (fragment instanceof SpeedTestFragment) {
            ((SpeedTestFragment) fragment).OnKeyDown();
        } else if (fragment instanceof AllChannelsFragment) {
            ((AllChannelsFragment) fragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram_container);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).onKeyUp(keyCode, event);
        } else if (fragment instanceof AllChannelsFragment) {
            ((AllChannelsFragment) fragment).onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The section to open; "" when started with no extra (after start-up or login).
     */
    private String getClick() {
        String click = getIntent().getStringExtra("click");
        return click == null ? "" : click;
    }

    @Override
    public Fragment getCurrentFragment() {
        switch (getClick()) {
            case "layout_profile":
                requestTabFocus(1);
                setSelectedTab(tvProfile.getId());
                return new MyProfileFragment();
            case "layout_search":
                requestTabFocus(2);
                setSelectedTab(tvSearch.getId());
                return new SearchFragment();
            case "layout_VOD":
                requestTabFocus(3);
                setSelectedTab(tvVod.getId());
                return new NewVodMainPageFragment();
            case "layout_Record":
                requestTabFocus(4);
                setSelectedTab(tvRecord.getId());
                return new NewRecordFragment();
            case "layout_All_live_channel":
                liveFirstTime = true;
                requestTabFocus(5);
                setSelectedTab(tvLiveTv.getId());
                return new NewLiveFragment();
            default:
                // "layout_Favorites", or no extra: BaseActivity focuses the favourites tab first.
                requestTabFocus(6);
                setSelectedTab(tvFav.getId());
                return new NewFavoriteFragment();
        }
    }

    @Override
    public String getCurrentFragmentTag() {
        // Each tag must name the class that getCurrentFragment returns for the same extra.
        switch (getClick()) {
            case "layout_profile":
                return MyProfileFragment.class.getSimpleName();
            case "layout_search":
                return SearchFragment.class.getSimpleName();
            case "layout_VOD":
                return NewVodMainPageFragment.class.getSimpleName();
            case "layout_Record":
                return NewRecordFragment.class.getSimpleName();
            case "layout_All_live_channel":
                return NewLiveFragment.class.getSimpleName();
            default:
                return NewFavoriteFragment.class.getSimpleName();
        }
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    public void setSelectedPosition(int listId, int position) {
        selectedPositions.put(listId, position);
    }

    public void setAvailableAdapterId(int adapterId) {
        availableAdapterId = adapterId;
    }
}
