/*
 * Shows the session's favorites as four Leanback rows (live TV channels, series, movies and
 * radio), fetched from the server each time the screen resumes. GetFavorites sends the request.
 * favoriteProcessing parses the reply into four model lists, and createRows turns them into
 * CardRow objects and list rows with ids 0 to 3, then reselects the last opened card through
 * scrollTo. A title button toggles the static edit flag shared with FavoritesFragment. While that
 * flag is set, a click removes the item on the server and removeProcessing drops the card from its
 * row; otherwise the click opens the matching player or show screen. The selection listener and
 * the rows dock are detached and hidden during each reload and restored once the rows are built.
 */
package israel14.androidradio.v2.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.FavoritesFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetEpisodes;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.presenters.views.titles.FavoriteTitleView;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFavoriteFragment extends BrowseSupportFragment {
    private Activity activity;
    /**
     * Set by remove to delete_live, delete_radio, delete_movie or delete_tvshow, and read by
     * removeProcessing to pick the row to update. It stays null until the first removal.
     */
    private String flagDelete;
    private ArrayObjectAdapter mRowsAdapter;
    private SettingManager settings;
    /**
     * Row models from the latest createRows. removeProcessing edits their card lists in place, and
     * updateList and updateRow reuse them. They are null before the first reply is processed.
     */
    private CardRow tvChannels, series, movie, radio;
    /**
     * Holds the four CardRow objects in adapter order, so an index here matches the row position
     * passed to scrollTo.
     */
    private ArrayList<CardRow> cardRowLists;
    /**
     * Card of the most recent click. removeProcessing removes it from its row's card list when the
     * server answers.
     */
    private Card clickedCard;

    private SharedPreferences logindetails;
    /**
     * Parsed favorites from the last reply, cleared at the start of each favoriteProcessing and
     * read by createRows. liveChannelsList gets channels whose isradio is 0, and liveRadioList
     * gets all others.
     */
    public ArrayList<SetgetSubchannels> liveChannelsList;
    public ArrayList<SetgetSubchannels> liveRadioList;
    public ArrayList<SetgetEpisodes> favEpisodesList;
    public ArrayList<SetgetMovies> favMoviesList;
    /**
     * True when createRows found rows already in the adapter, meaning this is a reload rather than
     * the first build; only then is the previous card reselected.
     */
    boolean needToRemember = false;
    /**
     * Next id handed out by createCardRow for rows added with rowNum -1. It is reset to 0 before
     * each full build, so the rows get ids 0, 1, 2, 3 in adapter order.
     */
    int rowId = 0;
    /**
     * Custom title view from onInflateTitleView. It holds the edit toggle text and the title
     * adapter whose component visibility the selection listener switches.
     */
    public FavoriteTitleView favoriteTitle;
    // ids of the last opened item, used to restore the selection after reloading
    private String liveId = "", episodeId = "", movieId = "", radioId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so createRows can resolve row titles from string resources through this reference.
        activity = (Activity) context;
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Replaces the default Leanback title with the favorites layout. This runs while the view
        // is created, before onActivityCreated, so favoriteTitle is set by the time setupUi
        // attaches its click listener.
        View mainView = inflater.inflate(R.layout.favorite_title_view_main, parent, false);
        favoriteTitle = mainView.findViewById(R.id.favorite_title);
        Log.i("FavoritesDebug", "onInflateTitleView");
        return mainView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Static flag read through HomeActivity; it stays true from here until onDestroyView
        // resets it.
        HomeActivity.isFavoritesFragment = true;
        settings = new SettingManager(getActivity());
        // Mirrors the whole view for Hebrew so rows and cards run right to left.
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clears the flag set in onViewCreated.
        HomeActivity.isFavoritesFragment = false;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the fragment view, which exists by this point in the lifecycle.
        workaroundFocus();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // The lists are created once here and only cleared afterwards, so their references stay
        // valid across reloads.
        liveChannelsList = new ArrayList<SetgetSubchannels>();
        liveRadioList = new ArrayList<SetgetSubchannels>();

        favEpisodesList = new ArrayList<>();
        favMoviesList = new ArrayList<>();
        // These calls only configure the screen. The data arrives later from GetFavorites, called
        // in onResume.
        setupUi();
        setupRowAdapter();

    }

    private void setupUi() {
        // Only the rows are shown, with no side header panel, and selection starts at the first
        // row.
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);
        // Toggles the edit flag shared with FavoritesFragment. It then rebuilds the rows so each
        // card presenter picks up the new state, and switches the label between close edit and
        // edit.
        favoriteTitle.getTitleView().setOnClickListener(view -> {

            if (!FavoritesFragment.is_editfav) {
                FavoritesFragment.is_editfav = true;
                updateLists();
                favoriteTitle.getTitleView().setText(R.string.close_edit);

            } else {
                FavoritesFragment.is_editfav = false;
                updateLists();
                favoriteTitle.getTitleView().setText(R.string.edit);
            }


        });

        // Attached here, detached again in onResume and onPause, and reattached after each reload.
        setOnItemViewSelectedListener(onItemViewSelectedListener);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {

            // Section and divider rows can carry items that are not cards; only Card clicks are
            // handled.
            if (!(item instanceof Card)) {
                return;
            }

            Card card = (Card) item;
            // Kept for removeProcessing, which runs later when the server answers a removal.
            clickedCard = card;
            switch (card.getType()) {
                case FAVORITE_LIVE:
                    SetgetSubchannels setgetSubchannels = (SetgetSubchannels) card.getMainObject();

                    // In edit mode the click removes the item instead of opening it. The card
                    // stays on screen until the server confirms.
                    if (FavoritesFragment.is_editfav) {
                        remove("live", setgetSubchannels.getSub_channelsid());
                    } else {
                        // Only the id of the opened kind is kept and the other three are cleared.
                        // That way the next createRows, after the player returns and onResume
                        // reloads, knows which row and card to reselect.
                        liveId = setgetSubchannels.getSub_channelsid();
                        episodeId = "";
                        movieId = "";
                        radioId = "";
                        // The channel id reaches the player both through this static field and as
                        // an intent extra.
                        AllChannelsFragment.channel_id = setgetSubchannels.getSub_channelsid();
                        Intent ii = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                        ii.putExtra("CHANNEL_ID", setgetSubchannels.getSub_channelsid());
                        ii.putExtra("MAIN_CH_ID", setgetSubchannels.getChid());
                        ii.putExtra("CH_ICON", setgetSubchannels.getImage());
                        getActivity().startActivity(ii);
                    }
                    break;
                case FAVORITE_TV_SHOW:
                    SetgetEpisodes setgetEpisodes1 = (SetgetEpisodes) card.getMainObject();
                    if (FavoritesFragment.is_editfav) {
                        remove("episode", setgetEpisodes1.getEpisode_id());
                    } else {
                        liveId = "";
                        episodeId = setgetEpisodes1.getEpisode_id();
                        movieId = "";
                        radioId = "";
                        // The show screen reads its input from static fields on
                        // VodSubcategoryFragment rather than intent extras, so these must be set
                        // before startActivity. The show name is used for both the subcategory
                        // name and Cat_name.
                        VodSubcategoryFragment.vod_subcategory_id = setgetEpisodes1.getEpisode_id();
                        VodSubcategoryFragment.vod_subcategory_image = setgetEpisodes1.getEpisodes_pic();
                        VodSubcategoryFragment.vod_subcategory_name = setgetEpisodes1.getEpisode_name(getActivity());
                        VodSubcategoryFragment.Cat_name = setgetEpisodes1.getEpisode_name(getActivity());
                        VodSubcategoryFragment.is_infav = "1";
                        VodTvShowVideoFragment.flag = true;
                        getActivity().startActivity(new Intent(getActivity(), NewVodTvShowActivity.class));
                    }
                    break;
                case FAVORITE_MOVIE:
                    SetgetMovies setgetMovies1 = (SetgetMovies) card.getMainObject();
                    if (FavoritesFragment.is_editfav) {
                        remove("movie", setgetMovies1.getMovies_id());
                    } else {
                        liveId = "";
                        episodeId = "";
                        movieId = setgetMovies1.getMovies_id();
                        radioId = "";
                        // The player gets its own new list holding all favorite movies. Clearing
                        // favMoviesList on the next reload therefore leaves that list intact.
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList.addAll(favMoviesList == null ? new ArrayList<>() : favMoviesList);
                        // The favorite state, category and id reach the player through its static
                        // fields, set before it starts.
                        VodMovieVideoPlayActivity.isinfav = setgetMovies1.getMovies_isinfav();
                        VodMovieVideoPlayActivity.movie_play_cat = setgetMovies1.getMovies_category(getActivity());
                        VodMovieVideoPlayActivity.vodid = setgetMovies1.getMovies_id();
                        VodMovieVideoPlayActivity.flag_delete = true;
                        getActivity().startActivity(new Intent(getActivity(), VodMovieVideoPlayActivity.class));
                    }
                    break;
                case FAVORITE_RADIO:
                    SetgetSubchannels setgetSubchannels1 = (SetgetSubchannels) card.getMainObject();

                    if (FavoritesFragment.is_editfav) {
                        remove("radio", setgetSubchannels1.getSub_channelsid());
                    } else {
                        // Radio opens the same live player as TV channels; only radioId differs,
                        // so the radio row is the one reselected on return.
                        liveId = "";
                        episodeId = "";
                        movieId = "";
                        radioId = setgetSubchannels1.getSub_channelsid();
                        Intent intent = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                        intent.putExtra("CHANNEL_ID", setgetSubchannels1.getSub_channelsid());
                        intent.putExtra("MAIN_CH_ID", setgetSubchannels1.getChid());
                        intent.putExtra("CH_ICON", setgetSubchannels1.getImage());
                        getActivity().startActivity(intent);
                    }
                    break;


            }
            Log.i("FavoritesDebug", "card: " + new Gson().toJson(card));

        });
    }

    /**
     * Shows the title's branding component only while a card in the row with id 0, the TV channel
     * row, is selected. Any other row passes no visibility flags.
     */
    private OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            Log.i("FavoritesDebug", "row ID: " + row.getId());
            if (row.getId() == 0) {
                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(TitleViewAdapter.BRANDING_VIEW_VISIBLE);
            } else {
                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(0);
            }


        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // The listener stays detached while the rows are rebuilt and is reattached in createRows
        // or scrollTo (or when the reply is no list), so selection changes during the reload do not
        // change the title components.
        setOnItemViewSelectedListener(null);
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).requestTabFocus(6);
        }
        // The rows dock stays hidden until createRows or scrollTo makes it visible again after the
        // reload, or GetFavorites does when the reply is no list.
        BrowseRowsFrameLayout browseRowsFrameLayout = getView().findViewById(R.id.browse_container_dock);
        if (browseRowsFrameLayout != null) {
            browseRowsFrameLayout.setVisibility(View.INVISIBLE);
        }
        GetFavorites();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached so selection events while the screen is hidden do not change the title
        // components.
        setOnItemViewSelectedListener(null);
    }

    /**
     * type is compared ignoring case, and anything other than movie, live or radio is treated as a
     * TV show. Live and radio send the same request, and flagDelete is what later tells them
     * apart.
     */
    public void remove(String type, String id) {
        if (type.equalsIgnoreCase("movie")) {
            RemoveFavoritesMovies(id);
            flagDelete = "delete_movie";
        } else if (type.equalsIgnoreCase("live")) {
            RemoveFavoritesLiveChannelRadio(id);
            flagDelete = "delete_live";
        } else if (type.equalsIgnoreCase("radio")) {
            RemoveFavoritesLiveChannelRadio(id);
            flagDelete = "delete_radio";
        } else {
            RemoveFavoritesTvshow(id);
            flagDelete = "delete_tvshow";
        }
    }

    /**
     * Builds a removal request for a movie, keyed by vod id. sid falls back to an empty string
     * when no session is stored, and unused fields are sent empty.
     */
    void RemoveFavoritesMovies(String vodid) {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "2";
        request.act = "11";
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;
        callRemove(request);
    }

    /**
     * Same shape as RemoveFavoritesMovies but with a different stfor code; vodid carries the show
     * id.
     */
    void RemoveFavoritesTvshow(String vodid) {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "3";
        request.act = "11";
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;
        callRemove(request);
    }

    /**
     * Channels and radio are keyed by ch instead of vodid, which is sent empty.
     */
    void RemoveFavoritesLiveChannelRadio(String ch) {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "0";
        request.act = "11";
        request.ch = ch;
        request.dateTime = "";
        request.vodid = "";
        callRemove(request);
    }

    private void callRemove(FavoriteRequest request) {
        // The reply arrives asynchronously as a string. A reply that is not valid JSON is only
        // printed and changes nothing on screen.
        ServerApi.General.favoriteCall(getActivity(), request, response -> {

            try {
                removeProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The row to update depends on flagDelete and clickedCard, both set by the most recent click.
     * If another card is removed before this response arrives, they point at that later card. A
     * response without results (the server refused) shows no toast and keeps the card.
     */
    private void removeProcessing(JSONObject response) {
        if (!response.has("results")) {
            return;
        }

        System.out.println("Response for Remove Live Channels --------" + response.toString());
        Toast.makeText(getActivity(), getString(R.string.successfully_removed_favorites), Toast.LENGTH_SHORT).show();
        // Row indexes follow the build order in createRows: 0 channels, 1 series, 2 movies, 3
        // radio. For example, delete_movie removes the card from movie's list and rebuilds row 2
        // from it.
        if (flagDelete.equalsIgnoreCase("delete_live")) {

            tvChannels.getCards().remove(clickedCard);
            updateRow(tvChannels, 0);
        } else if (flagDelete.equalsIgnoreCase("delete_radio")) {

            radio.getCards().remove(clickedCard);
            updateRow(radio, 3);
        } else if (flagDelete.equalsIgnoreCase("delete_movie")) {

            movie.getCards().remove(clickedCard);
            updateRow(movie, 2);
        } else if (flagDelete.equalsIgnoreCase("delete_tvshow")) {

            series.getCards().remove(clickedCard);
            updateRow(series, 1);
        }
    }

    /**
     * Rebuilds every row so that new presenters pick up the current edit flag.
     */
    private void updateLists() {
        updateList();
    }

    // Keeps left/right focus inside the rows and sends up focus to the edit button
    public void workaroundFocus() {
        if (getView() != null) {
            // Looked up in the activity's views, not this fragment's. If it is absent, up focus
            // gets null and the frame's default search runs.
            View editFavorites = getActivity().findViewById(R.id.edit_favorites);

            ((BrowseFrameLayout) getView().findViewById(R.id.browse_frame)).setOnFocusSearchListener((focused, direction) -> {
                // At the end of a row, returning the focused view keeps focus where it is instead
                // of letting it leave the rows. Returning null for other directions, such as down,
                // lets the normal search decide.
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)
                    return focused;
                else if (direction == View.FOCUS_UP) {
                    return editFavorites;
                }
                return null;
            });
        }
    }

    private void setupRowAdapter() {
        // One adapter is created here and then cleared and refilled on every reload, so the
        // fragment keeps the same adapter instance.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
    }

    /**
     * Requests the whole favorites list with fixed codes. The callback hands the parsed reply to
     * favoriteProcessing, which ends by building the rows.
     */
    void GetFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "99";
        request.act = "0";
        request.ch = "";
        request.dateTime = "";
        request.vodid = "";
        ServerApi.General.favoriteCall(getActivity(), request, response -> {
            // A screen closed before the list arrives (the Home key, say) has no rows to build.
            if (!isAdded())
                return;
            try {
                favoriteProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                // The rows keep what they showed, and are shown again with the listener.
                setOnItemViewSelectedListener(onItemViewSelectedListener);
                if (getView() != null) {
                    getView().findViewById(R.id.browse_container_dock).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void favoriteProcessing(JSONObject response) {
        // All four lists are emptied first so a reload replaces the previous favorites instead of
        // adding to them. A reply without results still reaches createRows and yields four empty
        // rows.
        rowId = 0;
        liveChannelsList.clear();
        liveRadioList.clear();
        favEpisodesList.clear();
        favMoviesList.clear();
        JSONObject objectAll = response.optJSONObject("results");
        if (objectAll != null) {
            JSONArray jsonArrayLive = objectAll.optJSONArray("live");
            if (jsonArrayLive != null) {
                // Each live entry is parsed in its own try, so an entry missing a required field
                // is skipped without affecting the others.
                for (int index = 0; index < jsonArrayLive.length(); index++) {
                    try {
                        JSONObject channel = jsonArrayLive.getJSONObject(index).optJSONObject("channel");
                        if (channel != null) {
                            // Any isradio value other than 0 sends the channel to the radio list,
                            // including the empty string that optString returns when the key is
                            // missing.
                            if (!channel.optString("isradio").equalsIgnoreCase("0")) {
                                SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                                setgetSubchannels.setSub_channelsid(channel.optString("id"));
                                setgetSubchannels.setName(channel.optString("name"));
                                setgetSubchannels.setEname(channel.optString("ename"));
                                JSONObject all_logos = channel.optJSONObject("allLogos");
                                if (all_logos != null) {
                                    setgetSubchannels.setImage(all_logos.optString("general"));
                                }
                                setgetSubchannels.setGname(channel.optString("gname"));
                                setgetSubchannels.setIsradio(channel.optString("isradio"));
                                setgetSubchannels.setIsinfav("1");
                                liveRadioList.add(setgetSubchannels);
                            } else {
                                SetgetSubchannels setgetSubchannels2 = new SetgetSubchannels();
                                setgetSubchannels2.setSub_channelsid(channel.optString("id"));
                                setgetSubchannels2.setName(channel.optString("name"));
                                setgetSubchannels2.setEname(channel.optString("ename"));
                                JSONObject all_logos = channel.optJSONObject("allLogos");
                                if (all_logos != null) {
                                    setgetSubchannels2.setImage(all_logos.optString("general"));
                                }
                                setgetSubchannels2.setGname(channel.optString("gname"));
                                setgetSubchannels2.setIsradio(channel.optString("isradio"));
                                setgetSubchannels2.setIsinfav("1");
                                try {
                                    setgetSubchannels2.setChid(channel.optString("chid"));
                                } catch (Exception e) {
                                    setgetSubchannels2.setChid("0");
                                }
                                // TV channels need a show object here. getJSONObject throws when
                                // it is missing, and the catch below drops just this channel.
                                JSONObject show = channel.getJSONObject("show");
                                setgetSubchannels2.setRunning_epg_name(show.optString("name"));
                                setgetSubchannels2.setRunning_epg_ename(show.optString("ename"));
                                setgetSubchannels2.setEpg_time(show.optString("time"));
                                setgetSubchannels2.setEpg_length(show.optString("lengthtime"));
                                liveChannelsList.add(setgetSubchannels2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray jsonArrayVod = objectAll.optJSONArray("vod");
            if (jsonArrayVod != null) {
                // Here the try wraps the whole loop. An entry without show or category ends
                // parsing, and only the movies before it are kept.
                try {
                    for (int index = 0; index < jsonArrayVod.length(); index++) {
                        JSONObject jsonObjectVod = jsonArrayVod.getJSONObject(index);
                        JSONObject show = jsonObjectVod.getJSONObject("show");
                        SetgetMovies setgetMovies = new SetgetMovies();
                        setgetMovies.setMovies_id(show.optString("id"));
                        setgetMovies.setMovies_pic(show.optString("picture"));
                        setgetMovies.setMovies_name(show.optString("name"));
                        setgetMovies.setMovies_ename(show.optString("ename"));
                        // Missing length and, below, stars default to 0, so later numeric parsing
                        // sees a number rather than an empty string.
                        setgetMovies.setMovies_length(show.optString("length", "0"));
                        setgetMovies.setViews(show.optString("views", ""));
                        setgetMovies.setMovies_genre(show.optString("genre", ""));
                        setgetMovies.setEmovies_genre(show.optString("egenre", ""));
                        setgetMovies.setMovies_year(show.optString("year"));
                        setgetMovies.setCreated(show.optString("created"));
                        setgetMovies.setMovies_description(show.optString("description"));
                        setgetMovies.setCateid(show.optString("cateid"));
                        setgetMovies.setAlreadySeen(show.optBoolean("isAlreadySeen"));
                        setgetMovies.seenPos(show.optInt("position"));

                        JSONObject category = jsonObjectVod.getJSONObject("category");
                        setgetMovies.setMovies_stars(category.optString("stars", "0"));
                        setgetMovies.setMovies_category(category.optString("name", ""));
                        setgetMovies.setMovies_ecategory(category.optString("ename", ""));
                        setgetMovies.setMovies_isinfav("1");
                        favMoviesList.add(setgetMovies);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray jsonArrayTvshow = objectAll.optJSONArray("tvshow");
            if (jsonArrayTvshow != null) {
                // As with movies, the first malformed entry ends the loop. The id, name and
                // picture come from category, while isAlreadySeen is read from the entry itself.
                try {
                    for (int index = 0; index < jsonArrayTvshow.length(); index++) {
                        JSONObject jsonObjectTvshow = jsonArrayTvshow.getJSONObject(index);
                        JSONObject category = jsonObjectTvshow.getJSONObject("category");
                        SetgetEpisodes setgetEpisodes = new SetgetEpisodes();
                        setgetEpisodes.setEpisode_id(category.optString("id"));
                        setgetEpisodes.setEpisode_name(category.optString("name"));
                        setgetEpisodes.setEpisode_ename(category.optString("ename"));
                        setgetEpisodes.setEpisodes_pic(category.optString("showpic"));
                        setgetEpisodes.setEpisode_isinfav("1");
                        setgetEpisodes.setAlreadySeen(jsonObjectTvshow.optBoolean("isAlreadySeen"));
                        setgetEpisodes.seenPos(category.optInt("position"));
                        favEpisodesList.add(setgetEpisodes);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rows are built even when nothing was parsed.
        createRows();
        startEntranceTransition();
    }

    public void updateRow(CardRow cardRow, int rowNum) {
        // Replaces a single row in place and keeps the others. The new row's id is set to rowNum,
        // which matches its position because the rows were added as 0 to 3.
        mRowsAdapter.replace(rowNum, createCardRow(cardRow, rowNum));
    }

    public void updateList() {
        // Rebuilds all four rows from the existing CardRow objects without a server call. rowId is
        // reset so the ids come out as 0 to 3 again. Before the first reply the CardRow fields are
        // null, and createCardRow substitutes empty rows.
        rowId = 0;
        mRowsAdapter.clear();
        mRowsAdapter.add(createCardRow(tvChannels, -1));
        mRowsAdapter.add(createCardRow(series, -1));
        mRowsAdapter.add(createCardRow(movie, -1));
        mRowsAdapter.add(createCardRow(radio, -1));
    }

    private void createRows() {
        rowId = 0;
        // A non-empty adapter means rows from an earlier load exist, so this is a reload and the
        // last opened card should be reselected.
        if (mRowsAdapter.size() > 0) {
            needToRemember = true;
        } else {
            needToRemember = false;
        }
        mRowsAdapter.clear();
        cardRowLists = new ArrayList<>();
        tvChannels = new CardRow();
        tvChannels.setTitle(activity.getString(R.string.tv_channels));
        List<Card> cards = new ArrayList<>();
        for (SetgetSubchannels setgetLiveChannels : liveChannelsList) {
            Card card = new Card();
            // The title is the running program name, plus the year in parentheses when one is set:
            // name News and year 2020 give News (2020).
            String title = setgetLiveChannels.getRunning_epg_name(getActivity());
            String year = setgetLiveChannels.getYear();
            if (year != null && !year.trim().isEmpty())
                title += " (" + year + ")";
            card.setTitle(title);
            String time;
            try {
                // The second time comes from the program length and start via
                // Constant.getTimeByAdding. A length that does not parse leaves it empty, so the
                // description becomes the start time followed by a bare dash.
                time = Constant.getTimeByAdding(Constant.parseInt(setgetLiveChannels.getEpg_length()), setgetLiveChannels.getEpg_time());
            } catch (NumberFormatException e) {
                time = "";
            }

            card.setDescription(setgetLiveChannels.getEpg_time() + " - " + time);
            card.setLocalImageResource(setgetLiveChannels.getImage());
            card.setMainObject(setgetLiveChannels);
            card.setType(Card.Type.FAVORITE_LIVE);
            cards.add(card);
        }
        tvChannels.setCards(cards);
        cardRowLists.add(tvChannels);
        mRowsAdapter.add(createCardRow(tvChannels, -1));

        series = new CardRow();
        series.setTitle(activity.getString(R.string.program_series));
        List<Card> seriesCards = new ArrayList<>();
        for (SetgetEpisodes episode : favEpisodesList) {
            Card card = new Card();
            card.setTitle(episode.getEpisode_name(getActivity()));
            // The stored picture path gets https: prepended to form the image URL.
            card.setLocalImageResource("https:" + episode.getEpisodes_pic());
            card.setMainObject(episode);
            card.setType(Card.Type.FAVORITE_TV_SHOW);
            // Fixed card size of 206 by 116 dp, converted to pixels for the device's density.
            card.setHeight(Tools.convertDpToPixel(116, getContext()));
            card.setWidth(Tools.convertDpToPixel(206, getContext()));
            seriesCards.add(card);
        }
        series.setCards(seriesCards);
        cardRowLists.add(series);
        mRowsAdapter.add(createCardRow(series, -1));

        movie = new CardRow();
        movie.setTitle(activity.getString(R.string.movie));
        List<Card> movieCards = new ArrayList<>();
        for (SetgetMovies setgetMovies : favMoviesList) {
            Card card = new Card();
            card.setTitle(setgetMovies.getMovies_name(getActivity()));
            card.setLocalImageResource("https:" + setgetMovies.getMovies_pic());
            card.setDescription(setgetMovies.getMovies_year());
            // The stars string, which parsing defaulted to 0, becomes the card's numeric rating.
            card.setRating(Constant.parseFloat(setgetMovies.getMovies_stars()));
            card.setMainObject(setgetMovies);
            card.setType(Card.Type.FAVORITE_MOVIE);
            card.setHeight(Tools.convertDpToPixel(116, getContext()));
            card.setWidth(Tools.convertDpToPixel(206, getContext()));
            card.watched = setgetMovies.isAlreadySeen();
            movieCards.add(card);
        }
        movie.setCards(movieCards);
        cardRowLists.add(movie);
        mRowsAdapter.add(createCardRow(movie, -1));

        radio = new CardRow();
        radio.setTitle(activity.getString(R.string.radio));
        List<Card> radioCards = new ArrayList<>();
        for (SetgetSubchannels setgetRadio : liveRadioList) {
            Card card = new Card();
            // Radio cards show only the logo, with an empty title.
            card.setTitle("");
            card.setLocalImageResource(setgetRadio.getImage());
            card.setType(Card.Type.FAVORITE_RADIO);
            card.setMainObject(setgetRadio);
            radioCards.add(card);
        }
        radio.setCards(radioCards);
        cardRowLists.add(radio);
        mRowsAdapter.add(createCardRow(radio, -1));

        if (needToRemember) {
            // The first non-empty id in the order live, episode, movie, radio picks the row. Each
            // click clears the other three ids, so normally only one is set; when none is set, row
            // 0 is searched.
            int listPos = 0;
            if (liveId.length() > 0) {
                listPos = 0;
            } else if (episodeId.length() > 0) {
                listPos = 1;
            } else if (movieId.length() > 0) {
                listPos = 2;
            } else if (radioId.length() > 0) {
                listPos = 3;
            }

            // i counts cards along the row. The first card whose id equals the remembered one is
            // scrolled to, and return skips the fallback below. For example, a remembered movie
            // that is the third card gives scrollTo(2, 2).
            int i = 0;
            for (Card card : cardRowLists.get(listPos).getCards()) {
                if (listPos == 0) {
                    if (((SetgetSubchannels) card.getMainObject()).getSub_channelsid().equals(liveId)) {
                        scrollTo(listPos, i);
                        return;
                    }
                } else if (listPos == 1) {
                    if (((SetgetEpisodes) card.getMainObject()).getEpisode_id().equals(episodeId)) {
                        scrollTo(listPos, i);
                        return;
                    }
                } else if (listPos == 2) {
                    if (((SetgetMovies) card.getMainObject()).getMovies_id().equals(movieId)) {
                        scrollTo(listPos, i);
                        return;
                    }
                } else if (listPos == 3) {
                    if (((SetgetSubchannels) card.getMainObject()).getSub_channelsid().equals(radioId)) {
                        scrollTo(listPos, i);
                        return;
                    }
                }

                i++;
            }
            // No card matched. The listener and dock are restored here, because scrollTo was not
            // called; when it was, it restores them itself after its scroll.
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            if (getView() != null) {
                BrowseRowsFrameLayout layout = getView().findViewById(R.id.browse_container_dock);
                if (layout != null) {
                    layout.requestFocus();
                    layout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // First build: there is nothing to reselect, so the listener and dock are restored
            // right away.
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            if (getView() != null) {
                BrowseRowsFrameLayout layout = getView().findViewById(R.id.browse_container_dock);
                if (layout != null) {
                    layout.requestFocus();
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void scrollTo(int listPos, int cardPos) {
        // The ids are cleared so that a later reload without a new click has no card to restore.
        liveId = "";
        episodeId = "";
        movieId = "";
        radioId = "";

        // Selection is posted to the main thread 10 ms later. SelectItemViewHolderTask then
        // selects card cardPos inside row listPos.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.i("FavoritesDebug", "row:  " + listPos + " cardRow: " + cardPos);

            if (getRowsSupportFragment() != null) {
                getRowsSupportFragment().setSelectedPosition(listPos, false,
                        new ListRowPresenter.SelectItemViewHolderTask(cardPos));
            }
            // A further 60 ms later the listener is reattached and the dock shown, so the
            // programmatic selection above does not reach the listener. If the view is gone by
            // then, neither is restored.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getView() != null) {
                    BrowseRowsFrameLayout layout = getView().findViewById(R.id.browse_container_dock);
                    if (layout != null) {
                        setOnItemViewSelectedListener(onItemViewSelectedListener);

                        layout.requestFocus();
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }, 60);


        }, 10);

    }

    private Row createCardRow(CardRow cardRow, int rowNum) {
        // A null row, as happens before the first reply, is replaced by an empty CardRow.
        if (cardRow == null) {
            cardRow = new CardRow();
        }

        // Type 1 gives a header-only section row and type 2 a divider; any other type becomes a
        // list row of cards.
        switch (cardRow.getType()) {
            case 1:
                return new SectionRow(new HeaderItem(cardRow.getTitle()));
            case 2:
                return new DividerRow();
            default:
                CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                // The edit state is fixed into the presenter when the row is created. Toggling
                // the edit flag has no visible effect until the rows are rebuilt.
                cardPresenterSelector.setEdit(FavoritesFragment.is_editfav);
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenterSelector);
                for (Card card : cardRow.getCards()) {
                    adapter.add(card);
                }
                CardListRow row = new CardListRow(new HeaderItem(cardRow.getTitle()), adapter, cardRow);
                // rowNum -1 takes the next sequential id. An explicit rowNum, as passed by
                // updateRow, is used as the id directly.
                if (rowNum == -1) {
                    row.setId(rowId);
                    rowId++;
                } else {
                    row.setId(rowNum);
                }
                return row;
        }
    }


}
