package israel14.androidradio.fragments.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.adapters.LoadRecordListAdapter;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.LiveChannelGuideFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.ImageCacheUtil;

/**
 * A channel's list of recordings: for the channel chosen on the Records tab
 * (AllChannelsFragment.channel_id, channel_name, channel_icon), its days and the recorded (ended)
 * programmes of the chosen day, newest first; its list is also the play list of
 * RecordsPlayActivity.
 */
public class LoadRecordListFragment extends Fragment {

    public static ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList;

    private LinearLayout daysLayout;
    private ListView recordsList;
    private TextView emptyView;
    private SettingManager settings;
    private final ArrayList<SetgetLoadScheduleRecord> records = new ArrayList<>();
    private LoadRecordListAdapter adapter;
    private AsyncTask<String, Void, String> scheduleTask;

    public LoadRecordListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_record_list, container, false);
        settings = new SettingManager(getActivity());
        ((TextView) view.findViewById(R.id.record_channel_name)).setText(AllChannelsFragment.channel_name);
        ImageCacheUtil.with(getActivity()).load(AllChannelsFragment.channel_icon).into(view.findViewById(R.id.record_channel_logo));
        daysLayout = view.findViewById(R.id.record_days);
        recordsList = view.findViewById(R.id.record_list);
        emptyView = view.findViewById(R.id.record_empty);
        adapter = new LoadRecordListAdapter(getActivity(), R.layout.child_load_recordlist, records);
        recordsList.setAdapter(adapter);
        recordsList.setEmptyView(emptyView);
        recordsList.setOnItemClickListener((parent, item, position, id) -> play(getActivity(), records.get(position)));
        recordsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                highlight();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                highlight();
            }
        });
        // The adapter dims every row it binds, so the selected row is lit again after each layout.
        recordsList.getViewTreeObserver().addOnGlobalLayoutListener(this::highlight);
        loadDays();
        return view;
    }

    /** The channel's days (weekday.php), as the programme guide lays them out; today is chosen first. */
    private void loadDays() {
        ServerApi.General.weekday(getActivity(), AllChannelsFragment.channel_id, result -> {
            if (!isAdded()) return;
            emptyView.setText(R.string.record_nothing_recorded);
            try {
                View chosen = LiveChannelGuideFragment.addDays(getActivity(), daysLayout, result, this::selectDay);
                if (chosen != null)
                    selectDay(chosen);
            } catch (JSONException e) {
                e.printStackTrace();
                emptyView.setText(R.string.no_info);
            }
        });
    }

    /**
     * Marks the day and loads its schedule (schbydate.php: {"results": [programme, ...]}), of
     * which the programmes that have ended are the recordings; a day chosen before that is
     * still loading is cancelled.
     */
    private void selectDay(View dayView) {
        scheduleTask = LiveChannelGuideFragment.loadDay(getActivity(), daysLayout, dayView, scheduleTask, AllChannelsFragment.channel_id, result -> {
            if (!isAdded()) return;
            records.clear();
            try {
                JSONArray rows = new JSONObject(result).getJSONArray("results");
                long now = System.currentTimeMillis() / 1000;
                for (int i = rows.length() - 1; i >= 0; i--) {
                    JSONObject programme = rows.getJSONObject(i);
                    if (programme.optLong("rdatetime") + programme.optLong("lengthtime") * 60 <= now)
                        records.add(record(programme, settings.isHeb()));
                }
                emptyView.setText(R.string.record_nothing_recorded);
            } catch (JSONException e) {
                e.printStackTrace();
                emptyView.setText(R.string.no_info);
            }
            LoadScheduleRecordsList = new ArrayList<>(records);
            adapter.notifyDataSetChanged();
            if (!records.isEmpty())
                recordsList.setSelection(0);
        });
    }

    /**
     * A programme of schbydate.php as a recording; its genre in the app's language (heb: Hebrew).
     */
    public static SetgetLoadScheduleRecord record(JSONObject programme, boolean heb) {
        SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
        record.setRdatetime(programme.optString("rdatetime"));
        record.setShowpic(programme.optString("showpic"));
        record.setStar(programme.optString("star", "0"));
        String egenre = programme.optString("egenre");
        record.setGenre(heb || egenre.isEmpty() ? programme.optString("genre") : egenre);
        record.setChannel(programme.optString("channel"));
        record.setDescription(programme.optString("description"));
        record.setLengthtime(programme.optString("lengthtime"));
        record.setName(programme.optString("name"));
        record.setEname(programme.optString("ename"));
        record.setTime(programme.optString("time"));
        record.setWday(programme.optString("wday"));
        record.setIsradio(programme.optString("isradio"));
        record.setLogo(programme.optString("logo"));
        record.setRdate(programme.optString("rdate"));
        record.setYear(programme.optString("year"));
        return record;
    }

    /** The selected row is lit, with its play mark; the others stay dimmed. */
    private void highlight() {
        int selected = recordsList.getSelectedItemPosition();
        for (int i = 0; i < recordsList.getChildCount(); i++) {
            View row = recordsList.getChildAt(i);
            boolean lit = recordsList.getFirstVisiblePosition() + i == selected;
            row.setAlpha(lit ? 1f : 0.5f);
            row.findViewById(R.id.play_button_child_load_recordlist).setVisibility(lit ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.text_play_child_load_recordlist).setVisibility(lit ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Plays the recording; the day's recordings, in LoadScheduleRecordsList, are the play list. */
    public static void play(Context context, SetgetLoadScheduleRecord record) {
        RecordsPlayActivity.flag_delete = true;
        RecordsPlayActivity.rdatetime = record.getRdatetime();
        RecordsPlayActivity.show_pic = record.getShowpic();
        RecordsPlayActivity.rating_record = record.getStar();
        RecordsPlayActivity.isSearch = false;
        context.startActivity(new Intent(context, RecordsPlayActivity.class));
    }

    /**
     * Keys forwarded by LoadRecordListActivity: D-pad down takes focus from the menu or the days
     * to the selected recording; Back (the activity then closes) cancels a day still loading.
     */
    public void OnKeydown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!recordsList.hasFocus() && !records.isEmpty()) {
                recordsList.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scheduleTask != null)
                scheduleTask.cancel(true);
        }
    }
}
