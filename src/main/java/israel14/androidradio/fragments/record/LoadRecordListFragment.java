package israel14.androidradio.fragments.record;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import israel14.androidradio.models.SetgetLoadScheduleRecord;

/**
 * A channel's list of recordings; its list is also the play list of RecordsPlayActivity.
 */
public class LoadRecordListFragment extends Fragment {

    public static ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList;

    public LoadRecordListFragment() {
    }

    /**
     * Keys forwarded by LoadRecordListActivity: D-pad down and Back.
     */
    public void OnKeydown(int keyCode) {
    }
}
