package israel14.androidradio.fragments;

import androidx.fragment.app.Fragment;

/**
 * Programme guide (EPG) of the live channels.
 */
public class LiveChannelGuideFragment extends Fragment {

    public LiveChannelGuideFragment() {
    }
}
