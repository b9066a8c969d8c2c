/*
 * When the view is created, a channel is picked, and then two server calls are chained:
 * weekday.php fills the day buttons and picks a day, and that day's schbydate.php answer replaces
 * programmes and refreshes the list. The programmes list is shared state: GuideAdapter draws its
 * rows from it, the item click indexes into it, and playRecord builds its play list from it.
 * status turns each programme's start and length into one of three states, and these drive both
 * row styling and what a click does. addDays and loadDay are static, so LoadRecordListFragment
 * reuses the same day strip and schedule request. The fragment keeps the last schedule task, so a
 * newly chosen day cancels the older load. Every server callback returns early once the fragment
 * is no longer added.
 */
package israel14.androidradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.v2.live.ReminderActivity;

/**
 * Programme guide (EPG) of the live channels: for the channel last focused or played
 * (AllChannelsFragment.channel_id, else the first of Constant.ALL_CHANNELS), its days and the
 * programmes of the chosen day. Choosing a programme plays it live while it runs, as a recording
 * once it has ended, and sets a reminder while it is still to come.
 */
public class LiveChannelGuideFragment extends Fragment {

    /**
     * Internal codes returned by status, and compared only within this class.
     */
    private static final int ENDED = 0;
    private static final int RUNNING = 1;
    private static final int TO_COME = 2;

    private LinearLayout daysLayout;
    private ListView programmesList;
    private SettingManager settings;
    private SharedPreferences logindetails;
    private SetgetSubchannels channel;
    /**
     * Final and only cleared and refilled, so the adapter and the click handler always see the
     * same list.
     */
    private final List<JSONObject> programmes = new ArrayList<>();
    private GuideAdapter adapter;
    /**
     * The schedule request in flight or last made; loadDay gets it as previous and cancels it.
     */
    private AsyncTask<String, Void, String> scheduleTask;

    public LiveChannelGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channel_guide, container, false);
        settings = new SettingManager(getActivity());
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        daysLayout = view.findViewById(R.id.guide_days);
        programmesList = view.findViewById(R.id.guide_list);
        adapter = new GuideAdapter();
        programmesList.setAdapter(adapter);
        programmesList.setEmptyView(view.findViewById(R.id.guide_empty));
        // The click position indexes programmes directly; it matches the adapter because getItem
        // reads the same list.
        programmesList.setOnItemClickListener((parent, item, position, id) -> choose(programmes.get(position)));
        view.findViewById(R.id.guide_reminders).setOnClickListener(v -> startActivity(new Intent(getActivity(), ReminderActivity.class)));

        // The loop does not stop at a match, so if several channels share the id, the last one is
        // kept.
        for (SetgetSubchannels subchannels : Constant.ALL_CHANNELS) {
            if (subchannels.getSub_channelsid().equals(AllChannelsFragment.channel_id))
                channel = subchannels;
        }
        // With no match, the first channel is used; if ALL_CHANNELS is empty, channel stays null,
        // no days are loaded, and the name and logo stay unset.
        if (channel == null && !Constant.ALL_CHANNELS.isEmpty())
            channel = Constant.ALL_CHANNELS.get(0);
        if (channel != null) {
            ((TextView) view.findViewById(R.id.guide_channel_name)).setText(channel.getName(getActivity()));
            ImageCacheUtil.with(getActivity()).load(channel.getImage()).into(view.findViewById(R.id.guide_channel_logo));
            loadDays();
        }
        return view;
    }

    /** The channel's days (weekday.php), one button each; today is chosen first. */
    private void loadDays() {
        ServerApi.General.weekday(getActivity(), channel.getSub_channelsid(), result -> {
            // The answer can arrive after the fragment is detached, when getActivity would be
            // null.
            if (!isAdded()) return;
            try {
                View chosen = addDays(getActivity(), daysLayout, result, this::selectDay);
                // chosen is null only when the answer has no days, and then no schedule is loaded.
                if (chosen != null)
                    selectDay(chosen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fills the layout with one button per day of weekday.php's answer ({"results": [{"date":
     * "dd-MM-yyyy", "wday": "0".."6"}]}), tagged with its date; returns the day to choose first:
     * today (in Israel), else the first day, or null when there are none.
     */
    public static View addDays(Context context, LinearLayout daysLayout, String result, View.OnClickListener onDay) throws JSONException {
        JSONArray days = new JSONObject(result).getJSONArray("results");
        // Today's date is compared by plain string equality with each day's "date", so both must
        // come out in the same format.
        String today = Constant.getUnixDate(context, String.valueOf(System.currentTimeMillis() / 1000));
        View chosen = null;
        // Old buttons are removed, so loading again does not add the days twice.
        daysLayout.removeAllViews();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            TextView dayView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_guide_day, daysLayout, false);
            dayView.setText(Constant.dayByGivenDate(context, day.optString("wday")) + " " + day.optString("date"));
            // The date tag is what loadDay later sends as schRequest.date.
            dayView.setTag(day.optString("date"));
            dayView.setOnClickListener(onDay);
            daysLayout.addView(dayView);
            // Day 0 is the fallback, and any later day equal to today replaces it. For days [d0,
            // d1 = today, d2], d1 is chosen; if no day matches, d0 stays.
            if (i == 0 || day.optString("date").equals(today))
                chosen = dayView;
        }
        return chosen;
    }

    /**
     * Marks dayView among the days of daysLayout and loads the channel's schedule for that day
     * (schbydate.php: {"results": [programme, ...]}), after cancelling previous, the load of a
     * day chosen before; returns the new load.
     */
    public static AsyncTask<String, Void, String> loadDay(Context context, LinearLayout daysLayout, View dayView,
                                                          AsyncTask<String, Void, String> previous, String channelId,
                                                          ServerApi.OnFinishedListener<String> listener) {
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            // Only the chosen day is activated; every other button is cleared, so exactly one is
            // marked.
            daysLayout.getChildAt(i).setActivated(daysLayout.getChildAt(i) == dayView);
        }
        if (previous != null)
            previous.cancel(true);
        SchRequest schRequest = new SchRequest();
        // The session id comes from the "logindetails" preferences and is empty if it was never
        // stored.
        schRequest.sid = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        schRequest.cid = channelId;
        schRequest.date = (String) dayView.getTag();
        // The caller keeps this task so that the next selection can cancel it.
        return ServerApi.General.loadSchByDate(context, true, schRequest, listener);
    }

    private void selectDay(View dayView) {
        // The new task replaces scheduleTask, so choosing another day cancels this load.
        scheduleTask = loadDay(getActivity(), daysLayout, dayView, scheduleTask, channel.getSub_channelsid(), result -> {
            if (!isAdded()) return;
            // Cleared before parsing: a bad answer leaves the list empty, or holding only the rows
            // read before the JSON error.
            programmes.clear();
            try {
                JSONArray rows = new JSONObject(result).getJSONArray("results");
                for (int i = 0; i < rows.length(); i++) {
                    programmes.add(rows.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the empty view appears instead of the previous
            // day's rows.
            adapter.notifyDataSetChanged();
            // The programme on the air now, when the day has it, is the one selected.
            for (int i = 0; i < programmes.size(); i++) {
                // There is no break, so if programmes overlap and several are running, the last of
                // them is selected.
                if (status(programmes.get(i)) == RUNNING)
                    programmesList.setSelection(i);
            }
            // Focus moves to the list only when it has a row to focus.
            if (!programmes.isEmpty())
                programmesList.requestFocus();
        });
    }

    /**
     * ENDED, RUNNING or TO_COME by the programme's start (rdatetime, Unix seconds) and length
     * (lengthtime, minutes) and the current time.
     */
    private int status(JSONObject programme) {
        long now = System.currentTimeMillis() / 1000;
        // A missing rdatetime reads as 0, so the programme counts as started long ago and, with
        // any realistic length, as ENDED.
        long start = programme.optLong("rdatetime");
        if (now < start)
            return TO_COME;
        // Start 1000 and length 30 give RUNNING while now is in [1000, 2800) and ENDED from 2800
        // on; the end instant itself already counts as ENDED.
        return now < start + programme.optLong("lengthtime") * 60 ? RUNNING : ENDED;
    }

    private void choose(JSONObject programme) {
        switch (status(programme)) {
            case RUNNING:
                // Storing the id makes onCreateView reopen the guide on this channel, since it
                // looks the channel up by this field.
                AllChannelsFragment.channel_id = channel.getSub_channelsid();
                Intent intent = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                intent.putExtra("CHANNEL_ID", channel.getSub_channelsid());
                intent.putExtra("MAIN_CH_ID", channel.getChid());
                intent.putExtra("CH_ICON", channel.getImage());
                startActivity(intent);
                break;
            case ENDED:
                playRecord(programme);
                break;
            default:
                addReminder(programme);
        }
    }

    /**
     * Plays an ended programme as a recording; the play list is the day's ended programmes,
     * newest first.
     */
    private void playRecord(JSONObject programme) {
        // A fresh static play list replaces the one left by any earlier screen.
        LoadRecordListFragment.LoadScheduleRecordsList = new ArrayList<>();
        // Status is computed again per row at click time, so a programme that ended after the list
        // loaded is included. Walking from the last row reverses the server order.
        for (int i = programmes.size() - 1; i >= 0; i--) {
            if (status(programmes.get(i)) == ENDED)
                LoadRecordListFragment.LoadScheduleRecordsList.add(LoadRecordListFragment.record(programmes.get(i), settings.isHeb()));
        }
        AllChannelsFragment.channel_id = channel.getSub_channelsid();
        AllChannelsFragment.channel_name = channel.getName(getActivity());
        // The clicked programme plays, even though it need not be first in the play list.
        LoadRecordListFragment.play(getActivity(), LoadRecordListFragment.record(programme, settings.isHeb()));
    }

    /**
     * POST user/reminders; an answer with "result" means it was set, and the reminder service
     * then loads the reminders again.
     */
    private void addReminder(JSONObject programme) {
        // The name is read before the request, so the toast shows the programme that was clicked.
        String name = name(programme);
        ServerApi.Reminder.addReminder(getActivity(), logindetails.getString("sid", ""), channel.getSub_channelsid(),
                programme.optString("rdatetime"), result -> {
                    if (!isAdded()) return;
                    boolean added;
                    try {
                        // Any JSON object holding a "result" key counts as success, whatever its
                        // value; an answer that does not parse counts as failure.
                        added = new JSONObject(result).has("result");
                    } catch (JSONException e) {
                        added = false;
                    }
                    if (added) {
                        UiUtils.showToast(getActivity(), getString(R.string.reminder_added, name));
                        getActivity().startService(new Intent(getActivity(), ReminderService.class));
                    } else {
                        UiUtils.showToast(getActivity(), R.string.reminder_not_added);
                    }
                });
    }

    private String name(JSONObject programme) {
        String ename = programme.optString("ename");
        // The "name" field is used when isHeb is set or there is no "ename"; otherwise "ename" is
        // used.
        return settings.isHeb() || ename.isEmpty() ? programme.optString("name") : ename;
    }

    private String genre(JSONObject programme) {
        String egenre = programme.optString("egenre");
        // Same choice for genre: "genre" when isHeb is set or "egenre" is empty, else "egenre".
        return settings.isHeb() || egenre.isEmpty() ? programme.optString("genre") : egenre;
    }

    /**
     * Rows of item_listview_guidepage_guide: picture, name (year), description, genre and
     * "start - end"; the running programme is lit, ended ones are dimmed, and the clock marks
     * those a reminder can be set for.
     */
    class GuideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return programmes.size();
        }

        @Override
        public Object getItem(int i) {
            return programmes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are list positions, so they change whenever the day is reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused as they are; every field below is set again, so no content
            // from an old row is left.
            if (view == null)
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_guidepage_guide, viewGroup, false);
            JSONObject programme = programmes.get(i);
            String year = programme.optString("year");
            ((TextView) view.findViewById(R.id.show_name)).setText(year.isEmpty() ? name(programme) : name(programme) + " (" + year + ")");
            ((TextView) view.findViewById(R.id.show_description)).setText(programme.optString("description"));
            ((TextView) view.findViewById(R.id.channel_name)).setText(genre(programme));
            String time = programme.optString("time");
            try {
                // The end time comes from the start text plus lengthtime minutes. If lengthtime
                // does not parse, the NumberFormatException is caught and only the start time is
                // shown.
                time = time + " - " + Constant.getTimeByAdding(Constant.parseInt(programme.optString("lengthtime")), time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.guidepage_guidelist_item_text_guide_time)).setText(time);
            ImageCacheUtil.with(getActivity()).load(programme.optString("showpic")).placeholder(R.drawable.tv_show_placeholder)
                    .into(view.findViewById(R.id.rounded_image));

            int status = status(programme);
            // INVISIBLE keeps the clock's space, so rows keep one layout whether or not a reminder
            // can be set.
            view.findViewById(R.id.clock_icon).setVisibility(status == TO_COME ? View.VISIBLE : View.INVISIBLE);
            // Only the running programme gets the lighter background; ended and upcoming ones get
            // the darkest.
            view.findViewById(R.id.guidepage_guidelist_item_layout_frame_container).setBackgroundColor(ContextCompat.getColor(getActivity(),
                    status == RUNNING ? R.color.lb_basic_card_info_bg_color : R.color.lb_basic_card_info_bg_color_darkest));
            // Ended rows are drawn at 60% opacity; running and upcoming ones are fully opaque.
            view.setAlpha(status == ENDED ? 0.6f : 1f);
            return view;
        }
    }
}
