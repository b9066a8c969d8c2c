/*
 * Shows search results as Leanback card rows, one row each for live channels, recordings, TV
 * shows, movies and radio, and opens the matching player or detail screen when a card is clicked.
 * The fragment starts hidden; the host calls setList with the result lists, which makes it visible
 * and rebuilds every row through createRows and createCardRow. Clicking a recordings card inserts
 * an extra row of that recording's episodes at adapter position 2, and clicking one of those
 * episodes builds a sorted playlist before starting the record player. Most click paths pass their
 * data to the next screen by writing static fields on other classes before starting an activity.
 * Focus handling links up-key presses to a search field in the host activity through
 * setOnTopPressed and setFocusability.
 */
package israel14.androidradio.v2.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSearchRecordDates;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewSearchFragment extends BrowseSupportFragment {

    /**
     * Top-level adapter holding one Row per result group; createRows clears and refills it, and
     * addNewRow inserts or replaces its index 2.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private ArrayList<SetgetSearchRecordDates> recordList;
    public ArrayList<SetgetVodSubcategory> favEpisodesList;
    public ArrayList<SetgetMovies> favMoviesList;
    public ArrayList<SetgetSubchannels> liveChannelsList;
    public ArrayList<SetgetSubchannels> liveRadioList;
    /**
     * Recording group last clicked in the recordings row; the episode click handler reads its
     * detail list to build the playlist, so it must be set by a recording click first.
     */
    private SetgetSearchRecordDates openRecord;
    private String searchText;
    private Card clickedCard;
    private SharedPreferences logindetails;
    private String flagDelete;
    private View view;
    private SettingManager settings;


    private CardRow tvChannels;
    private CardRow record, recordDetails;
    private CardRow series;
    private CardRow movie;
    private CardRow radio;

    private View.OnClickListener onTopClicked;
    /**
     * Next id handed to auto-numbered rows; reset to 0 by createRows, so the five result rows get
     * ids 0 to 4 and each episodes row built afterwards takes the next one (5, then 6 on a second
     * recording click).
     */
    int rowId = 0;

    /**
     * ************************************** Basic Overrides
     * ****************************************
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets a static flag on HomeActivity that other screens may read; it is set every time
        // this view is created.
        HomeActivity.isFavoritesFragment = true;
        settings = new SettingManager(getActivity());
        // The whole browse view follows the app language setting: right-to-left when Hebrew is
        // chosen, left-to-right otherwise.
        if (settings.isHeb())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Hidden until setList or showView is called, so an empty row list is never shown before
        // results arrive.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so getView() is set here and the focus listener can be
        // attached to the browse frame.
        workaroundFocus();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Empty lists are set up so that the fields are not null before the host supplies the real
        // results through setList.
        liveChannelsList = new ArrayList<>();
        liveRadioList = new ArrayList<>();
        favEpisodesList = new ArrayList<>();
        favMoviesList = new ArrayList<>();
        recordList = new ArrayList<>();

        setupUi();
        // The adapter must exist before setList runs, since createRows clears and fills
        // mRowsAdapter.
        setupRowAdapter();
    }

    private void setupUi() {

        setHeadersState(HEADERS_DISABLED);

        // enable headers transition on back so headers panel can be brought back by pressing back.
        setHeadersTransitionOnBackEnabled(true);

        // Starts selection on the first row, which createRows fills with live channels.
        setSelectedPosition(0);
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Selection only logs the row id; it changes no state.
                Log.i("DEvoloTEst", "row ID: " + row.getId());
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Only Card items are handled; anything else in a row is ignored on click.
                if (!(item instanceof Card))
                    return;
                clickedCard = (Card) item;
                switch (clickedCard.getType()) {
                    // The show's id, image, name, favourite flag and year are written to static
                    // fields before the activity starts, so they already hold this show's values
                    // when NewVodTvShowActivity opens.
                    case SEARCH_TV_SHOW: {
                        final SetgetVodSubcategory tvShow = ((SetgetVodSubcategory) clickedCard.getMainObject());
                        VodSubcategoryFragment.vod_subcategory_id = tvShow.getSubcat_id();
                        VodSubcategoryFragment.vod_subcategory_image = tvShow.getShowpic();
                        VodSubcategoryFragment.vod_subcategory_name = tvShow.getName(getContext());
                        VodSubcategoryFragment.is_infav = tvShow.getIsinfav();
                        VodSubcategoryFragment.vod_subcategory_year = tvShow.getYear();
                        VodSubcategoryFragment.Cat_name = tvShow.getName(getActivity());
                        VodTvShowVideoFragment.flag = true;
                        getActivity().startActivity(new Intent(getActivity(), NewVodTvShowActivity.class));
                        break;
                    }
                    case SEARCH_MOVIE: {
                        final SetgetMovies clickedMovie = ((SetgetMovies) clickedCard.getMainObject());
                        // The movie player gets its state from static fields; the playlist is
                        // reset to a new empty list, so the player does not get a list left over
                        // from an earlier screen.
                        VodMovieVideoPlayActivity.flag_delete = true;
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                        SearchFragment.flag_page_change = 1;
                        VodMovieVideoPlayActivity.isinfav = clickedMovie.getMovies_isinfav();
                        VodMovieVideoPlayActivity.movie_play_cat = clickedMovie.getMovies_category(getActivity());
                        VodMovieVideoPlayActivity.vodid = clickedMovie.getMovies_id();
                        VodMovieVideoPlayActivity.flag_delete = true;
                        Intent playvod = new Intent(getActivity(), VodMovieVideoPlayActivity.class);
                        startActivity(playvod);
                        break;
                    }
                    case SEARCH_LIVE:
                        SetgetSubchannels mainData = (SetgetSubchannels) clickedCard.getMainObject();
                        // Both branches start LiveChannelsPlayActivity with the same three extras:
                        // sub-channel id, main channel id and icon.
                        if (mainData.getIsradio().equalsIgnoreCase("0")) {
                            Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            intent.putExtra("CHANNEL_ID", mainData.getSub_channelsid());
                            intent.putExtra("MAIN_CH_ID", mainData.getChid());
                            intent.putExtra("CH_ICON", mainData.getImage());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            intent.putExtra("CHANNEL_ID", mainData.getSub_channelsid());
                            intent.putExtra("MAIN_CH_ID", mainData.getChid());
                            intent.putExtra("CH_ICON", mainData.getImage());
                            startActivity(intent);
                        }
                        break;
                    case SEARCH_RECORD:
                        // Remembered for the episode click handler below; the episodes row is
                        // built from this record and selected at index 2, where addNewRow places
                        // it.
                        openRecord = (SetgetSearchRecordDates) clickedCard.getMainObject();
                        AllChannelsFragment.channel_id = openRecord.getChannelname();
                        Log.i("DEvoloTest", "Clicked: " + new Gson().toJson(openRecord));
                        addNewRow(openRecord);
                        // Index 2 is the row just inserted or replaced by addNewRow, directly
                        // below the recordings row at index 1.
                        setSelectedPosition(2);
                        break;
                    case SEARCH_RECORD_DETAILS:
                        final SetgetSearchRecordDatesDetails clickedDetail = (SetgetSearchRecordDatesDetails) clickedCard.getMainObject();
                        if (clickedDetail != null) {
                            RecordsPlayActivity.flag_delete = true;
                            LoadRecordListFragment.LoadScheduleRecordsList = new ArrayList<>();
                            ArrayList<SetgetSearchRecordDatesDetails> subRecordList = new ArrayList<>();
                            // Sorting a copy leaves the order of the open record's own detail list
                            // unchanged.
                            subRecordList.addAll(openRecord.getSetgetSearchRecordDatesDetailsArrayList());
                            // Newest first: the comparator orders by rdatetime descending, and
                            // every rdatetime must parse as a number or Double.valueOf throws
                            // during the sort.
                            Collections.sort(subRecordList, new DateComparator_subRecord());
                            // Each episode is converted into a SetgetLoadScheduleRecord in sorted
                            // order, so the shared LoadScheduleRecordsList holds the whole sorted
                            // group, not just the clicked episode.
                            for (int i = 0; i < subRecordList.size(); i++) {
                                SetgetLoadScheduleRecord setgetloadrecord = new SetgetLoadScheduleRecord();
                                setgetloadrecord.setRdatetime(subRecordList.get(i).getRdatetime());
                                setgetloadrecord.setShowpic(subRecordList.get(i).getShowpic());
                                setgetloadrecord.setStar(subRecordList.get(i).getStar());
                                setgetloadrecord.setGenre(subRecordList.get(i).getGenre());
                                setgetloadrecord.setChannel(subRecordList.get(i).getChannel());
                                setgetloadrecord.setDescription(subRecordList.get(i).getDescription());
                                setgetloadrecord.setLengthtime(subRecordList.get(i).getLengthtime());
                                setgetloadrecord.setName(subRecordList.get(i).getName(getContext()));
                                setgetloadrecord.setEname(subRecordList.get(i).getEname());
                                setgetloadrecord.setTime(subRecordList.get(i).getTime());
                                setgetloadrecord.setWday(subRecordList.get(i).getWday());
                                setgetloadrecord.setWeekno(subRecordList.get(i).getWeekno());
                                setgetloadrecord.setIsinfav(subRecordList.get(i).getIsinfav());
                                setgetloadrecord.setIsradio(subRecordList.get(i).getIsradio());
                                setgetloadrecord.setLogo(subRecordList.get(i).getLogo());
                                setgetloadrecord.setRdate(subRecordList.get(i).getDate());
                                LoadRecordListFragment.LoadScheduleRecordsList.add(setgetloadrecord);
                            }
                            SearchFragment.flag_page_change = 1;
                            // The clicked episode is given to the player through static fields,
                            // together with isSearch = true, after the playlist is fully built.
                            RecordsPlayActivity.rdatetime = clickedDetail.getRdatetime();
                            RecordsPlayActivity.show_pic = clickedDetail.getShowpic();
                            AllChannelsFragment.channel_name = clickedDetail.getChannelname();
                            RecordsPlayActivity.rating_record = clickedDetail.getStar();
                            RecordsPlayActivity.isSearch = true;

                            Intent play = new Intent(getContext(), RecordsPlayActivity.class);
                            startActivity(play);
                        }
                        break;
                    case FAVORITE_RADIO:
                        SetgetSubchannels radioChannel = (SetgetSubchannels) clickedCard.getMainObject();
                        // Radio favourites open the same live player with the same extras in both
                        // branches, just like SEARCH_LIVE above.
                        if (radioChannel.getIsradio().equalsIgnoreCase("0")) {
                            Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            intent.putExtra("CHANNEL_ID", radioChannel.getSub_channelsid());
                            intent.putExtra("MAIN_CH_ID", radioChannel.getChid());
                            intent.putExtra("CH_ICON", radioChannel.getImage());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            intent.putExtra("CHANNEL_ID", radioChannel.getSub_channelsid());
                            intent.putExtra("MAIN_CH_ID", radioChannel.getChid());
                            intent.putExtra("CH_ICON", radioChannel.getImage());
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }


    /* Keyboard focus workaround: left/right keep the focus where it is, up notifies the
     * top listener, blocks focus on the rows and moves focus to the search field.
     */
    public void workaroundFocus() {
        if (this.getView() != null) {

            // The search field is looked up in the host activity once, when this method runs, and
            // the up-key handler returns that same view each time.
            final View searchOrbView = getActivity().findViewById(R.id.edit_text_search);
            final BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                Log.i("DevoloTest", "search : workaroundFocus: " + direction);
                // Returning the current view for left and right keeps focus on it.
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)
                    return focused;
                else if (direction == View.FOCUS_UP) {
                    // The top listener receives a null view. Descendant focus on the rows is
                    // blocked after this, until setFocusability lifts it.
                    if (onTopClicked != null) {
                        onTopClicked.onClick(null);
                        browseFrameLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    return searchOrbView;
                }
                // Other directions, such as down, return null, which lets BrowseFrameLayout fall
                // back to its normal focus search.
                return null;
            });
        }
    }

    private void setupRowAdapter() {
        // Each row is drawn by the ShadowRowPresenterSelector; the cards inside a row get their
        // own CardPresenterSelector in createCardRow.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
    }

    public void setList(ArrayList<SetgetSubchannels> liveChannelsList,
                        ArrayList<SetgetSubchannels> liveRadioList,
                        ArrayList<SetgetVodSubcategory> favEpisodesList,
                        ArrayList<SetgetMovies> favMoviesList,
                        ArrayList<SetgetSearchRecordDates> recordList, String search) {
        // Showing the view here means the first results call alone is enough to make the fragment
        // visible.
        getView().setVisibility(View.VISIBLE);
        // The fields now refer to the caller's lists, and every row is rebuilt from them right
        // after, so each call fully replaces the previous results.
        this.liveChannelsList = liveChannelsList;
        this.liveRadioList = liveRadioList;
        this.favEpisodesList = favEpisodesList;
        this.favMoviesList = favMoviesList;
        this.recordList = recordList;
        this.searchText = search;
        createRows();
        startEntranceTransition();
    }

    /**
     * Tracks whether index 2 currently holds an episodes row: false means insert, true means
     * replace, so repeated recording clicks never stack extra rows.
     */
    private boolean firstTimeAdded = false;

    private void addNewRow(SetgetSearchRecordDates record) {
        recordDetails = new CardRow();
        // Title example: three episodes on a channel give the channel name, " - ", the result
        // label and "3"; with no episodes the row has no title set.
        if (record != null && record.getSetgetSearchRecordDatesDetailsArrayList().size() > 0)
            recordDetails.setTitle(record.getSetgetSearchRecordDatesDetailsArrayList().get(0).getChannelname() + " - " + getString(R.string.result) + " " + record.getSetgetSearchRecordDatesDetailsArrayList().size());
        List<Card> cards = new ArrayList<>();
        for (SetgetSearchRecordDatesDetails recordDetail : record.getSetgetSearchRecordDatesDetailsArrayList()) {
            Card card = new Card();
            String date = "";
            // In Hebrew mode a fixed prefix goes before the weekday name; both forms then add the
            // date from getUnixDate on rdatetime.
            if (settings.isHeb())
                date = "\u05d9\u05d5\u05dd " + Constant.dayByGivenDate(getContext(), recordDetail.getWday()) + " " + Constant.getUnixDate(getContext(), recordDetail.getRdatetime());
            else
                date = Constant.dayByGivenDate(getContext(), recordDetail.getWday()) + " " + Constant.getUnixDate(getContext(), recordDetail.getRdatetime());
            card.setTitle(recordDetail.getName(getContext()));
            card.setDescription(date);
            // The stored picture path is prefixed with "https:" to form the image address; the
            // same is done for shows and movies.
            card.setLocalImageResource("https:" + recordDetail.getShowpic());
            card.setMainObject(recordDetail);
            card.setType(Card.Type.SEARCH_RECORD_DETAILS);
            // 129.5 by 230 dp is about a 16:9 card (230 / 129.5 ≈ 1.78), somewhat larger than the
            // 116 by 206 dp show and movie cards.
            card.setHeight(Tools.convertDpToPixel(129.5f, getContext()));
            card.setWidth(Tools.convertDpToPixel(230, getContext()));
            cards.add(card);
        }
        recordDetails.setCards(cards);
        // Inserting at 2 pushes the TV shows, movies and radio rows down by one, so they sit at 3
        // to 5 while the episodes row exists.
        if (!firstTimeAdded) {
            firstTimeAdded = true;
            mRowsAdapter.add(2, createCardRow(recordDetails, -1));
        } else
            mRowsAdapter.replace(2, createCardRow(recordDetails, -1));
    }

    private void createRows() {
        // Resetting the id counter gives the rebuilt rows the same ids as the earlier build: live
        // 0, recordings 1, shows 2, movies 3, radio 4.
        rowId = 0;
        mRowsAdapter.clear();
        // the record details row was removed together with the other rows
        firstTimeAdded = false;

        tvChannels = new CardRow();
        // Each row title is a found label, the number of items in that group and an items label,
        // so an empty group still gets a row that shows 0.
        tvChannels.setTitle(getString(R.string.live_streaming_found) + " " + liveChannelsList.size() + " " + getString(R.string.items_search));
        List<Card> cards = new ArrayList<>();
        for (SetgetSubchannels sub : liveChannelsList) {
            Card card = new Card();
            String program = sub.getEpg_name();
            String year = sub.getYear();
            // A non-blank year is appended in brackets, for example a programme plus year 2019
            // becomes "Programme (2019)".
            if (year != null && !year.trim().isEmpty())
                program = program + " (" + year + ")";
            String finishtime = "";
            // If the duration does not parse, the end time stays empty and the description reads
            // only the start time followed by " - ".
            try {
                finishtime = Constant.getTimeByAdding(Constant.parseInt(sub.getDuration()), sub.getTime());
            } catch (NumberFormatException ignore) {
            }
            String date = sub.getTime() + " - " + finishtime;
            card.setTitle(program);
            card.setDescription(date);
            card.setLocalImageResource(sub.getImage());
            card.setMainObject(sub);
            card.setType(Card.Type.SEARCH_LIVE);
            cards.add(card);
        }
        tvChannels.setCards(cards);
        mRowsAdapter.add(createCardRow(tvChannels, -1));

        record = new CardRow();
        record.setTitle(getString(R.string.recording_found) + " " + recordList.size() + " " + getString(R.string.items_search));
        List<Card> cardsRec = new ArrayList<>();
        for (SetgetSearchRecordDates rec : recordList) {
            Card card = new Card();

            // Recording cards show only the result count and the channel logo; the individual
            // episodes appear once the card is clicked.
            card.setTitle(getString(R.string.result) + " " + rec.getSetgetSearchRecordDatesDetailsArrayList().size());
            card.setLocalImageResource(rec.getChannel_logo());
            card.setMainObject(rec);
            card.setType(Card.Type.SEARCH_RECORD);
            cardsRec.add(card);
        }
        record.setCards(cardsRec);
        mRowsAdapter.add(createCardRow(record, -1));


        series = new CardRow();
        series.setTitle(getString(R.string.tv_shows_found) + " " + favEpisodesList.size() + " " + getString(R.string.items_search));
        List<Card> cardsSeries = new ArrayList<>();
        for (SetgetVodSubcategory subcategory : favEpisodesList) {
            Card card = new Card();
            card.setTitle(subcategory.getName(getActivity()));
            card.setLocalImageResource("https:" + subcategory.getShowpic());
            card.setMainObject(subcategory);
            card.setType(Card.Type.SEARCH_TV_SHOW);
            card.setHeight(Tools.convertDpToPixel(116f, getContext()));
            card.setWidth(Tools.convertDpToPixel(206, getContext()));
            cardsSeries.add(card);
        }
        series.setCards(cardsSeries);
        mRowsAdapter.add(createCardRow(series, -1));

        movie = new CardRow();
        movie.setTitle(getString(R.string.movies_found) + " " + favMoviesList.size() + " " + getString(R.string.items_search));
        List<Card> cardsMovie = new ArrayList<>();
        for (SetgetMovies setgetMovies : favMoviesList) {
            Card card = new Card();
            card.setTitle(setgetMovies.getMovies_name(getActivity()));
            card.setLocalImageResource("https:" + setgetMovies.getMovies_pic());
            card.setDescription(setgetMovies.getMovies_year());
            // Star values go through Constant.parseFloat before they become the card rating.
            card.setRating(Constant.parseFloat(setgetMovies.getMovies_stars()));
            card.setMainObject(setgetMovies);
            card.setType(Card.Type.SEARCH_MOVIE);
            card.setHeight(Tools.convertDpToPixel(116f, getContext()));
            card.setWidth(Tools.convertDpToPixel(206, getContext()));
            cardsMovie.add(card);
        }
        movie.setCards(cardsMovie);
        mRowsAdapter.add(createCardRow(movie, -1));

        radio = new CardRow();
        radio.setTitle(getString(R.string.radio_found) + " " + liveRadioList.size() + " " + getString(R.string.items_search));
        List<Card> cardsRadio = new ArrayList<>();
        for (SetgetSubchannels setgetRadio : liveRadioList) {
            Card card = new Card();
            // Radio cards get an empty title and only the channel image.
            card.setTitle("");
            card.setLocalImageResource(setgetRadio.getImage());
            card.setType(Card.Type.FAVORITE_RADIO);
            card.setMainObject(setgetRadio);
            cardsRadio.add(card);
        }
        radio.setCards(cardsRadio);
        mRowsAdapter.add(createCardRow(radio, -1));

        // Focus is requested on the rebuilt view so key navigation can reach the new rows.
        getView().requestFocus();
    }

    /**
     * A rowIndex of -1 means take the next auto id from rowId; any other value is used as the row
     * id unchanged. Every call in this class passes -1.
     */
    private Row createCardRow(CardRow cardRow, int rowIndex) {
        Row row = null;
        // Type 2 gives a plain divider and type 1 a header-only section row; neither holds cards
        // or gets an id. Every other type becomes a CardListRow with its cards.
        switch (cardRow.getType()) {
            case 2:
                row = new DividerRow();
                break;
            case 1:
                row = new SectionRow(new HeaderItem(cardRow.getTitle()));
                break;
            default:
                CardPresenterSelector cardPresenter = new CardPresenterSelector(getActivity());
                // Each row's card presenter gets the current search text, so rows built by
                // addNewRow use the text from the last setList call.
                cardPresenter.setSearchText(searchText);
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
                List<Card> cards = cardRow.getCards();
                for (Card card : cards)
                    adapter.add(card);
                row = new CardListRow(new HeaderItem(cardRow.getTitle()), adapter, cardRow);
                if (rowIndex == -1) {
                    row.setId(rowId);
                    rowId++;
                } else
                    row.setId(rowIndex);
        }
        return row;
    }

    public void setOnTopPressed(View.OnClickListener onTopClicked) {
        this.onTopClicked = onTopClicked;
    }

    /**
     * Orders episodes by numeric rdatetime, largest first: "1700" compared with "1600" returns -1,
     * so 1700 comes first; equal values return 0 and keep their order, as Collections.sort is
     * stable.
     */
    class DateComparator_subRecord implements Comparator<SetgetSearchRecordDatesDetails> {

        @Override
        public int compare(SetgetSearchRecordDatesDetails lhs, SetgetSearchRecordDatesDetails rhs) {
            Double d1 = Double.valueOf(lhs.getRdatetime());
            Double d2 = Double.valueOf(rhs.getRdatetime());
            if (d1.compareTo(d2) < 0) {
                return 1;
            } else if (d1.compareTo(d2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Only changes visibility; the rows and the lists stay as they are.
     */
    public void showView() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hideView() {
        getView().setVisibility(View.GONE);
    }

    /**
     * Lets the rows take focus again once focus has gone to the search field. The top listener
     * calls this before the rows are blocked, so the block is lifted right after.
     */
    public void setFocusability() {
        final ViewGroup browseFrame = getView().findViewById(R.id.browse_frame);
        // Posting defers the change until after the current focus handling on the UI thread has
        // finished, so the block set by the up-key handler is in place before it is lifted.
        browseFrame.post(() -> browseFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS));
    }
}
