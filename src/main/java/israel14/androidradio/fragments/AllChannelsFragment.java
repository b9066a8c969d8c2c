/*
 * Shows live TV channel groups and radio groups as rows of channel tiles in a RecyclerView, sized
 * to the screen width. Call_api drives the fetch: it loads the system message, then requests
 * either the TV groups, whose handler in turn requests the radio groups, or, for the "tester"
 * account, the radio groups alone. The radio handler appends its rows after the TV rows and hands
 * the combined list to ChannelsAdapter. Separately, LoadAllChannel fills Constant.ALL_CHANNELS
 * with a flat, chid-sorted list of non-radio channels. The screen geometry computed in
 * onCreateView (mWidth, mSpanCnt, mSpaceSize) must exist before any response is parsed, and static
 * flags such as HomeActivity.isLiveChannels track whether this screen is in front.
 */
package israel14.androidradio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.ChannelsAdapter;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecyclerViewAdapter;
import israel14.androidradio.adapters.AllRadioRecyclerviewAdapter;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.AsyncTools;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.CustomDateComparator;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChannelsFragment extends Fragment {
    private Activity activity;
    private SharedPreferences logindetails;
    /**
     * Rows shown by the adapter: TV group rows first, with radio rows appended last by
     * radioProcessing. Each TV response replaces the whole list.
     */
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    /**
     * Radio rows from the latest radio response, kept so that the next radio response can take
     * exactly these rows back out of allChannelsArrayList.
     */
    private ArrayList<SetgetAllChannels> allRadioArrayList;
    private ChannelsAdapter adapter;
    private LinearLayoutManager layoutManager;
    public static String channel_id = "";
    public static String channel_name = "";
    public static String channel_icon = "";
    public static String is_radio = "0";
    private RecyclerView recyclerView;
    private int recordAdapterId = 0;
    /**
     * Static, so the value is shared across instances; onCreateView resets it to -1, and flag_back
     * to 0, each time the view is built.
     */
    public static int itemPosition = -1;
    public static int flag_back = 0;
    SettingManager settingManager;
    /**
     * Built once by ShowErrorAlert and then reused, with only its message changing on later calls;
     * onResume dismisses it before retrying.
     */
    private AlertDialog tryAgainDialog;
    /**
     * Title and text of the last element of the latest system message array; an empty array leaves
     * the previous values in place.
     */
    private String system_msg_text = "";
    private String system_msg_title = "";
    private AllChannelRecyclerViewAdapter channel_adapter;
    private AllRadioRecyclerviewAdapter radio_adapter;

    private int mWidth = 0;
    /**
     * Tiles per row and the pixel gap per tile, both derived from mWidth; they are passed to
     * adapter.setData with every list.
     */
    private int mSpanCnt = 0;
    private int mSpaceSize;
    /**
     * Always created, but attached to the RecyclerView only when at least three rows fit on
     * screen; onKeyUp calls it either way.
     */
    private ControllableSnapHelper snapHelper;
    private final boolean bFragmentCreated = false;
    private final boolean bFromActivity = false;

    public AllChannelsFragment() {
        tryAgainDialog = null;
        mSpaceSize = 0;
    }

    /**
     * Keeps the host as an Activity. onCreate reads preferences through it, which works because
     * onAttach runs before onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Sets up preference access and empty row lists before any view exists. The network check
     * started here only writes its result to the log, and onPostExecute ignores the null it
     * returns.
     */
    @Override
    public void onCreate(Bundle bundle) {

        AsyncTools.async(new AsyncTools.AsyncCallBack() {
            @Override
            public void onPostExecute(String z) {

            }

            @Override
            public String doInBackgroundCallback() {
                Log.i("DevoloINET", "hasActiveInternetConnection: " + NetworkUtil.hasActiveInternetConnection(getActivity()));
                return null;
            }
        });

        // logindetails supplies the sid for every request and the account name that selects the
        // tester path.
        logindetails = activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        allChannelsArrayList = new ArrayList<>();
        allRadioArrayList = new ArrayList<>();
        channel_adapter = null;
        radio_adapter = null;
        super.onCreate(bundle);
        settingManager = new SettingManager(activity);
    }

    /**
     * Builds the list with an empty ChannelsAdapter and starts loading; the rows arrive later,
     * when radioProcessing calls adapter.setData.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        itemPosition = -1;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root layout's own layout_* attributes are not
        // applied; the fragment manager attaches the returned view.
        View rootView = layoutInflater.inflate(R.layout.activity_allchannels, null);
        flag_back = 0;

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
        int mHeight = displayMetrics.heightPixels;
        int itemWidth = Constant.getChannelItemWidth(activity);
        // number of rows that fit on screen; snapping is used only when at least 3 fit
        int rowCount = mHeight / itemWidth;
        // channels per row and the spacing between them, known before any list arrives
        mSpanCnt = mWidth / itemWidth;
        // Worked example: a 1920 px wide screen with 300 px tiles gives mSpanCnt 6 and a leftover
        // of 1920 - 1800 = 120 px, so mSpaceSize is 120 / 6 = 20 px per tile.
        mSpaceSize = (mWidth - itemWidth * mSpanCnt) / mSpanCnt;
        // The listener passed to ControllableSnapHelper ignores every state change.
        snapHelper = new ControllableSnapHelper(newState -> {
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // With a 1080 px tall screen and 300 px tiles, rowCount is 3, so the snap branch is taken;
        // a height of 720 px would give 2 and a plain list without snapping.
        if (rowCount < 3) {
            adapter = new ChannelsAdapter(getActivity(), new ArrayList<SetgetAllChannels>(), layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new ChannelsAdapter(getActivity(), new ArrayList<SetgetAllChannels>(), layoutManager);
            recyclerView.setAdapter(adapter);
            snapHelper.attachToRecyclerView(recyclerView);
            adapter.setSnapHelper(snapHelper);
        }

        // Marks the live-channel screen as in front; onDestroyView and onFragmentBackState clear
        // this flag again.
        HomeActivity.isLiveChannels = true;
        // The flat channel list is requested at once, and again from reloadAfterDomainInfo,
        // together with Call_api, once ServerApi.Auth.domainInfo calls back.
        LoadAllChannel();

        reloadAfterDomainInfo();


        return rootView;
    }

    /**
     * Both the flat list and the grouped lists are fetched again from the domainInfo callback, so
     * on the first show the grouped lists can be requested twice: once here and once from
     * onResume.
     */
    private void reloadAfterDomainInfo() {
        ServerApi.Auth.domainInfo(requireContext(), new ServerApi.OnFinishedListener<String>() {

            @Override
            public void onFinishedListener(String o) {
                LoadAllChannel();
                Call_api();

            }
        });
    }

    /**
     * Each resume fetches the grouped lists again. While no rows have arrived yet, HomeActivity is
     * asked to focus tab 5. A stale try-again dialog is dismissed first, so that Call_api can show
     * it fresh if the network is still down.
     */
    @Override
    public void onResume() {
        recordAdapterId = 0;
        if (allChannelsArrayList.isEmpty()) ((HomeActivity) activity).requestTabFocus(5);

        if (tryAgainDialog != null && tryAgainDialog.isShowing()) {
            tryAgainDialog.dismiss();
        }

        Call_api();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Undoes the flag set in onCreateView.
        HomeActivity.isLiveChannels = false;
        super.onDestroyView();
    }

    /**
     * Requests groups with the stored sid and the given isradio value ("0" from Call_api). A
     * response that is not a JSON object is only logged, so the screen keeps its previous rows and
     * no radio request follows.
     */
    void GetAllChannelsList(String isradio_value) {
        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        getAllChannelsRequest.sid = logindetails.getString("sid", "");
        getAllChannelsRequest.isradio = isradio_value;
        ServerApi.General.getAllChannel(activity, getAllChannelsRequest, s -> {
            try {
                getAllChannelsProcessing(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Turns each element of "results" into rows built from the Tools.chopped pieces of its
     * channels, each row carrying the group's id, names, odid and isradio. A fresh list replaces
     * the old one, so earlier TV and radio rows are both dropped here. The radio request is sent
     * only at the end, which keeps radio rows after TV rows.
     */
    private void getAllChannelsProcessing(JSONObject jsonObject) {
        allChannelsArrayList = new ArrayList<>();

        System.out.println("Response for All channel list --------------------" + jsonObject.toString());
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int groupIndex = 0; groupIndex < jsonArray.length(); groupIndex++) {
                ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<SetgetSubchannels>();
                JSONArray channelsArray = null;
                try {
                    // A group without a "channels" array is skipped whole by the continue below.
                    channelsArray = jsonArray.getJSONObject(groupIndex).getJSONArray("channels");
                    for (int channelIndex = 0; channelIndex < channelsArray.length(); channelIndex++) {
                        JSONObject channelsObject = null;
                        try {
                            channelsObject = channelsArray.getJSONObject(channelIndex);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(channelsObject.optString("id"));
                            setgetSubchannels.setName(channelsObject.optString("name"));
                            setgetSubchannels.setEname(channelsObject.optString("ename"));
                            JSONObject logo = channelsObject.optJSONObject("allLogos");
                            if (logo != null) {
                                setgetSubchannels.setImage(logo.optString("general"));
                            }
                            setgetSubchannels.setExtra(channelsObject.optString("extra"));
                            setgetSubchannels.setOdid(channelsObject.optString("odid"));
                            setgetSubchannels.setGid(channelsObject.optString("gid"));
                            setgetSubchannels.setIfshow(channelsObject.optString("ifshow"));
                            setgetSubchannels.setIshd(channelsObject.optString("ishd"));
                            setgetSubchannels.setIsradio(channelsObject.optString("isradio"));
                            setgetSubchannels.setTohdchannel(channelsObject.optString("tohdchannel"));
                            setgetSubchannels.setIsinfav(channelsObject.optString("isinfav", "0"));
                            setgetSubchannels.setChid(channelsObject.optString("chid", "0"));

                            // getJSONObject throws when "show" is missing, and the catch below
                            // then drops that channel. The optString fields above default to empty
                            // strings instead of throwing.
                            JSONObject show = channelsObject.getJSONObject("show");
                            setgetSubchannels.setRunning_epg_name(show.optString("name"));
                            setgetSubchannels.setRunning_epg_ename(show.optString("ename"));
                            setgetSubchannels.setEpg_time(show.optString("time"));
                            setgetSubchannels.setEpg_length(show.optString("lengthtime"));
                            setgetSubchannels.setYear(show.optString("year", ""));

                            subchannelsArrayList.add(setgetSubchannels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // ChidComparator orders by chid as a number; an empty or non-numeric chid
                    // counts as 0.
                    Collections.sort(subchannelsArrayList, new ChidComparator());

                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // Recomputes the same span and gap as onCreateView from the stored width, so the
                // values match unless the tile width has changed.
                int itemWidth = Constant.getChannelItemWidth(activity);
                mSpanCnt = mWidth / itemWidth;
                mSpaceSize = (mWidth - itemWidth * mSpanCnt) / mSpanCnt;
                List<List<SetgetSubchannels>> chopped = Tools.chopped(subchannelsArrayList, mSpanCnt);
                boolean firstFlag = true;
                for (List<SetgetSubchannels> rowChannels : chopped) {
                    final SetgetAllChannels row = new SetgetAllChannels();
                    // Only the first row of each group has first set.
                    if (firstFlag) {
                        row.first = true;
                        firstFlag = false;
                    }
                    // Every row of a group repeats the group's metadata. This getJSONObject call
                    // cannot throw, because the same index was already read successfully above.
                    try {
                        final JSONObject group = jsonArray.getJSONObject(groupIndex);
                        row.setChannelsid(group.optString("id"));
                        row.setGname(group.optString("gname"));
                        row.setEgname(group.optString("egname"));
                        row.setOdid(group.optString("odid"));
                        row.setIsradio(group.optString("isradio"));
                    } catch (JSONException jSONException) {
                    }

                    // The cast needs Tools.chopped to return ArrayList pieces. Any other list type
                    // throws ClassCastException, which the outer catch turns into a partial
                    // result.
                    row.setSubchannelsList((ArrayList<SetgetSubchannels>) rowChannels);

                    allChannelsArrayList.add(row);
                }

            }
        } catch (Exception e) {
            // Any failure, such as a missing "results" key, keeps the rows built so far; those
            // rows are still sorted and the radio request still goes out.
            e.printStackTrace();
        }
        // Collections.sort is stable, so rows that the date comparator treats as equal keep the
        // group order built above.
        Collections.sort(allChannelsArrayList, new CustomDateComparator.AllChannelsDateComparator());

        GetAllRadioList("1");
    }

    /**
     * Sends the same request as GetAllChannelsList, but its answer goes to radioProcessing.
     * Call_api calls it directly for the tester account, skipping the TV groups.
     */
    void GetAllRadioList(String isradio_value) {
        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        getAllChannelsRequest.sid = logindetails.getString("sid", "");
        getAllChannelsRequest.isradio = isradio_value;

        ServerApi.General.getAllChannel(activity, getAllChannelsRequest, s -> {
            try {
                radioProcessing(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Parses radio groups like getAllChannelsProcessing, with three differences: a channel needs
     * no "show" object, channels keep the server order instead of being sorted by chid, and rows
     * carry no odid. It ends the chain by handing the combined list to the adapter and checking
     * for an update.
     */
    private void radioProcessing(JSONObject jsonObject) {
        System.out.println("Response for All channel list --------------------" + jsonObject.toString());
        // The radio rows of an earlier answer leave the list before the new ones are appended.
        allChannelsArrayList.removeAll(allRadioArrayList);
        // Clearing must come after removeAll, or nothing would be removed; the instances added
        // last time match themselves under equals.
        allRadioArrayList.clear();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int groupIndex = 0; groupIndex < jsonArray.length(); groupIndex++)
            {
                ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<SetgetSubchannels>();
                JSONArray channelsArray = null;
                try {
                    channelsArray = jsonArray.getJSONObject(groupIndex).getJSONArray("channels");
                    for (int channelIndex = 0; channelIndex < channelsArray.length(); channelIndex++) {
                        JSONObject channelsObject = null;
                        try {
                            channelsObject = channelsArray.getJSONObject(channelIndex);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(channelsObject.optString("id"));
                            setgetSubchannels.setName(channelsObject.optString("name"));
                            setgetSubchannels.setEname(channelsObject.optString("ename"));
                            JSONObject logo = channelsObject.optJSONObject("allLogos");
                            if (logo != null) {

                                setgetSubchannels.setImage(logo.optString("general"));
                            }
                            setgetSubchannels.setExtra(channelsObject.optString("extra"));
                            setgetSubchannels.setOdid(channelsObject.optString("odid"));
                            setgetSubchannels.setGid(channelsObject.optString("gid"));
                            setgetSubchannels.setIfshow(channelsObject.optString("ifshow"));
                            setgetSubchannels.setIshd(channelsObject.optString("ishd"));
                            setgetSubchannels.setIsradio(channelsObject.optString("isradio"));
                            setgetSubchannels.setTohdchannel(channelsObject.optString("tohdchannel"));
                            setgetSubchannels.setIsinfav(channelsObject.optString("isinfav", "0"));
                            setgetSubchannels.setChid(channelsObject.optString("chid", "0"));

                            subchannelsArrayList.add(setgetSubchannels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // mSpanCnt comes from the screen width (onCreateView), so a radio-only list is
                // chopped the same way.
                List<List<SetgetSubchannels>> chopped = Tools.chopped(subchannelsArrayList, mSpanCnt);
                boolean firstFlag = true;
                for (List<SetgetSubchannels> rowChannels : chopped) {
                    final SetgetAllChannels row = new SetgetAllChannels();
                    if (firstFlag) {
                        row.first = true;
                        firstFlag = false;
                    }
                    try {

                        final JSONObject group = jsonArray.getJSONObject(groupIndex);
                        row.setChannelsid(group.optString("id"));
                        row.setGname(group.optString("gname"));
                        row.setEgname(group.optString("egname"));
                        row.setIsradio(group.optString("isradio"));
                    } catch (JSONException jSONException) {
                    }

                    row.setSubchannelsList((ArrayList<SetgetSubchannels>) rowChannels);

                    allRadioArrayList.add(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logos are collected before the addAll below, so the radio rows from this response are
        // not in this batch.
        List<String> imageUrls = new ArrayList<>();
        for (SetgetAllChannels setgetAllChannels : allChannelsArrayList) {

            for (SetgetSubchannels sh : setgetAllChannels.getSubchannelsList()) {
                imageUrls.add(sh.getImage());
            }
        }
        new ImageCacheUtil(getContext()).preload(imageUrls);

        // Radio rows go after the TV rows, matching the order of the requests.
        allChannelsArrayList.addAll(allRadioArrayList);

        // The adapter gets the current span and gap with each list, since the rows were chopped by
        // that span.
        adapter.setData(allChannelsArrayList, mSpanCnt, mSpaceSize);


        checkForUpdate();
    }

    /**
     * The "tester" account never triggers HomeActivity.checkForUpdate; any other name triggers it
     * after every radio response.
     */
    private void checkForUpdate() {
        String uname = logindetails.getString("name", "");
        if (uname.equals("tester")) {

        } else {
            ((HomeActivity) activity).checkForUpdate();
        }
    }

    /**
     * The system message is fetched on every Call_api that finds a network; a response that is not
     * a JSON array is only logged.
     */
    void GetSystemMsg() {
        ServerApi.General.getSystemMsg(activity, s -> {
            try {
                systemMsgProcessing(new JSONArray(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    private void systemMsgProcessing(JSONArray jsonArray) {
        try {
            // Each element overwrites the previous one, so only the last message in the array is
            // shown: two elements titled A and then B leave B.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                system_msg_text = object.optString("contents");
                system_msg_title = object.optString("title");
            }

        } catch (JSONException e) {
            // A malformed element stops processing before the views change, and the values already
            // read stay in the fields.
            e.printStackTrace();
            return;
        }
        if (!system_msg_text.equalsIgnoreCase("")) {
            // Nothing is shown while the adapter's views are null; the fields keep the message
            // until the next call.
            if (adapter.textView != null && adapter.titleText != null) {
                adapter.textView.setVisibility(View.VISIBLE);
                adapter.titleText.setVisibility(View.VISIBLE);
                adapter.titleText.setText(system_msg_title);
                @SuppressWarnings("deprecation")
                String ss = String.valueOf(Html.fromHtml(system_msg_text)).replace("\n\n", "\n");
                adapter.textView.setText(ss);
            }
        } else {
            if (adapter.textView != null && adapter.titleText != null) {
                adapter.textView.setVisibility(View.GONE);
                adapter.titleText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Requests every channel at once (allchannel "1", with no isradio set). The answer is a flat
     * JSON array rather than an object with "results".
     */
    void LoadAllChannel() {
        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        getAllChannelsRequest.sid = logindetails.getString("sid", "");
        getAllChannelsRequest.allchannel = "1";
        ServerApi.General.getAllChannel(activity, getAllChannelsRequest, s -> {
            try {
                processingAllChannels(new JSONArray(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Keeps the channels whose isradio is not "1" and sorts them by chid, and only then replaces
     * Constant.ALL_CHANNELS, so the shared list is cleared and refilled in one step after parsing.
     * A channel that fails to parse is dropped on its own. Unlike the grouped parsers, this one
     * reads year from the channel itself and needs no "show" object.
     */
    private void processingAllChannels(JSONArray jsonArray) {
        System.out.println("Response for load all channel --------------------" + jsonArray.toString());
        ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<SetgetSubchannels>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject channelObject = jsonArray.getJSONObject(i);
                if (!channelObject.optString("isradio").equals("1")) {
                    SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                    setgetSubchannels.setSub_channelsid(channelObject.optString("id"));
                    setgetSubchannels.setName(channelObject.optString("name"));
                    setgetSubchannels.setEname(channelObject.optString("ename"));
                    JSONObject logo = channelObject.optJSONObject("allLogos");
                    if (logo != null) {

                        setgetSubchannels.setImage(logo.optString("general"));
                    }
                    setgetSubchannels.setExtra(channelObject.optString("extra"));
                    setgetSubchannels.setOdid(channelObject.optString("odid"));
                    setgetSubchannels.setGid(channelObject.optString("gid"));
                    setgetSubchannels.setIfshow(channelObject.optString("ifshow"));
                    setgetSubchannels.setIshd(channelObject.optString("ishd"));
                    setgetSubchannels.setIsradio(channelObject.optString("isradio"));
                    setgetSubchannels.setTohdchannel(channelObject.optString("tohdchannel"));
                    setgetSubchannels.setIsinfav(channelObject.optString("isinfav", "0"));
                    setgetSubchannels.setChid(channelObject.optString("chid", "0"));
                    setgetSubchannels.setYear(channelObject.optString("year", ""));


                    // An empty chid is mapped to "0" so that ChidComparator can parse it.
                    // Double.valueOf fails on an empty string.
                    if (setgetSubchannels.getChid().equals("")) {
                        setgetSubchannels.setChid("0");
                    }
                    subchannelsArrayList.add(setgetSubchannels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Collections.sort(subchannelsArrayList, new ChidComparator());
        Constant.ALL_CHANNELS.clear();
        Constant.ALL_CHANNELS.addAll(subchannelsArrayList);
    }


    @SuppressWarnings("MissingPermission")
    public void Call_api() {
        // The "tester" account gets only the radio list. Any other account requests TV groups, and
        // the radio list follows from getAllChannelsProcessing.
        if (NetworkUtil.checkNetworkAvailable(activity)) {
            GetSystemMsg();
            String uname = logindetails.getString("name", "");
            if (uname.equals("tester")) {

                GetAllRadioList("1");
            } else {

                GetAllChannelsList("0");
            }


        } else {
            // Without a network, only the try-again dialog appears; its Try again button calls
            // this method again.
            ShowErrorAlert(activity,
                    "Please check your network connection..");
        }
    }

    /**
     * This compares channels by the numeric value of chid, so "9" sorts before "10" even though
     * string order would put "10" first. An empty or non-numeric chid counts as 0.
     */
    public class ChidComparator implements Comparator<SetgetSubchannels> {
        /**
         * Collections.sort is stable, so channels with an equal chid keep the server order.
         */
        @Override
        public int compare(SetgetSubchannels o1, SetgetSubchannels o2) {

            Double ob1 = Constant.parseChid(o1.getChid());
            Double ob2 = Constant.parseChid(o2.getChid());

            if (ob1.compareTo(ob2) < 0) {
                return -1;
            } else if (ob1.compareTo(ob2) > 0) {
                return 1;
            } else {
                return 0;
            }


        }
    }

    // option dialog for Error.
    @SuppressWarnings("deprecation")
    public void ShowErrorAlert(Context context, String message) {

        // The dialog is built only once. setCancelable(false) and setCanceledOnTouchOutside(false)
        // leave its two buttons as the only way to close it.
        if (tryAgainDialog == null) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Sphinx);
            tryAgainDialog = new AlertDialog.Builder(contextThemeWrapper)
                    .setTitle("Alert!").setMessage(message).setCancelable(false).setPositiveButton("Try again", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Call_api();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).create();

            tryAgainDialog.setCanceledOnTouchOutside(false);
        }
        // setMessage runs on every call, so a reused dialog shows the latest message.
        tryAgainDialog.setMessage(message);
        tryAgainDialog.show();
    }

    /**
     * When another fragment covers this one, focus is blocked from entering the list and the live
     * flag is cleared; nothing happens once the view is gone.
     */
    public void onFragmentBackState() {
        View view = getView();
        if (view != null) {
            Log.i("trytrytry", "allChannel onFragmentBackState");
            ((LinearLayout) view.findViewById(R.id.layout_root_allchannels)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            HomeActivity.isLiveChannels = false;
        }
    }
    /**
     * Reverses onFragmentBackState: it lets focus into the list again, moves focus to the root
     * layout and sets the live flag.
     */
    public void onFragmentTopFromBackState() {
        View view = getView();
        if (view != null) {
            Log.i("trytrytry", "allChannel onFragmentTopFromBackState");
            ((LinearLayout) view.findViewById(R.id.layout_root_allchannels)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            view.findViewById(R.id.layout_root_allchannels).requestFocus();
            HomeActivity.isLiveChannels = true;
        }
    }

    /**
     * Expects onCreateView to have run, since it reads adapter and snapHelper.
     */
    public void onKeyUp(int keyCode, final KeyEvent event) {

        if(adapter.isNotSame() ) {
            SnapHelperTools.keyPressedTop(settingManager, keyCode, recyclerView, snapHelper);
        }

        // Left and right key releases pass the adapter's current position to snapHelper.doUpdate,
        // even when the snap helper was never attached.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            snapHelper.doUpdate(adapter.currentPos);
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            snapHelper.doUpdate(adapter.currentPos);

        }

    }

    public void onKeyDown(int keyCode, final KeyEvent event) {
    }
}
