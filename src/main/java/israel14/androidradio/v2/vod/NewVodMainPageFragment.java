/*
 * Shows the video-on-demand home screen as a leanback browse fragment with three rows of cards:
 * categories, new episodes and new movies. When the activity is created, an empty row adapter is
 * attached and two server requests run in sequence. The category response is parsed first and only
 * then is the new-content request sent with the stored session id. Its episodes and movies are
 * enriched from a category map, their images are preloaded, and all rows are rebuilt at once. A
 * card click copies the chosen item into static fields of other screens before starting the
 * matching activity.
 */
package israel14.androidradio.v2.vod;

import android.app.Activity;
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
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodMainPageFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetEpisodes;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetVodMainPageCategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.vod.general.NewVodSubCategoryActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewVodMainPageFragment extends BrowseSupportFragment {
    /**
     * Top-level adapter of rows; createRows clears it and refills it in a fixed order, so rows are
     * never updated one at a time.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Read for the "sid" value sent with the new-content request; it must be assigned before
     * setupRowAdapter starts the request chain.
     */
    private SharedPreferences logindetails;
    /**
     * The three lists are filled by the network callbacks and read by createRows and by the click
     * handler; they are recreated empty on each onActivityCreated.
     */
    ArrayList<SetgetEpisodes> vodallEpisodesArrayList;
    ArrayList<SetgetMovies> vodallMoviesArrayList;
    ArrayList<SetgetVodMainPageCategory> vodCategoryList;

    /**
     * Captured in onAttach so that callbacks and row building can reach resources through this
     * field rather than getActivity().
     */
    private Activity activity;

    private SettingManager settings;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewVodMainPageFragment");

        settings = new SettingManager(getActivity());
        if (settings.isHeb()) {
            // Right-to-left follows the Hebrew setting.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the focus hook needs the view created by onViewCreated, and the lists and
        // preferences must exist before setupRowAdapter fires the requests whose callbacks write
        // into them.
        workaroundFocus();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        vodallEpisodesArrayList = new ArrayList<>();
        vodallMoviesArrayList = new ArrayList<>();
        vodCategoryList = new ArrayList<>();
        setupUi();
        setupRowAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Restores the browse theme, because a category click switches the activity theme to
            // the vertical-grid theme before launching the subcategory screen.
            getActivity().setTheme(R.style.Theme_Example_LeanbackBrowse);
        }
    }

    private void setupUi() {
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);

        // Headers are disabled, so only the rows area is shown, starting at the first row; the
        // title view is removed entirely.
        setSelectedPosition(0);

        setTitleView(null);

        setOnSearchClickedListener((View view) -> {
        });

        // Only Card items react; each branch passes the selected item to the next screen through
        // static fields on other classes, so those fields must be written before startActivity is
        // called.
        setOnItemViewClickedListener((Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) -> {
            if (!(item instanceof Card))
                return;
            Card card = (Card) item;
            Log.i("DEvoloTest", "card: " + new Gson().toJson(card));
            switch (card.getType()) {
                case VOD_CAT:
                    getActivity().setTheme(R.style.Theme_Leanback_VerticalGrid);
                    SetgetVodMainPageCategory vodMainPageCategory = (SetgetVodMainPageCategory) card.getMainObject();
                    // The category id and display name are published in static fields; only the
                    // name also travels as the "cat" extra.
                    VodMainPageFragment.vod_category_id = vodMainPageCategory.getCat_id();
                    VodMainPageFragment.vod_category_name = vodMainPageCategory.getName(getActivity());
                    Intent myvodsub = new Intent(getActivity(), NewVodSubCategoryActivity.class);
                    myvodsub.putExtra("cat", vodMainPageCategory.getName(getActivity()));
                    getActivity().startActivity(myvodsub);
                    break;
                case VOD_TV_SHOW:
                    SetgetEpisodes setgetEpisodes = (SetgetEpisodes) card.getMainObject();
                    VodTvShowVideoFragment.selecte_epi_id = setgetEpisodes.getEpisode_id();
                    VodTvShowVideoFragment.selecte_epiyear = setgetEpisodes.getEpisode_year();
                    VodTvShowVideoFragment.selecte_epi_genre = setgetEpisodes.getEpisode_genre(getActivity());
                    VodTvShowVideoFragment.selecte_epi_vodlist = setgetEpisodes.getEpisode_vodlist();
                    VodTvShowVideoFragment.selecte_epi_name = setgetEpisodes.getEpisode_name(getActivity());

                    // A description whose text is "null" (compared ignoring case) is replaced by
                    // the info-not-available string, and any other text is copied as is.
                    if (setgetEpisodes.getEpisode_description(getContext()).equalsIgnoreCase("null"))
                        VodTvShowVideoFragment.selecte_epi_description = getActivity().getString(R.string.info_not_available);
                    else
                        VodTvShowVideoFragment.selecte_epi_description = setgetEpisodes.getEpisode_description(getContext());

                    VodTvShowVideoFragment.selecte_epi_created = setgetEpisodes.getEpisode_created();
                    VodTvShowVideoFragment.selecte_epi_updated = setgetEpisodes.getEpisode_updated();
                    VodTvShowVideoFragment.selecte_epi_views = setgetEpisodes.getEpisode_views();
                    VodTvShowVideoFragment.selecte_epi_length = setgetEpisodes.getEpisode_length();
                    VodTvShowVideoFragment.selecte_epi_stars = setgetEpisodes.getEpisode_stars();
                    VodTvShowVideoFragment.selecte_epi_showpic = setgetEpisodes.getEpisodes_pic();
                    VodTvShowVideoFragment.selecte_epi_year = setgetEpisodes.getEpisode_year();
                    // seenPos() with no argument returns the stored resume position that the
                    // parser set from "position".
                    VodTvShowVideoFragment.selecte_epi_position = setgetEpisodes.seenPos();

                    VodTvShowVideoFragment.season_name = setgetEpisodes.getSeason_name(getActivity());
                    // The show name goes into the subcategory fragment's static name field, not
                    // into the episode fragment.
                    VodSubcategoryFragment.vod_subcategory_name = setgetEpisodes.getTvshow_name(getActivity());

                    Intent mytvshowplay = new Intent(getActivity(), TvShowPlayActivity.class);
                    getActivity().startActivity(mytvshowplay);
                    break;
                case VOD_MOVIE:
                    SetgetMovies setgetMovies = (SetgetMovies) card.getMainObject();
                    // The play list is created on first use and then replaced with every movie of
                    // the "new movies" row, not only the clicked one; the null guard covers a
                    // click before the lists exist.
                    if (VodSubcategoryMoviesFragment.vodMovieVideoPlayList == null) {
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                    }
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.clear();
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.addAll(vodallMoviesArrayList == null ? new ArrayList<>() : vodallMoviesArrayList);

                    VodMovieVideoPlayActivity.flag_delete = true;

                    VodMovieVideoPlayActivity.isinfav = setgetMovies.getMovies_isinfav();

                    VodMovieVideoPlayActivity.movie_play_cat = setgetMovies.getMovies_category(getContext());
                    VodMovieVideoPlayActivity.vodid = setgetMovies.getMovies_id();

                    Intent mymovieplay = new Intent(getActivity(), VodMovieVideoPlayActivity.class);
                    getActivity().startActivity(mymovieplay);
                    break;
            }

        });


    }

    /**
     * The adapter starts empty, and rows appear only after both server responses have been
     * processed.
     */
    private void setupRowAdapter() {
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
        getVodCategories();
    }

    void getVodCategories() {
        // If the category response is not valid JSON, the stack trace is printed and the chain
        // stops there, so the second request is never sent and no rows are built.
        ServerApi.General.vodCatMain(getActivity(), response -> {
            try {
                vodCategoryProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each entry of "results" becomes one category, and absent fields become empty strings through
     * optString. Entries are appended to the list, which this method does not clear.
     */
    private void vodCategoryProcessing(JSONObject jsonMain) {
        System.out.println("Response for Vode Categories --------------------" + jsonMain.toString());

        try {
            JSONArray jarray = jsonMain.getJSONArray("results");

            // A bad entry is skipped by the inner catch; a missing "results" array is caught by
            // the outer catch. Either way the second request still follows.
            for (int i = 0; i < jarray.length(); i++) {   //getting all information
                try {
                    JSONObject jobjt = jarray.getJSONObject(i);
                    SetgetVodMainPageCategory vodMainPageCategory = new SetgetVodMainPageCategory();

                    vodMainPageCategory.setCat_id(jobjt.optString("id"));
                    vodMainPageCategory.setName(jobjt.optString("name"));
                    vodMainPageCategory.setEname(jobjt.optString("ename"));
                    vodMainPageCategory.setStars(jobjt.optString("stars"));
                    vodMainPageCategory.setYear(jobjt.optString("year"));
                    vodMainPageCategory.setDescription(jobjt.optString("description"));
                    vodMainPageCategory.setShowpic(jobjt.optString("showpic"));
                    vodCategoryList.add(vodMainPageCategory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        getAllEpisodesMovies();
    }

    void getAllEpisodesMovies() {
        // Uses the attached activity and an empty session id when "sid" is absent from the
        // preferences.
        ServerApi.General.vodNew(activity, logindetails.getString("sid", ""), response -> {
            try {
                allEpisodesMoviesProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Expects results.newvodms.episodes and results.newvodms.movies arrays plus a results.cates
     * object. Any structural failure jumps to the outer catch, skipping the remaining parsing, but
     * image preloading and row building still run on whatever was parsed.
     */
    private void allEpisodesMoviesProcessing(JSONObject jsonMain) {
        try {
            JSONObject jsonMoviesEpisodesCategory = jsonMain.getJSONObject("results");
            JSONObject jsonEpisodesMovies = jsonMoviesEpisodesCategory.getJSONObject("newvodms");
            JSONArray jsonLastEpisodes = jsonEpisodesMovies.getJSONArray("episodes");
            for (int i = 0; i < jsonLastEpisodes.length(); i++) {   //getting episodes information
                try {
                    JSONObject jobjt = jsonLastEpisodes.getJSONObject(i);
                    SetgetEpisodes setgetEpisodes = new SetgetEpisodes();
                    setgetEpisodes.setAlreadySeen(jobjt.optBoolean("isAlreadySeen"));
                    setgetEpisodes.seenPos(jobjt.optInt("position"));
                    setgetEpisodes.setEpisode_id(jobjt.optString("id"));
                    // Every parsed episode starts as not playing.
                    setgetEpisodes.setIsplaying("false");
                    setgetEpisodes.setEpisode_year(jobjt.optString("year", ""));
                    setgetEpisodes.setEpisode_genre(jobjt.optString("genre", activity.getString(R.string.info_not_available)));
                    setgetEpisodes.setEpisode_Egenre(jobjt.optString("egenre"));
                    setgetEpisodes.setEpisode_approve(jobjt.optString("approve", ""));
                    setgetEpisodes.setEpisode_name(jobjt.optString("name"));
                    setgetEpisodes.setEpisode_ename(jobjt.optString("ename"));
                    setgetEpisodes.setEpisodeno(jobjt.optString("episodeno"));
                    setgetEpisodes.setEpisode_description(jobjt.optString("description"));
                    setgetEpisodes.setEpisode_Edescription(jobjt.optString("edescription", activity.getString(R.string.info_not_available)));
                    setgetEpisodes.setEpisode_vodlist(jobjt.optString("vodlist", ""));
                    setgetEpisodes.setCateid(jobjt.optString("cateid", ""));
                    setgetEpisodes.setEpisode_isinfav(jobjt.optString("isinfav", "0"));
                    setgetEpisodes.setEpisode_length(jobjt.optString("length", "0"));
                    setgetEpisodes.setEpisode_views(jobjt.optString("views", activity.getString(R.string.info_not_available)));
                    setgetEpisodes.setEpisode_created(jobjt.optString("created", ""));
                    // The updated time is read from the "update" key, not "updated".
                    setgetEpisodes.setEpisode_updated(jobjt.optString("update", ""));
                    setgetEpisodes.setEpisodes_pic(jobjt.optString("pic"));
                    setgetEpisodes.setEpisode_stars(jobjt.optString("stars", ""));
                    setgetEpisodes.setEpisode_isinfav(jobjt.optString("isinfav", "0"));
                    setgetEpisodes.setCateid(jobjt.optString("cateid"));
                    vodallEpisodesArrayList.add(setgetEpisodes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray jsonLatestMovies = jsonEpisodesMovies.getJSONArray("movies");
            for (int i = 0; i < jsonLatestMovies.length(); i++) {   //getting latest movies information
                try {
                    JSONObject jobjm = jsonLatestMovies.getJSONObject(i);
                    SetgetMovies setgetMovies = new SetgetMovies();
                    setgetMovies.setAlreadySeen(jobjm.optBoolean("isAlreadySeen"));
                    setgetMovies.seenPos(jobjm.optInt("position"));
                    setgetMovies.setMovies_id(jobjm.optString("id"));
                    setgetMovies.setMovies_genre(jobjm.optString("genre", activity.getString(R.string.info_not_available)));
                    setgetMovies.setEmovies_genre(jobjm.optString("egenre", activity.getString(R.string.info_not_available)));
                    setgetMovies.setMovies_year(jobjm.optString("year", activity.getString(R.string.info_not_available)));
                    setgetMovies.setMovies_name(jobjm.optString("name"));
                    setgetMovies.setMovies_ename(jobjm.optString("ename"));
                    setgetMovies.setMovies_isinfav(jobjm.optString("isinfav", "0"));
                    setgetMovies.setCreated(jobjm.optString("created", "0"));
                    setgetMovies.setMovies_description(jobjm.optString("description", activity.getString(R.string.info_not_available)));
                    setgetMovies.setViews(jobjm.optString("views", ""));
                    setgetMovies.setMovies_length(jobjm.optString("length", ""));
                    setgetMovies.setMovies_stars(jobjm.optString("stars", "0.0"));
                    setgetMovies.setMovies_pic(jobjm.optString("pic"));
                    setgetMovies.setCateid(jobjm.optString("cateid"));
                    vodallMoviesArrayList.add(setgetMovies);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The cates object maps a category id to an array whose element 0 holds season values
            // and element 1 holds show values. For example, an episode with cateid "12" and cates
            // {"12":[season,show]} gets that season's id, name and description and that show's id
            // and names.
            JSONObject categoriesById = jsonMoviesEpisodesCategory.getJSONObject("cates");
            for (int i = 0; i < vodallEpisodesArrayList.size(); i++) {
                // Every key is scanned for every episode, and ids match ignoring case; an episode
                // with no matching key keeps its season and show fields unset.
                Iterator<String> keys = categoriesById.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (vodallEpisodesArrayList.get(i).getCateid().equalsIgnoreCase(key)) {
                        // An entry with fewer than two elements throws here, and the outer catch
                        // then abandons enrichment for all remaining episodes and movies.
                        JSONArray jarray = categoriesById.getJSONArray(key);
                        JSONObject seasonValues = jarray.getJSONObject(0);
                        JSONObject vodTvShow = jarray.getJSONObject(1);
                        vodallEpisodesArrayList.get(i).setSeason_id(seasonValues.optString("id"));
                        vodallEpisodesArrayList.get(i).setSeason_name(seasonValues.optString("name"));
                        vodallEpisodesArrayList.get(i).setSeason_ename(seasonValues.optString("ename"));
                        vodallEpisodesArrayList.get(i).setSeason_description(seasonValues.optString("description"));
                        vodallEpisodesArrayList.get(i).setTvshow_id(vodTvShow.optString("id"));
                        vodallEpisodesArrayList.get(i).setTvshow_name(vodTvShow.optString("name"));
                        vodallEpisodesArrayList.get(i).setTvshow_ename(vodTvShow.optString("ename"));
                    }
                }
            }

            for (int i = 0; i < vodallMoviesArrayList.size(); i++) {
                Iterator<String> keys = categoriesById.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // For movies, only element 1 of the matching entry is used, supplying the
                    // category name and its alternate-language name.
                    if (vodallMoviesArrayList.get(i).getCateid().equalsIgnoreCase(key)) {
                        JSONArray jarray = categoriesById.getJSONArray(key);
                        JSONObject moviesCategoryValues = jarray.getJSONObject(0);
                        JSONObject vodMoviesValues = jarray.getJSONObject(1);
                        vodallMoviesArrayList.get(i).setMovies_category(vodMoviesValues.optString("name"));
                        vodallMoviesArrayList.get(i).setMovies_ecategory(vodMoviesValues.optString("ename"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picture values get the same "https:" prefix used for the card images in createRows, so
        // the preloaded URLs are the same strings the cards later load.
        List<String> preloadUrls = new ArrayList<>();
        for (SetgetEpisodes episode : vodallEpisodesArrayList) {
            preloadUrls.add("https:" + episode.getEpisodes_pic());
        }
        ImageCacheUtil.with(getContext()).preload(preloadUrls);
        preloadUrls = new ArrayList<>();

        for (SetgetMovies movie : vodallMoviesArrayList) {
            preloadUrls.add("https:" + movie.getMovies_pic());
        }
        ImageCacheUtil.with(getContext()).preload(preloadUrls);

        // Rows are rebuilt and the entrance transition started even if parsing failed part way, so
        // partial or empty rows can be shown.
        createRows();
        startEntranceTransition();
    }

    /**
     * Does nothing when the view does not exist yet. The target of the up move is looked up once
     * in the activity at setup time, not on each focus search.
     */
    public void workaroundFocus() {
        if (getView() != null) {
            final View tvVod = activity.findViewById(R.id.tv_vod);
            ((BrowseFrameLayout) getView().findViewById(R.id.browse_frame)).setOnFocusSearchListener((focused, direction) -> {
                // Up always moves to that view, left and right return the focused view so focus
                // stays where it is, and any other direction returns null.
                switch (direction) {
                    case View.FOCUS_UP:
                        return tvVod;

                    case View.FOCUS_RIGHT:
                    case View.FOCUS_LEFT:
                        return focused;
                }
                return null;
            });
        }
    }

    private void createRows() {
        // Clearing first means a rebuild replaces the rows instead of appending duplicates; the
        // order is categories, then new episodes, then new movies.
        mRowsAdapter.clear();
        CardRow row = new CardRow();
        row.setTitle(activity.getString(R.string.cat_vod_lib));
        List<Card> cards = new ArrayList<>();
        for (SetgetVodMainPageCategory vodMainPageCategory : vodCategoryList) {
            Card card = new Card();
            card.setTitle(vodMainPageCategory.getName(getActivity()));
            card.setLocalImageResource("https:" + vodMainPageCategory.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            // All three rows use the same 206×116 dp card size, about 16:9.
            card.setHeight(Tools.convertDpToPixel(116.0F, getContext()));
            card.setWidth(Tools.convertDpToPixel(206.0F, getContext()));
            card.setMainObject(vodMainPageCategory);
            cards.add(card);
        }
        row.setCards(cards);
        Row categoryRow = createCardRow(row);
        mRowsAdapter.add(categoryRow);
        row = new CardRow();
        // The episode row title is set only while the fragment is attached; otherwise that row
        // keeps no title.
        if (isAdded()) {
            row.setTitle(activity.getString(R.string.whats_new_series_program));
        }

        cards = new ArrayList<>();
        for (SetgetEpisodes lastEpisodes : vodallEpisodesArrayList) {
            Card card = new Card();
            card.setDescription(lastEpisodes.getEpisode_name(getActivity()));
            card.setLocalImageResource("https:" + lastEpisodes.getEpisodes_pic());
            // The title joins the trimmed show and season names, so "Show " and " S1" give "Show |
            // S1"; it relies on the enrichment having set both names.
            card.setTitle(lastEpisodes.getTvshow_name(getActivity()).trim() + " | " + lastEpisodes.getSeason_name(getActivity()).trim());
            card.setType(Card.Type.VOD_TV_SHOW);
            card.watched = lastEpisodes.isAlreadySeen();
            card.setHeight(Tools.convertDpToPixel(116.0F, getContext()));
            card.setWidth(Tools.convertDpToPixel(206.0F, getContext()));
            card.setMainObject(lastEpisodes);
            cards.add(card);
        }
        row.setCards(cards);
        categoryRow = createCardRow(row);
        mRowsAdapter.add(categoryRow);

        row = new CardRow();
        row.setTitle(activity.getString(R.string.whats_new_movies));

        cards = new ArrayList<>();
        for (SetgetMovies latestMovies : vodallMoviesArrayList) {
            Card card = new Card();
            card.setTitle(latestMovies.getMovies_name(getActivity()));
            card.setLocalImageResource("https:" + latestMovies.getMovies_pic());

            // The description joins genre and year, and the rating is parsed from the stars text,
            // whose default when absent is "0.0".
            card.setDescription(latestMovies.getMovies_genre(getContext()) + " | " + latestMovies.getMovies_year());
            card.setRating(Constant.parseFloat(latestMovies.getMovies_stars()));
            card.setMainObject(latestMovies);
            card.watched = latestMovies.isAlreadySeen();
            // Only movie cards carry the what's-new flag.
            card.whatsNew = true;
            card.setType(Card.Type.VOD_MOVIE);
            card.setHeight(Tools.convertDpToPixel(116.0F, getContext()));
            card.setWidth(Tools.convertDpToPixel(206.0F, getContext()));
            cards.add(card);
        }
        row.setCards(cards);
        categoryRow = createCardRow(row);
        mRowsAdapter.add(categoryRow);
        // Focus is requested after the rows exist so that the remote control can reach them.
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Builds one leanback row from a CardRow. Unless the type calls for a section header or a
     * divider, it wraps the cards in a new adapter whose presenter is picked per card, keeping the
     * source CardRow in the resulting list row.
     */
    private Row createCardRow(CardRow row) {
        Row gridRow = null;
        // row type 1 is a section header, 2 is a divider
        switch (row.getType()) {
            case 1:
                gridRow = new SectionRow(new HeaderItem(row.getTitle()));
                break;
            case 2:
                gridRow = new DividerRow();
                break;
            default:
                CardPresenterSelector vodCardPresenter = new CardPresenterSelector(getActivity());
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(vodCardPresenter);
                for (Card card : row.getCards()) {
                    adapter.add(card);
                }
                gridRow = new CardListRow(new HeaderItem(row.getTitle()), adapter, row);
                break;
        }
        return gridRow;
    }
}
