/*
 * Fetches the channel groups from the server and shows each group as a row of channel cards. The
 * request uses the sid saved in the "logindetails" preferences. The JSON reply is turned into
 * groups and sub-channels, and every sub-channel also goes into the shared Constant.ALL_CHANNELS
 * list, sorted by chid. Clicking a card stores that channel in static fields and opens
 * LoadRecordListActivity. On return, onResume finds the same card again through the static
 * channelId and selects it. onActivityCreated must load the preferences before setupRowAdapter
 * sends the request.
 */
package israel14.androidradio.v2.record;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRecordFragment extends BrowseSupportFragment{

    private ArrayObjectAdapter mRowsAdapter;
    private Card clickedCard;
    private HomeActivity activity;
    /**
     * Static, so the clicked id outlives this fragment instance. It is set on click and cleared by
     * onResume once the matching card has been reselected.
     */
    private static String channelId="";
    private ArrayList<CardRow> cardRowLists;
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    /**
     * Counter for row ids; createRows resets it to 0 and createCardRow increments it for each list
     * row built with id -1.
     */
    int rowId = 0;
    /**
     * Never changed in this class, so every presenter selector is created with edit mode off.
     */
    private boolean editMode = false;
    private SettingManager settings;
    private SharedPreferences logindetails;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a HomeActivity; any other host throws ClassCastException
        // here.
        this.activity = (HomeActivity) context;
    }


    public NewRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = new SettingManager(getActivity());


        // The whole browse view is mirrored right-to-left when the Hebrew setting is on.
        if(settings.isHeb()){
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because it needs getView(), which exists only after onViewCreated.
        workaroundFocus();
        // Must be set before setupRowAdapter, because GetAllChannelsList reads the sid from it
        // straight away.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        setupUi();
        setupRowAdapter();
    }

    private void setupUi() {
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);

        setTitleView(null);//Remove title

        // Selection only logs the row id; nothing else reacts to it.
        setOnItemViewSelectedListener(
                new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(
                            Presenter.ViewHolder itemViewHolder,
                            Object item,
                            RowPresenter.ViewHolder rowViewHolder,
                            Row row) {
                        Log.i("DEvoloTEst", "row ID: " + row.getId());
                    }
                });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Clicks on anything other than a Card, such as a section header, are ignored.
            if (!(item instanceof Card)) return;

            clickedCard = (Card) item;
            // Safe to cast because createRows always stores a SetgetSubchannels as the card's main
            // object.
            SetgetSubchannels subchannels = (SetgetSubchannels) clickedCard.getMainObject();

            // These static fields are how the chosen channel's id, name and icon reach the next
            // screen.
            AllChannelsFragment.channel_id = subchannels.getSub_channelsid();
            // Kept separately so onResume can reselect this card after the record list closes.
            channelId = subchannels.getSub_channelsid();
            AllChannelsFragment.channel_name = subchannels.getName(getActivity());
            AllChannelsFragment.channel_icon =  subchannels.getImage();

            startActivity(new Intent(getActivity(), LoadRecordListActivity.class));

            Log.i("DEvoloTest", "card: " + new Gson().toJson(clickedCard));
        });
    }

    //This allows you to focus on the top menu
    public void workaroundFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrameLayout =
                    getView().findViewById(R.id.browse_frame);
            // Focus Up jumps to the tv_fav view in the host activity, and Left or Right return the
            // focused view itself. Every other direction returns null.
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {

                View currentView = null;

                View topChannel = activity.findViewById(R.id.tv_fav);

                if (direction == View.FOCUS_UP) {
                    currentView = topChannel;
                } else if ((direction == View.FOCUS_RIGHT) || (direction == View.FOCUS_LEFT)) {
                    currentView = focused;
                }

                return currentView;
            });
        }
    }



    private void setupRowAdapter() {
        // The empty adapter is attached before the request, so the rows fill in whenever the reply
        // arrives.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());

        setAdapter(mRowsAdapter);

        // "0" goes out as the request's isradio value.
        GetAllChannelsList("0");

    }


    void GetAllChannelsList(String isradio) {
        GetAllChannelsRequest params = new GetAllChannelsRequest();
        // If no sid has been stored, an empty string is sent.
        params.sid = logindetails.getString("sid", "");
        params.isradio = isradio;
        // The callback parses the reply; if it is not valid JSON, a "request failed" toast is
        // shown and no rows are built.
        ServerApi.General.getAllChannel(getActivity(), params, response->{
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        getAllChannelsProcessing(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtils.showToast(activity, R.string.request_failed);
                    }
                }
        );

    }

    private void getAllChannelsProcessing(JSONObject response) {
        // Both lists are rebuilt from scratch on every reply, and the global ALL_CHANNELS is
        // emptied first so channels are not duplicated.
        allChannelsArrayList = new ArrayList<>();
        Constant.ALL_CHANNELS.clear();
        try {
            JSONArray serverArray = response.getJSONArray("results");
            ArrayList<SetgetSubchannels> subchannelsList = new ArrayList<>();
            // Each group has its own try, so a malformed group is skipped while the others still
            // load.
            for (int i = 0; i < serverArray.length(); i++) {
                SetgetAllChannels channels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> arraySubchannels = new ArrayList<>();
                try {
                    JSONObject jsonallchannelObject = serverArray.getJSONObject(i);
                    channels.setChannelsid(jsonallchannelObject.optString("id"));
                    channels.setGname(jsonallchannelObject.optString("gname"));
                    channels.setEgname(jsonallchannelObject.optString("egname"));
                    channels.setOdid(jsonallchannelObject.optString("odid"));
                    channels.setIsradio(jsonallchannelObject.optString("isradio"));

                    // A group without a "channels" array throws here and is dropped entirely,
                    // including its header.
                    JSONArray subchannelarray = jsonallchannelObject.getJSONArray("channels");
                    for (int k = 0; k < subchannelarray.length(); k++) {

                        // A single malformed sub-channel is skipped without losing the rest of its
                        // group.
                        try {
                            JSONObject subchannelObject = subchannelarray.getJSONObject(k);
                            SetgetSubchannels subchannels = new SetgetSubchannels();
                            subchannels.setSub_channelsid(subchannelObject.optString("id"));
                            subchannels.setName(subchannelObject.optString("name"));
                            subchannels.setEname(subchannelObject.optString("ename"));
                            // The image is set only when "allLogos" is present; otherwise it stays
                            // at the model's default.
                            JSONObject objlogo = subchannelObject.optJSONObject("allLogos");
                            if (objlogo != null) {
                                subchannels.setImage(objlogo.optString("general"));
                            }
                            subchannels.setExtra(subchannelObject.optString("extra"));
                            subchannels.setOdid(subchannelObject.optString("odid"));
                            subchannels.setGid(subchannelObject.optString("gid"));
                            subchannels.setIfshow(subchannelObject.optString("ifshow"));
                            subchannels.setIshd(subchannelObject.optString("ishd"));
                            subchannels.setIsradio(subchannelObject.optString("isradio"));
                            subchannels.setTohdchannel(subchannelObject.optString("tohdchannel"));
                            // A missing isinfav or chid becomes "0" rather than an empty string.
                            subchannels.setIsinfav(subchannelObject.optString("isinfav", "0"));
                            subchannels.setChid(subchannelObject.optString("chid", "0"));
                            arraySubchannels.add(subchannels);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A group's channels are added to the global list only after the whole group
                    // has parsed.
                    Constant.ALL_CHANNELS.addAll(arraySubchannels);
                    channels.setSubchannelsList(arraySubchannels);
                    allChannelsArrayList.add(channels);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the global list is sorted by chid; the rows keep the server's group and channel
        // order.
        java.util.Collections.sort(Constant.ALL_CHANNELS, new ChidComparator());

        createRows();

        startEntranceTransition();
    }

    private void createRows() {
        // The reset means row ids run 0, 1, 2… in group order on every rebuild; for example, three
        // groups get ids 0, 1 and 2.
        rowId = 0;
        mRowsAdapter.clear();
        cardRowLists = new ArrayList<>();
        for (SetgetAllChannels channels : allChannelsArrayList) {

                CardRow cardRow = new CardRow();
                cardRow.setTitle(channels.getGname(getActivity()));

                List<Card> cards = new ArrayList<>();

                for (SetgetSubchannels subchannel : channels.getSubchannelsList()) {
                    Card card = new Card();
                    card.setTitle(subchannel.getName(getActivity()));
                    card.setLocalImageResource(subchannel.getImage());
                    card.setMainObject(subchannel);
                    card.setType(Card.Type.RECORD_MAIN);
                    cards.add(card);
                }

                cardRow.setCards(cards);
                cardRowLists.add(cardRow);
                // -1 asks createCardRow to assign the next rowId.
                Row row = createCardRow(cardRow, -1);
                mRowsAdapter.add(row);


        }

        // Focus is requested again so the new rows can take it after the adapter is cleared.
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {

            ((HomeActivity) getActivity()).requestTabFocus(4);

        }

        // Skipped until the first reply has built the rows, so a resume before then does nothing.
        if (cardRowLists!=null && cardRowLists.size()>0){

            int rowCount = 0;

            for (CardRow row : cardRowLists) {
                int cardRowCount = 0;

                for (Card card : row.getCards()) {
                    SetgetSubchannels channel = (SetgetSubchannels) card.getMainObject();

                    // channelId is cleared on the first match, so a card is reselected only once
                    // per click. The break leaves only the inner loop; later rows cannot match
                    // because the id is now empty. For example, a match at the second card of the
                    // third row selects position (2, 1).
                    if (channelId != null && channelId.length()>0) {
                        if (channel.getSub_channelsid().equals(channelId)) {
                            channelId="";
                            Log.i("DevoloTest", "row:  " + rowCount + " cardRow: " + cardRowCount);

                            // Selects the row without smooth scrolling, and the task then moves to
                            // the card at cardRowCount inside that row.
                            getRowsSupportFragment()
                                    .setSelectedPosition(rowCount,false,new ListRowPresenter.SelectItemViewHolderTask(cardRowCount));

                            if (getView() != null) {
                                getView().requestFocus();
                            }

                            break;
                        }
                    }

                    cardRowCount++;

                }
                rowCount++;
            }
        }
    }



    private Row createCardRow(CardRow cardRow, int id) {
        HeaderItem header;
        Row row;

        // Type 1 gives a non-focusable section header, type 2 gives a divider, and any other type
        // gives a list row of cards.
        switch (cardRow.getType()) {
            case 1:
                header = new HeaderItem( cardRow.getTitle());
                //section/divider rows aren't focusable
                row = new SectionRow(header);
                break;

            case 2:
                row = new DividerRow();
                break;

            default:
                header = new HeaderItem( cardRow.getTitle());

                CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                cardPresenterSelector.setEdit(editMode);

                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

                for (Card card : cardRow.getCards()) {
                    listRowAdapter.add(card);
                }

                row = new CardListRow(header, listRowAdapter, cardRow);

                // Only list rows get an id; section and divider rows never take one from the
                // counter.
                if (id == -1) {
                    row.setId(rowId);
                    rowId++;
                } else {
                    row.setId(id);
                }
                break;
        }

        return row;
    }

    /**
     * Sorts ascending by chid parsed as a double. An empty or non-numeric chid counts as 0.
     */
    public class ChidComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels subchannels, SetgetSubchannels t1) {
            // Both chids are parsed before comparing, so the order depends on Constant.parseChid's
            // result rather than string order.
            Double one = Constant.parseChid(subchannels.getChid());
            Double two = Constant.parseChid(t1.getChid());
            if (one.compareTo(two) < 0) {
                return -1;
            } else if (one.compareTo(two) > 0) {
                return 1;
            }
            return 0;
        }
    }

    public class OdidComparator implements Comparator<SetgetAllChannels> {
        @Override
        public int compare(SetgetAllChannels channels, SetgetAllChannels t1) {
            // Each odid goes through Double.valueOf, which throws NumberFormatException for text
            // that is not a number, including an empty string.
            Double one = Double.valueOf(channels.getOdid());
            Double two = Double.valueOf(t1.getOdid());
            // Same ascending order as ChidComparator, but on odid.
            if (one.compareTo(two) < 0) {
                return -1;
            } else if (one.compareTo(two) > 0) {
                return 1;
            }
            return 0;
        }
    }


}
