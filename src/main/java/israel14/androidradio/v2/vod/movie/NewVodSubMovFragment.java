/*
 * Shows one VOD subcategory's movies as a four-column Leanback grid that loads from the server
 * page by page. onCreate builds the adapter and asks for page 1. movieList parses that reply,
 * records the total page count and hands the movies to createRows. createRows appends them to
 * listGridViewCategories and adds one card each to mAdapter, with a running id. Selecting a card
 * near the end asks GetMoviesListPage for the next page, and bLoading keeps such requests to one
 * at a time. Clicking a card passes the chosen movie and the loaded list to the player activity
 * through its static fields.
 */
package israel14.androidradio.v2.vod.movie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewVodSubMovFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Every movie received so far, in arrival order. Index i matches the card whose id is i, since
     * createRows adds both together.
     */
    private ArrayList<SetgetMovies> listGridViewCategories;

    private BaseActivity activity;

    /**
     * Next id to give a card. It grows by one per card and is never reset, so each id equals that
     * movie's position in listGridViewCategories.
     */
    int cardId = 0;
    /**
     * nTotalPageCnt comes from the first reply's totp. nCurPageNo is the last page appended: the
     * first reply sets it to 1 and each non-empty later page raises it.
     */
    private int nTotalPageCnt = 0, nCurPageNo = 0;
    // Set while a next page is on its way, so selections meanwhile ask for no page again.
    private boolean bLoading = false;

    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_SMALL;
    private SharedPreferences logindetails;
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    /**
     * Rows per page. Times COLUMNS it gives the page size asked of the server, 10 × 4 = 40 movies.
     */
    private int PAGE_ROW_COUNT = 10;//default count of row in vertical grid layout


    private Card clickedCard;
    private ArrayObjectAdapter mAdapter;
    private SettingManager settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewVodSubMovFragment");
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }

        // Runs for every started VerticalGridSupportFragment in the activity, this one included.
        // Up from the grid moves to the tv_fav view, left and right keep focus on the current
        // card, and other directions fall back to the default focus search.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fragmentManager, Fragment fragment) {
                if (fragment instanceof VerticalGridSupportFragment) {
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    final BrowseFrameLayout browseFrameLayout = fragment.getView().findViewById(R.id.grid_frame);
                    browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: " + direction);
                            if (direction == View.FOCUS_UP) {
                                return viewToFocus;
                            }
                            if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT)
                                return focused;
                            return null;
                        }


                    });
                }
            }
        };

        if(activity!=null){
            // Registered recursively, so grids in nested fragments also get the focus rule.
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);
            settings=new SettingManager(activity);
        }

        // Hebrew puts the grid right-to-left and the title left-to-right; otherwise the two
        // directions are swapped.
        if(settings.isHeb()){
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else{
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onViewCreated, so the callback does not outlive this
        // view, and a view made again registers only its own.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listGridViewCategories = new ArrayList<SetgetMovies>();
        // Read before setupRowAdapter because the first request built there takes the session id
        // from these preferences; activity, used for the card presenter, was already set in
        // onAttach.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        setSelectedPosition(0);
        setupRowAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the launching intent's cat extra, or else from the player
        // activity's static movie_play_cat.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        } else
            setTitle(VodMovieVideoPlayActivity.movie_play_cat);

        if(getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Same focus rule as the lifecycle callback but without the redirect for up, so up uses the
     * default search.
     */
    public void workaroundFocus() {
        if (getView() != null) {
            final BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.grid_frame);
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                Log.i("DevoloTest", "SUBCAT: " + direction);
                if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT)
                    return focused;
                return null;
            });
        }
    }

    private void setupRowAdapter() {
        // Cards zoom slightly on focus; false turns off dimming of the unfocused cards.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
        // First page only. Later pages come through onItemSelected and GetMoviesListPage.
        GetMoviesList("1");
    }

    void GetMoviesList(String pageNo) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = pageNo;
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);

        ServerApi.General.getCatList(getActivity(), request, response -> {
            try {
                // A body that isn't valid JSON adds no cards, but the focus calls still run.
                movieList(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                createRows(new ArrayList<>());
            }
        });
    }

    //Setting up rows here from the response received by GetMoviesList
    private void movieList(JSONObject jsonObject) {
        List<SetgetMovies> list = new ArrayList<SetgetMovies>();
        System.out.println("Vod Subcategory Movie Videoplay List response ----------------" + jsonObject.toString());
        try {
            // A missing results, subshows, totp or vodms jumps to the outer catch. Whatever movies
            // were parsed by then still reach createRows, and that may be none.
            JSONObject subshows = jsonObject.getJSONObject("results").getJSONObject("subshows");
            nTotalPageCnt =  Constant.parseInt(subshows.getString("totp"));
            // Page 1 is now on screen. onItemSelected compares this with nTotalPageCnt to decide
            // whether more pages exist.
            nCurPageNo = 1;
            JSONArray vodms = subshows.getJSONArray("vodms");
            for (int i = 0; i < vodms.length(); i++) {
                try {
                    // An entry that isn't a JSON object throws here and is skipped alone, and the
                    // rest of the page is kept.
                    JSONObject objJson = vodms.getJSONObject(i);
                    SetgetMovies movie = new SetgetMovies();
                    movie.setMovies_id(objJson.optString("id"));
                    movie.setMovies_year(objJson.optString("year"));
                    movie.setMovies_name(objJson.optString("name"));
                    movie.setMovies_ename(objJson.optString("ename"));
                    movie.setMovies_description(objJson.optString("description"));
                    movie.setCreated(objJson.optString("created"));
                    // Missing genre and length fall back to the info_not_available text, views to
                    // 0 and stars to 0.0. The later-page parser uses empty text for views and
                    // length instead.
                    movie.setMovies_genre(objJson.optString("genre", getString(R.string.info_not_available)));
                    movie.setViews(objJson.optString("views", "0"));
                    movie.setMovies_length(objJson.optString("length", getString(R.string.info_not_available)));
                    movie.setMovies_stars(objJson.optString("stars", "0.0"));
                    movie.setMovies_isinfav(objJson.optString("isinfav", "0"));
                    movie.setMovies_pic(objJson.optString("showpic"));
                    movie.setAlreadySeen(objJson.optBoolean("isAlreadySeen"));
                    movie.seenPos(objJson.optInt("position"));
                    list.add(movie);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        createRows(list);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only Card items carry a movie; any other item is ignored.
        if (!(item instanceof Card)) return;
        clickedCard = (Card) item;
        SetgetMovies movie = (SetgetMovies) clickedCard.getMainObject();
        {
            // The player reads the movie id, favourite flag and list from these static fields, so
            // they are set before startActivity. The list is copied, so pages appended here later
            // leave the player's list unchanged.
            VodMovieVideoPlayActivity.isinfav = movie.getMovies_isinfav();
            VodMovieVideoPlayActivity.vodid = movie.getMovies_id();
            VodMovieVideoPlayActivity.flag_delete = true;
            VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>(listGridViewCategories);
            getActivity().startActivity(new Intent(getActivity(), VodMovieVideoPlayActivity.class));
        }
    }

    @Override
    public void onItemSelected(final Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof Card)) return;
        Card card = (Card) item;
        // Card ids equal list positions, so this fires on the last eight cards, which are two rows
        // of four. With 40 movies loaded, selecting ids 32 to 39 asks for page 2.
        if (card!=null && card.getId() >= (listGridViewCategories.size()-8)){ // -8 for lower page list
            // No new request while one is in flight or once the last page has been reached.
            if(!bLoading && nCurPageNo < nTotalPageCnt){
                // the page counter itself is advanced once the page has arrived
                GetMoviesListPage(String.valueOf(nCurPageNo + 1));
            }
        }
    }

    void GetMoviesListPage(String pageNo) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        // Sets mo, which the first-page request leaves unset.
        request.mo = "20";
        request.page = pageNo;
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);

        // Raised before sending and lowered first in the callback, so a reply that fails to parse
        // still lets later selections ask again.
        bLoading = true;
        ServerApi.General.getCatList(getActivity(), request, response -> {
            bLoading = false;
            try {
                moviePageList(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void moviePageList(JSONObject jsonObject) {
        List<SetgetMovies> list = new ArrayList<SetgetMovies>();
        System.out.println("Vod Movie Videoplay PAGE List response ----------------" + jsonObject.toString());
        try {
            // A missing results, subshows or vodms leaves the list empty and the page counter
            // unchanged, so the same page can be asked for again.
            JSONArray vodms = jsonObject.getJSONObject("results").getJSONObject("subshows").getJSONArray("vodms");
            //one more page loaded
            if (vodms.length() > 0)
                nCurPageNo++;

            for (int i = 0; i < vodms.length(); i++) {
                try {
                    JSONObject objJson = vodms.getJSONObject(i);
                    SetgetMovies movie = new SetgetMovies();
                    movie.setMovies_id(objJson.optString("id"));
                    movie.setMovies_year(objJson.optString("year"));
                    movie.setMovies_genre(objJson.optString("genre", getString(R.string.info_not_available)));
                    // egenre is read only for later pages and falls back to the info_not_available
                    // text.
                    movie.setEmovies_genre(objJson.optString("egenre", activity.getString(R.string.info_not_available)));

                    movie.setMovies_name(objJson.optString("name"));
                    movie.setMovies_ename(objJson.optString("ename"));
                    movie.setMovies_description(objJson.optString("description"));
                    movie.setCreated(objJson.optString("created"));
                    movie.setViews(objJson.optString("views", ""));
                    movie.setMovies_length(objJson.optString("length", ""));
                    movie.setMovies_stars(objJson.optString("stars", "0.0"));
                    movie.setMovies_isinfav(objJson.optString("isinfav", "0"));
                    movie.setMovies_pic(objJson.optString("showpic"));
                    movie.setAlreadySeen(objJson.optBoolean("isAlreadySeen"));
                    movie.seenPos(objJson.optInt("position"));
                    list.add(movie);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> listPreloadImages = new ArrayList<>();
        for(SetgetMovies movie : list) {
            // showpic has no scheme, so https: is prepended. createRows builds each card's image
            // from the same form, so the preloaded images serve the cards.
            listPreloadImages.add("https:"+movie.getMovies_pic());
        }

        ImageCacheUtil.with(getContext()).preload(listPreloadImages);
        createRows(list);
    }

    // common for page0 n list
    private void createRows(List<SetgetMovies> list) {
        // The list grows here by exactly the number of cards built below, which keeps the running
        // card ids in step with list positions.
        listGridViewCategories.addAll(list);
        List<Card> cards = new ArrayList<Card>();
        for (SetgetMovies movie : list) {
            Card card = new Card();
            card.setId(cardId);// using it to detect last row in lower page call
            card.setTitle(movie.getMovies_name(activity));
            card.setLocalImageResource("https:"+ movie.getMovies_pic());
            card.setType(Card.Type.VOD_MOVIE);
            card.setDescription(movie.getMovies_year());
            card.setRating(Constant.parseFloat(movie.getMovies_stars()));
            card.setMainObject(movie);
            card.watched = movie.isAlreadySeen();
            // Every card is 206 by 116 dp, converted to pixels for the current screen.
            card.setHeight(Tools.convertDpToPixel(116, activity));
            card.setWidth(Tools.convertDpToPixel(206, activity));
            cardId++;

            cards.add(card);
            mAdapter.add(card);
        }
        // Runs even for an empty list, so a failed or empty reply still refocuses the grid and
        // starts the entrance transition.
        if(getView() != null) getView().requestFocus();
        startEntranceTransition();
        activity.disableFocus(0);

    }

}
