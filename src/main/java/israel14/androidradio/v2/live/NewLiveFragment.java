/*
 * Shows live TV and radio channels as Leanback browse rows, reloading them on every resume.
 * onResume hides the rows dock and asks the server for TV groups (isradio "0"). That reply is
 * parsed, its channels are copied into Constant.ALL_CHANNELS sorted by chid, and the radio groups
 * (isradio "1") are then requested. The radio reply is appended, the system message is requested,
 * and createRows rebuilds the rows. Selecting row id 0 shows the system message in the custom
 * title view, and any other row clears it. A "tester" login skips the TV request and loads only
 * radio groups.
 */
package israel14.androidradio.v2.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.BrowseRowsFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;
import androidx.leanback.widget.TitleViewAdapter;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.presenters.views.titles.LiveTitleView;
import israel14.androidradio.views.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveFragment extends BrowseSupportFragment {
    int i = 0;
    int j = 0;
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    private LiveTitleView favoriteTitle;
    /**
     * Top-level row adapter, set once in setupRowAdapter and cleared and refilled by each
     * createRows call; its size before clearing decides whether a rebuild restores the last played
     * channel.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private Card clickedCard;
    /**
     * Card rows in the same order they were added to mRowsAdapter, so an index here is also a row
     * position in the browse list.
     */
    private ArrayList<CardRow> cardRowLists;
    /**
     * True when createRows finds rows already present, meaning this is a reload (for example after
     * returning from the player) rather than the first fill.
     */
    boolean needToRemember = false;
    /**
     * Next id for rows built with rowNum -1; reset to 0 per rebuild so the first non-empty row
     * gets id 0, which the selection listener treats as the system-message row.
     */
    int rowId = 0;
    /**
     * Passed to every row's CardPresenterSelector by createCardRow.
     */
    private boolean editMode = false;
    private SharedPreferences logindetails;
    private SettingManager settings;
    /**
     * System message body with HTML turned into plain text and double line breaks collapsed; the
     * selection listener compares against it to avoid restarting the text scroll.
     */
    private String textRawMsg;
    private String flagDelete;
    /**
     * Message text and title from the latest system-message reply; with several array entries the
     * last one wins.
     */
    private String system_msg_text ="";
    private String system_msg_title = "";

    /**
     * Called while the fragment view is created, before onActivityCreated, so favoriteTitle is set
     * before setupUi and workaroundFocus use it.
     */
    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_title_view_main, parent, false);
        favoriteTitle = view.findViewById(R.id.live_title_view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here and read only for the Hebrew check that picks right-to-left or left-to-right
        // layout for the whole view.
        settings = new SettingManager(getActivity());

        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag that onResume sets, so the home activity no longer treats this tab as
        // showing.
        HomeActivity.isLiveChannels = false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before workaroundFocus and setupUi, since both branch on the stored "name";
        // onResume later reads "name" and "sid" from it as well.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        workaroundFocus();
        setupUi();
        // The adapter exists before onResume starts a request, so createRows always has a non-null
        // mRowsAdapter.
        setupRowAdapter();

    }


    private void setupUi() {

        // Header column disabled: the rows are the only browse content, and each row's title comes
        // from its HeaderItem.
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);

        // The tester login hides the title view; workaroundFocus also sends UP to a different
        // activity view for that login.
        if (logindetails.getString("name", "").equals("tester"))
            favoriteTitle.setVisibility(View.GONE);
        favoriteTitle.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clicking the title text opens the program listing activity.
               startActivity(new Intent(getContext(), LiveProgramActivity.class));
            }
        });

        setOnItemViewSelectedListener(onItemViewSelectedListener);

        // Card clicks start the live player with the channel id, its chid (defaults to "0" when
        // the reply had none) and its logo; the static AllChannelsFragment.channel_id is set just
        // before launching.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            Log.i("Devolotest","onItemClicked");
            // Only Card items carry a SetgetSubchannels main object, so anything else is ignored
            // before the cast.
            if (!(item instanceof Card)) return;

            clickedCard = (Card) item;
            SetgetSubchannels setgetSubchannels = (SetgetSubchannels) clickedCard.getMainObject();
            switch (clickedCard.getType()) {

                case FAVORITE_LIVE:
                    Log.i("Devolotest","onItemClicked:opening");
                    AllChannelsFragment.channel_id =setgetSubchannels.getSub_channelsid();
                    Intent i = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                    i.putExtra("CHANNEL_ID",setgetSubchannels.getSub_channelsid());
                    i.putExtra("MAIN_CH_ID",setgetSubchannels.getChid());
                    i.putExtra("CH_ICON",setgetSubchannels.getImage());
                    getActivity().startActivity(i);
                    break;
                // Radio cards open the same player with the same extras as TV cards.
                case FAVORITE_RADIO:
                    AllChannelsFragment.channel_id =setgetSubchannels.getSub_channelsid();
                    Intent intent = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                    intent.putExtra("CHANNEL_ID",setgetSubchannels.getSub_channelsid());
                    intent.putExtra("MAIN_CH_ID",setgetSubchannels.getChid());
                    intent.putExtra("CH_ICON",setgetSubchannels.getImage());
                    getActivity().startActivity(intent);
                    break;
            }

        });


    }


    /**
     * Replaces focus search at the browse frame: LEFT and RIGHT return the focused view, so focus
     * stays put; UP jumps to a fixed view in the activity; any other direction returns null,
     * letting the frame fall back to its normal focus search.
     */
    public void workaroundFocus() {

        if (getView() != null) {

            View viewToSelect;

            // The UP target is looked up once here, so the lambda keeps whichever view existed
            // when onActivityCreated ran.
            if (logindetails.getString("name", "").equals("tester")) {

                viewToSelect = getActivity().findViewById(R.id.tv_live_tv);

            } else {

                viewToSelect = getActivity().findViewById(R.id.edit_favorites);

            }

            ((BrowseFrameLayout) getView().findViewById(R.id.browse_frame)).setOnFocusSearchListener((focused, direction) -> {


                // On any focus move while a row other than id 0 is selected, the title is put back
                // to its normal state and the system message is cleared, matching the else branch
                // of onItemSelected.
                if (getSelectedRowViewHolder() != null) {

                    if (getSelectedRowViewHolder().getRow().getId() != 0) {

                        favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(View.VISIBLE);
                        favoriteTitle.systemMsgTitleView.setText("");
                        favoriteTitle.systemMsgTextView.setText("");
                        favoriteTitle.systemMsgTextView.setSelected(false);

                    }

                }


                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {

                    return focused;

                } else if (direction == View.FOCUS_UP) {

                    return viewToSelect;

                } else {

                    return null;

                }

            });

        }

    }

    private void setupRowAdapter() {

        // ShadowRowPresenterSelector picks the presenter for each row object added later by
        // createRows.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);

    }
    /**
     * Runs after the radio list is parsed; the reply must be a JSON array, and a parse failure
     * only logs, leaving the title as it was.
     */
    void GetSystemMsg() {
        ServerApi.General.getSystemMsg(getContext(), result -> {
            try {
                systemMsgProcessing(new JSONArray(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each array element overwrites the fields, so [{title "A"}, {title "B"}] ends with title "B";
     * an empty array leaves the previous message. A bad element returns early after partly
     * updating the fields, before any view changes.
     */
    private void systemMsgProcessing(JSONArray result) {
           try {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObject = result.getJSONObject(i);

                    system_msg_text = jsonObject.optString("contents");
                    system_msg_title = jsonObject.optString("title");

                }
            } catch (JSONException e) {

                e.printStackTrace();
                return;

            }

            // The title views are filled even when row 0 is not selected; onItemSelected clears
            // them again for other rows.
            if(!system_msg_text.equalsIgnoreCase("")) {
               if( favoriteTitle != null && favoriteTitle.systemMsgTextView != null && favoriteTitle.systemMsgTitleView != null){
                   favoriteTitle.systemMsgTitleView.setText(system_msg_title);
                   // Html.fromHtml turns markup into plain text, and the replace turns each "\n\n"
                   // into "\n", so "a\n\nb" becomes "a\nb".
                   textRawMsg = String.valueOf(Html.fromHtml(system_msg_text));
                   textRawMsg = textRawMsg.replace("\n\n", "\n");
                   favoriteTitle.systemMsgTextView.setText(textRawMsg);
               }


            } else {
               if( favoriteTitle != null && favoriteTitle.systemMsgTextView != null && favoriteTitle.systemMsgTitleView != null) {
                   favoriteTitle.systemMsgTextView.setText("");
                   favoriteTitle.systemMsgTitleView.setText("");
               }

            }

    }


    /**
     * First step of the load chain: asks for groups with isradio "0" using the stored session id,
     * and the reply handler continues to the radio request.
     */
    void GetAllChannelsList(String radioType) {

        GetAllChannelsRequest getAllChannellistrequest = new GetAllChannelsRequest();
        getAllChannellistrequest.sid = logindetails.getString("sid", "");
        getAllChannellistrequest.isradio = radioType;

        ServerApi.General.getAllChannel(getActivity(), getAllChannellistrequest, result -> {
            Log.i("TestDomain", "API:" + result);
            // A tab closed before its list arrives (the Home key, say) asks for no radio list.
            if (!isAdded())
                return;
            try {
                getAllChannelsProcessing(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is no JSON (an error page, a network error) loads as no TV groups.
                UiUtils.showToast(getActivity(), R.string.request_failed);
                getAllChannelsProcessing(new JSONObject());
            }
        });
    }

    /**
     * Replaces allChannelsArrayList with a fresh list. A reply without "results" leaves it empty,
     * and the outer catch still lets the chain continue.
     */
    private void getAllChannelsProcessing(JSONObject result) {

        allChannelsArrayList = new ArrayList<>();

        try {
            JSONArray groups = result.getJSONArray("results");

                for (int i = 0; i < groups.length(); i++) {
                SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<>();

                // A group whose "channels" array is missing or broken is dropped whole, because
                // the group is only added after its channel loop finishes.
                try {

                    JSONObject c = groups.getJSONObject(i);
                    setgetAllChannels.setChannelsid(c.optString("id"));
                    setgetAllChannels.setGname(c.optString("gname"));

                    setgetAllChannels.setEgname(c.optString("egname"));
                    setgetAllChannels.setOdid(c.optString("odid"));
                    setgetAllChannels.setIsradio(c.optString("isradio"));

                    JSONArray sub_channels = c.getJSONArray("channels");
                    for (int j = 0; j < sub_channels.length(); j++) {
                        try {
                            JSONObject d = sub_channels.getJSONObject(j);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(d.optString("id"));
                            setgetSubchannels.setName(d.optString("name"));
                            setgetSubchannels.setEname(d.optString("ename"));
                            // The logo is set only when "allLogos" is an object; otherwise the
                            // channel keeps whatever image its model starts with.
                            JSONObject logos = d.optJSONObject("allLogos");
                            if (logos != null)
                                setgetSubchannels.setImage(logos.optString("general"));

                            setgetSubchannels.setExtra(d.optString("extra"));
                            setgetSubchannels.setOdid(d.optString("odid"));
                            setgetSubchannels.setGid(d.optString("gid"));
                            setgetSubchannels.setIfshow(d.optString("ifshow"));
                            setgetSubchannels.setIshd(d.optString("ishd"));
                            setgetSubchannels.setIsradio(d.optString("isradio"));
                            setgetSubchannels.setTohdchannel(d.optString("tohdchannel"));
                            // Missing favourite flag and chid both default to "0"; chid "0" also
                            // sorts first in ChidComparator.
                            setgetSubchannels.setIsinfav(d.optString("isinfav", "0"));
                            setgetSubchannels.setChid(d.optString("chid", "0"));
                            // getJSONObject throws when "show" is missing, which skips this
                            // channel only, since the add happens after all fields are read.
                            JSONObject show = d.getJSONObject("show");

                            setgetSubchannels.setRunning_epg_name(show.optString("name"));
                            setgetSubchannels.setRunning_epg_ename(show.optString("ename"));
                            setgetSubchannels.setEpg_time(show.optString("time"));
                            setgetSubchannels.setEpg_length(show.optString("lengthtime"));

                            // Year defaults to empty, which createRows treats as no year.
                            setgetSubchannels.setYear(show.optString("year", ""));


                            subchannelsArrayList.add(setgetSubchannels);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }


                    }


                    setgetAllChannels.setSubchannelsList(subchannelsArrayList);

                    allChannelsArrayList.add(setgetAllChannels);
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The TV channels, sorted by chid, are the list the live player zaps through.
        Constant.ALL_CHANNELS.clear();
        // Only TV groups are in allChannelsArrayList at this point, so radio channels never enter
        // the zapping list; the tester path never reaches here and leaves that list unchanged.
        for (SetgetAllChannels group : allChannelsArrayList)
            Constant.ALL_CHANNELS.addAll(group.getSubchannelsList());
        // Collections.sort is stable, so channels with equal chids keep their group order.
        Collections.sort(Constant.ALL_CHANNELS, new ChidComparator());

        // Second step of the chain: the radio request starts only after the TV list is stored.
        GetAllRadioList("1");
    }



    /**
     * Same request as GetAllChannelsList with the type given by the caller ("1" in every shown
     * call); the reply is handed to radioProcessing.
     */
    void GetAllRadioList(String radioType) {

        GetAllChannelsRequest getAllChannellistrequest = new GetAllChannelsRequest();
        getAllChannellistrequest.sid = logindetails.getString("sid", "");
        getAllChannellistrequest.isradio = radioType;

        ServerApi.General.getAllChannel(getActivity(), getAllChannellistrequest, result -> {
            if (!isAdded())
                return;
            try {
                radioProcessing(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
                // As for the TV groups: the rows are built without radio groups.
                UiUtils.showToast(getActivity(), R.string.request_failed);
                radioProcessing(new JSONObject());
            }
        });
    }


    /**
     * Parses radio groups like getAllChannelsProcessing, but without group odid and without the
     * "show" object, so a radio channel is never dropped for lacking program data and gets no
     * program name or time.
     */
    private void radioProcessing(JSONObject result) {

        System.out.println("Response for All channel list --------------------" + result.toString());
        ArrayList<SetgetAllChannels> radioArrayList = new ArrayList<>();

        try {
            JSONArray groups = result.getJSONArray("results");

            for (int i = 0; i < groups.length(); i++) {
                SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<>();

                try {

                    JSONObject c = groups.getJSONObject(i);

                    setgetAllChannels.setChannelsid(c.optString("id"));
                    setgetAllChannels.setGname(c.optString("gname"));

                    setgetAllChannels.setEgname(c.optString("egname"));
                    setgetAllChannels.setIsradio(c.optString("isradio"));


                    JSONArray sub_channels = c.getJSONArray("channels");
                    for (int j = 0; j < sub_channels.length(); j++) {
                        try {
                            JSONObject d = sub_channels.getJSONObject(j);

                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(d.optString("id"));
                            setgetSubchannels.setName(d.optString("name"));
                            setgetSubchannels.setEname(d.optString("ename"));
                            JSONObject logos = d.optJSONObject("allLogos");
                            if (logos != null)
                                setgetSubchannels.setImage(logos.optString("general"));

                            setgetSubchannels.setExtra(d.optString("extra"));
                            setgetSubchannels.setOdid(d.optString("odid"));
                            setgetSubchannels.setGid(d.optString("gid"));
                            setgetSubchannels.setIfshow(d.optString("ifshow"));
                            setgetSubchannels.setIshd(d.optString("ishd"));
                            setgetSubchannels.setIsradio(d.optString("isradio"));
                            setgetSubchannels.setTohdchannel(d.optString("tohdchannel"));
                            setgetSubchannels.setIsinfav(d.optString("isinfav", "0"));
                            setgetSubchannels.setChid(d.optString("chid", "0"));


                            subchannelsArrayList.add(setgetSubchannels);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }

                    setgetAllChannels.setSubchannelsList(subchannelsArrayList);
                    radioArrayList.add(setgetAllChannels);
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only on the tester path, where onResume clears the list so radio groups are the
        // only rows.
        if (allChannelsArrayList == null)
            allChannelsArrayList = new ArrayList<>();
        // Radio groups go after TV groups, so radio rows always follow the TV rows.
        allChannelsArrayList.addAll(radioArrayList);

        // The message request is started without waiting, and rows are built at once; the message
        // fills the title whenever its reply comes.
        GetSystemMsg();

        createRows();

    }

    /**
     * Rebuilds every row from allChannelsArrayList, one row per group with at least one channel,
     * then either restores the last played channel (reload) or runs the first-load selection
     * sweep.
     */
    private void createRows() {
        List<String> imgLinksList = new ArrayList<>();
        for (SetgetAllChannels catData : allChannelsArrayList) {
            List<SetgetSubchannels> subCatList = catData.getSubchannelsList();
            for (SetgetSubchannels subCat : subCatList) {
                imgLinksList.add(subCat.getImage());
            }
        }
        // Every channel logo address is handed to the image cache up front, so cards in rows not
        // yet scrolled to can show their logos quickly.
        new ImageCacheUtil(getContext()).preload(imgLinksList);
        if (mRowsAdapter.size() > 0)
            needToRemember = true;
        else
            needToRemember = false;

        // Reset before clearing so the first row added in this pass gets id 0 again.
        rowId = 0;
        mRowsAdapter.clear();

        cardRowLists = new ArrayList<>();

        for (SetgetAllChannels setgetAllChannels : allChannelsArrayList) {
            CardRow cardRow = new CardRow();
            // Radio group titles get a prefix from a string resource; with no context attached a
            // fixed Hebrew prefix is used instead.
            if (setgetAllChannels.getIsradio().equals("1")) {
                if (getContext() != null)
                    cardRow.setTitle(getContext().getString(R.string.radio_defic) + " " + setgetAllChannels.getGname(getActivity()));
                else
                    cardRow.setTitle("רדיו -" + setgetAllChannels.getGname(getActivity()));
            } else {
                cardRow.setTitle(setgetAllChannels.getGname(getActivity()));
            }
            List<Card> cardList = new ArrayList<>();

            for (SetgetSubchannels subchannels : setgetAllChannels.getSubchannelsList()) {
                Card card = new Card();
                String title = subchannels.getRunning_epg_name(getActivity());
                String year = subchannels.getYear();
                // The year is appended only when it is non-blank and not the literal text "null";
                // a program "Show" with year y becomes "Show (y)".
                if (year != null && !year.trim().isEmpty() && !year.equals("null")) {
                    title = title + " (" + year + ")";
                }

                card.setTitle(title);
                String time = "";
                // End time is the start time plus the length; a non-numeric length throws
                // NumberFormatException, leaving the description as "start - ".
                try {
                    time = Constant.getTimeByAdding(Constant.parseInt(subchannels.getEpg_length()), subchannels.getEpg_time());
                } catch (NumberFormatException e) {

                }
                card.setDescription(subchannels.getEpg_time() + " - " + time);
                card.setLocalImageResource(subchannels.getImage());
                card.setMainObject(subchannels);
                if (setgetAllChannels.getIsradio().equals("1"))
                    card.setType(Card.Type.FAVORITE_RADIO);
                else
                    card.setType(Card.Type.FAVORITE_LIVE);
                cardList.add(card);
            }
            // Empty groups add no row and use no id, so row ids stay consecutive over the visible
            // rows.
            if (cardList.size() >0) {
                cardRow.setCards(cardList);
                cardRowLists.add(cardRow);
                mRowsAdapter.add(createCardRow(cardRow,-1));
            }

        }
        Log.i("DevoloTest","needToRemember:  "+needToRemember);
        // Reload path: finds the card whose channel id matches the one the player last played,
        // selects it after 10 ms, then shows and focuses the dock 400 ms later.
        if (needToRemember) {
          if (cardRowLists !=null && cardRowLists.size() >0 ) {
            int row = 0;
            for (CardRow cardrow : cardRowLists) {
                int cardRow = 0;
                boolean findCard = false;
                for (Card card : cardrow.getCards()) {
                    SetgetSubchannels subchannels = (SetgetSubchannels) card.getMainObject();

                    // The stored player channel id is cleared on the first match, so later cards
                    // cannot match and the channel is restored only once.
                    if (LiveChannelsPlayActivity.channelId != null && LiveChannelsPlayActivity.channelId.length() >0 && subchannels.getSub_channelsid().equals(LiveChannelsPlayActivity.channelId))
                    {
                        // row and cardRow are positions in cardRowLists and its card list, which
                        // match the adapter positions because both were filled in the same order.
                        final int rowPos = row;
                        final int cardPos = cardRow;
                        LiveChannelsPlayActivity.channelId ="";
                        findCard = true;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Log.i("DevoloTest","row:  "+rowPos+" cardRow: "+cardPos);

                            if (getRowsSupportFragment() != null)
                                getRowsSupportFragment().setSelectedPosition(rowPos, false, new ListRowPresenter.SelectItemViewHolderTask(cardPos));


                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (getView() != null) {
                                    final BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
                                    if (browseRowsFrameLayout != null) {
                                        // The listener detached in onResume is attached again only
                                        // now, so the selection jump above does not change the
                                        // title.
                                        setOnItemViewSelectedListener(onItemViewSelectedListener);

                                        browseRowsFrameLayout.requestFocus();
                                        browseRowsFrameLayout.setVisibility(View.VISIBLE);

                                        if(getSelectedRowViewHolder()!=null && getSelectedRowViewHolder().getRow() !=null)
                                        {
                                            if(getSelectedRowViewHolder().getRow().getId()!=0) {

                                                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(View.VISIBLE);
                                                favoriteTitle.systemMsgTitleView.setText("");
                                                favoriteTitle.systemMsgTextView.setText("");
                                                favoriteTitle.systemMsgTextView.setSelected(false);

                                            }
                                        }
                                    }
                                }
                            }, 400);


                        }, 10);
                    }
                    // Stops scanning this row after a match; later rows are still walked but find
                    // nothing once the id is cleared.
                    if(findCard)
                        break;
                    cardRow++;
                }
                row++;

            }
            // Fallback at 500 ms: shows the dock only if it is still invisible, meaning no channel
            // matched. After a match the dock was made visible at about 410 ms, so this does
            // nothing.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getView() != null) {
                    final BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
                    if (browseRowsFrameLayout != null && browseRowsFrameLayout.getVisibility() == View.INVISIBLE) {
                        setOnItemViewSelectedListener(onItemViewSelectedListener);
                        browseRowsFrameLayout.requestFocus();
                        browseRowsFrameLayout.setVisibility(View.VISIBLE);
                        if(getSelectedRowViewHolder()!=null && getSelectedRowViewHolder().getRow() !=null)
                        {
                           if(getSelectedRowViewHolder().getRow().getId()!=0) {
                               favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(View.VISIBLE);
                               favoriteTitle.systemMsgTitleView.setText("");
                               favoriteTitle.systemMsgTextView.setText("");
                               favoriteTitle.systemMsgTextView.setSelected(false);

                           }
                        }
                    }
                }
            }, 500);
          }

        }
        else {

            // First load: the rows stay invisible under the progress overlay while the selection
            // jumps to the end, then the middle, then row 0. They are shown and focused 100 ms
            // later, so none of the scrolling is seen. With no rows the dock is shown at once.
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            if (mRowsAdapter.size() > 0) {
                ProgressHUD.show(getContext());
                // Selection starts at the last row; on a reload the dock is shown by the path
                // above instead.
                setSelectedPosition(mRowsAdapter.size() - 1, true);
                if (getView() != null) {
                    final BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
                    if (browseRowsFrameLayout != null) {
                        browseRowsFrameLayout.setVisibility(View.INVISIBLE);
                    }
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedPosition(mRowsAdapter.size() / 2, true);
                        setSelectedPosition(0, true);

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ProgressHUD.hideD();
                                if (getView() != null) {
                                    final BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
                                    if (browseRowsFrameLayout != null) {
                                        browseRowsFrameLayout.setVisibility(View.VISIBLE);
                                        browseRowsFrameLayout.requestFocus();
                                        if(getSelectedRowViewHolder()!=null && getSelectedRowViewHolder().getRow() !=null)
                                        {
                                            if(getSelectedRowViewHolder().getRow().getId()!=0) {
                                                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(View.VISIBLE);
                                                favoriteTitle.systemMsgTitleView.setText("");
                                                favoriteTitle.systemMsgTextView.setText("");
                                                favoriteTitle.systemMsgTextView.setSelected(false);

                                            }
                                        }
                                    }
                                }
                            }
                        }, 100);
                    }
                }, 10);
            } else if (getView() != null) {
                // With no rows there is nothing to scroll through, so the dock is shown without
                // the progress overlay.
                getView().findViewById(R.id.browse_container_dock).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Every resume hides the dock and restarts the load chain; createRows shows the dock again
     * once the rows are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.isLiveChannels = true;
        if (getActivity() != null)
            getActivity().setTheme(R.style.Theme_Example_LeanbackBrowse);
        // Detached while the rows are reloaded and reattached by createRows, so the programmatic
        // selection changes do not update the title.
        setOnItemViewSelectedListener(null);
        if (getActivity() != null)
            ((HomeActivity) getActivity()).requestTabFocus(5);

        if (getView() != null) {
            final BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
            if (browseRowsFrameLayout != null) {
                browseRowsFrameLayout.setVisibility(View.INVISIBLE);
            }
        }
        // The tester login clears the list and skips the TV request, so only radio rows are built.
        if (logindetails.getString("name", "").equals("tester")) {
            allChannelsArrayList = null;
            GetAllRadioList("1");
        } else
            GetAllChannelsList("0");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused so selection callbacks do not touch the title; onResume keeps it
        // detached until createRows attaches it again.
        setOnItemViewSelectedListener(null);
    }

    /**
     * Row id 0 (the first row built) shows the branding view and the system message; every other
     * row restores the normal title components and clears the message.
     */
    private OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {


            Log.i("DEvoloTEst", "row ID: "+ row.getId());
            if (row.getId() == 0) {

                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(TitleViewAdapter.BRANDING_VIEW_VISIBLE);
                favoriteTitle.systemMsgTitleView.setText(system_msg_title);

                // The text is reset only when it differs from textRawMsg. Reselecting row 0 does
                // not restart it, and the selected state is set 3 seconds after a change.
                if(!favoriteTitle.systemMsgTextView.getText().toString().equals(textRawMsg)) {
                    new Handler(Looper.getMainLooper()).postDelayed(()->favoriteTitle.systemMsgTextView.setSelected(true), 3000);

                    favoriteTitle.systemMsgTextView.setText(textRawMsg);
                }


            } else {
                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(View.VISIBLE);
                favoriteTitle.systemMsgTitleView.setText("");
                favoriteTitle.systemMsgTextView.setText("");
                favoriteTitle.systemMsgTextView.setSelected(false);

            }
        }
    };

    /**
     * Builds a browse row from a CardRow: type 1 gives a section header, type 2 a divider, and
     * anything else a list row of its cards. rowNum -1 takes the next rowId, while any other value
     * is used as the id.
     */
    private Row createCardRow(CardRow cardRow, int rowNum) {

        switch (cardRow.getType()) {
            case 1:
                return new SectionRow(new HeaderItem(cardRow.getTitle()));
            case 2:
                return new DividerRow();
            default:
                CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                // Every card presenter in the row shares the current editMode flag.
                cardPresenterSelector.setEdit(editMode);
                ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

                for (Card card : cardRow.getCards()) {

                    cardRowAdapter.add(card);

                }

                CardListRow cardListRow = new CardListRow(new HeaderItem(cardRow.getTitle()), cardRowAdapter, cardRow);
                if (rowNum == -1) {
                    cardListRow.setId(rowId);
                    rowId++;
                } else {
                    cardListRow.setId(rowNum);
                }
                return cardListRow;
        }

    }

    /**
     * Orders the zapping list in getAllChannelsProcessing by numeric chid, returning -1, 0 or 1.
     */
    public class ChidComparator implements Comparator<SetgetSubchannels> {

        @Override
        public int compare(SetgetSubchannels o1, SetgetSubchannels o2) {

            // Chids are compared as numbers, so "9" sorts before "10" where string order would
            // not. A missing, empty or non-numeric chid counts as 0 and sorts first.
            if (Constant.parseChid(o1.getChid()).compareTo(Constant.parseChid(o2.getChid()) )< 0) {
                return -1;
            } else if (Constant.parseChid(o1.getChid()).compareTo(Constant.parseChid(o2.getChid()))> 0) {
                return  1;
            } else {
                return 0;
            }

        }
    }

}
