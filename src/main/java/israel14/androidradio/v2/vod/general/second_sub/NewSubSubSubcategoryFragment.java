/*
 * Shows a four-column leanback grid of VOD subcategory cards loaded from the server page by page.
 * onCreate builds the adapter and requests page 1. getSubProcessing parses each reply into
 * SetgetVodSubcategory items, and createRows appends them both to listGridViewCategories and, as
 * Card objects, to mAdapter. onItemSelected asks for the next page once the selection nears the
 * end, guarded by bLoading, nCurPageNo, nTotalPageCnt and bLoadToEnd. A click copies the item's
 * fields into static fields of other classes and starts a TV show or movie activity, chosen by its
 * gotoact value.
 */
package israel14.androidradio.v2.vod.general.second_sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import israel14.androidradio.fragments.vod.VodSubSubSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.VodSubCatRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubSubSubcategoryFragment extends VerticalGridSupportFragment
        implements  OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Next card id; cards are only ever appended, so each id equals the card's position in the
     * grid, and onItemSelected compares it with the list size.
     */
    int cardIndex = 0;
    private ArrayObjectAdapter mAdapter;
    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    /**
     * Rows per page; times COLUMNS this gives the page size asked of the server (10 × 4 = 40
     * items), and a reply shorter than that marks the last page.
     */
    private int PAGE_ROW_COUNT = 10;
    private SharedPreferences logindetails;
    private Card clickedCard;
    private BaseActivity activity;
    private SettingManager settings;
    /**
     * Total pages reported by the server; read only while it is still zero, so later replies do
     * not change it.
     */
    private int nTotalPageCnt = 0;
    /**
     * Number of pages that brought at least one item; the next request asks for this plus one.
     */
    private int nCurPageNo = 0;
    /**
     * Set once a reply holds fewer items than a full page, none included.
     */
    private boolean bLoadToEnd = false;
    // Set while a page request is on its way, so selections meanwhile ask for no page again.
    private boolean bLoading = false;

    /**
     * Kept in a field so onDestroyView can unregister the same instance.
     */
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; its fragment manager and disableFocus
        // are used later, and setupRowAdapter needs this field because onAttach runs before
        // onCreate.
        activity = (BaseActivity)context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewSubSubSubcategoryFragment");
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }

        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Matches any started VerticalGridSupportFragment under the activity's fragment
                // manager, nested ones included because registration is recursive, not only this
                // instance.
                if (f instanceof VerticalGridSupportFragment){
                    // The view found by this id in the host activity is where focus goes when
                    // moving up out of the grid frame.
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    BrowseFrameLayout browseFrameLayout = f.getView().findViewById(R.id.grid_frame);
                    browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: " + direction);
                            View nextFocusableView = null;

                            // Left and right return the focused view, so focus stays where it is
                            // when the search reaches this frame; down returns null; up sends
                            // focus to the view found above.
                            switch (direction) {
                                case View.FOCUS_LEFT:
                                case View.FOCUS_RIGHT:
                                    nextFocusableView = focused;
                                    break;

                                case View.FOCUS_DOWN:
                                    break;

                                case View.FOCUS_UP:
                                    nextFocusableView = viewToFocus;
                                    break;
                            }

                            return nextFocusableView;
                        }
                    });
                }
            }
        };

        // Registered here and removed in onDestroyView. Both calls go through the same activity's
        // fragment manager.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);

        //GRID CONTAINER SET LAYOUT DEPENDING ON MENU LANGUAGE
        settings = new SettingManager(getActivity());
        // Hebrew menus turn the grid right-to-left and the title left-to-right, and other
        // languages the reverse; each branch sets both directions.
        if(settings.isHeb()){
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else {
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
        // Removes the callback added in onViewCreated; without this, a recreated view would
        // register another one while the old one kept acting on started grids.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);

    }


    @ SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setupRowAdapter, because createRows appends every reply's items to it.
        listGridViewCategories = new ArrayList<>();

        logindetails=getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        setSelectedPosition(0);
        // setupRowAdapter also requests page 1, so loading starts in onCreate before the view
        // exists; this is why createRows checks getView for null.
        setupRowAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title prefers the "cat" extra of the host activity's intent and otherwise falls back
        // to the static name on VodSubSubSubcategoryFragment.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
            setTitle( getActivity().getIntent().getStringExtra("cat"));
        else
            setTitle(VodSubSubSubcategoryFragment.Cat_name);
        if (getView() !=null)
            getView().requestFocus();
    }

    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    // adapter setting
    private void setupRowAdapter() {
        // Medium zoom on the focused card; false turns off the focus dimmer.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        // This fragment is both the selection listener, which drives paging, and the click
        // listener, which opens the next screen.
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);

        GetSubSubSubcategoryListPage(1);
    }

    void GetSubSubSubcategoryListPage(int pageNumber){
        VodSubCatRequest vodSubCatRequest = new VodSubCatRequest();
        // The category id is read from a static field on VodSubSubSubcategoryFragment, so that
        // field must hold the right id before any page is requested.
        vodSubCatRequest.id = VodSubSubSubcategoryFragment.vod_category_id;
        vodSubCatRequest.page = String.valueOf(pageNumber);
        // Page size as a string, 10 × 4 = 40, the same figure getSubProcessing uses to detect a
        // short page.
        vodSubCatRequest.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);

        // Set before the call and cleared first thing in the callback, so it is cleared even if
        // parsing then fails.
        bLoading = true;
        ServerApi.General.vodSubCat(getActivity(), vodSubCatRequest, response->{
            bLoading = false;
            try {
                getSubProcessing(new JSONObject(response));
            } catch (JSONException e){
                e.printStackTrace();
                // As after a reply that parses but holds no items, the focus calls still run.
                createRows(new ArrayList<>());
            }
        });
    }

    private void getSubProcessing(JSONObject response) {
        List<SetgetVodSubcategory> subcategories = new ArrayList<>();

        System.out.println("Response for Vod subcategory list `--------------------" + response.toString());

        try {
            // A missing results, subetcs or sons entry throws into the outer catch, and createRows
            // still runs, here with no items.
            JSONObject subetcs = response.getJSONObject("results").getJSONObject("subetcs");
            if (nTotalPageCnt == 0) {
                nTotalPageCnt = Constant.parseInt(subetcs.optString("totp"));
            }
            JSONArray sons = subetcs.getJSONArray("sons");
            // Only a page with items counts, so an empty reply does not advance the page number.
            if (sons.length() > 0) {
                nCurPageNo++;
            }

            // A short page ends loading, e.g. 25 items < 40 sets bLoadToEnd; the zero test is
            // already covered because 0 < 40.
            if (sons.length() <= 0 || sons.length() < (PAGE_ROW_COUNT * COLUMNS)){
                bLoadToEnd = true;
            }

            for (int index = 0; index < sons.length(); index ++) {
                // Each item is parsed in its own try, so an item lacking any required string field
                // is dropped and the rest still load; isinfav alone is optional, defaulting to
                // "0".
                try{
                    JSONObject jo_inside = sons.getJSONObject(index);
                    SetgetVodSubcategory subcategory = new SetgetVodSubcategory();
                    subcategory.setSubcat_id(jo_inside.getString("id"));
                    subcategory.setName(jo_inside.getString("name"));
                    subcategory.setEname(jo_inside.getString("ename"));
                    subcategory.setYear(jo_inside.getString("year"));
                    subcategory.setViews(jo_inside.getString("views"));
                    subcategory.setStars(jo_inside.getString("stars"));
                    subcategory.setShowpic(jo_inside.getString("showpic"));
                    subcategory.setGotoact(jo_inside.getString("gotoact"));
                    subcategory.setIsepisode(jo_inside.getString("isepisode"));
                    subcategory.setIsinfav(jo_inside.optString("isinfav", "0"));
                    subcategories.add(subcategory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        createRows(subcategories);

    }

    private void createRows(List<SetgetVodSubcategory> subcategories) {
        // Kept in step with mAdapter, so its size equals the number of cards and sets the load
        // point in onItemSelected.
        listGridViewCategories.addAll(subcategories);
        for (SetgetVodSubcategory item : subcategories){
            Card card = new Card();
            card.setTitle(item.getName(activity));
            card.setLocalImageResource("https:" + item.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            // Cards are a fixed 206 × 116 dp, converted to pixels for the screen's density.
            card.setHeight(Tools.convertDpToPixel(116, activity));
            card.setWidth(Tools.convertDpToPixel(206, activity));
            // Sequential from 0 across all pages, so the id is also the card's index in the
            // adapter.
            card.setId(cardIndex++);
            card.setMainObject(item);
            mAdapter.add(card);
        }
        // Runs after every reply, empty ones included, so refocusing, the entrance transition and
        // disableFocus(0) happen on each page, not just the first.
        if(getView() != null) {
            getView().requestFocus();
        }
        startEntranceTransition();
        activity.disableFocus(0);
    }
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The cast holds because createRows adds only Card objects to the adapter.
        Card selItem = (Card) item;
        if (selItem != null) {
            int  posItem = selItem.getId();
            // load the next page once the selection is within the last 8 items
            int nLoadPoint = listGridViewCategories.size() - 8;

            Log.i("DevoloTest", "nTotalPageCnt: " + nTotalPageCnt);
            Log.i("DevoloTest", "nCurPageNo: " + nCurPageNo);
            Log.i("DevoloTest", "posItem: " + posItem);

            if (posItem >= nLoadPoint) {
                // Loading continues if either more pages remain by the server's count or no short
                // page has arrived yet, once no page is on its way.
                if (!bLoading && (nCurPageNo < nTotalPageCnt || !bLoadToEnd)) {
                    GetSubSubSubcategoryListPage(nCurPageNo + 1);
                }
            }
        }
    }


    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder,
                              Object cardObject,
                              RowPresenter.ViewHolder rowViewHolder,
                              Row row) {
        if (cardObject instanceof Card) {
            clickedCard = (Card) cardObject;

            SetgetVodSubcategory setgetVodCategory = (SetgetVodSubcategory) clickedCard.getMainObject();
            // gotoact "0" does nothing, "2" opens the TV show screen, and any other value opens
            // the movie screen.
            if (!setgetVodCategory.getGotoact().equalsIgnoreCase("0")) {
                if (setgetVodCategory.getGotoact().equalsIgnoreCase("2")) {
                    // Item details go to the next screen through static fields on other classes;
                    // only the "cat" text travels in the intent.
                    VodSubcategoryFragment.vod_subcategory_id = setgetVodCategory.getSubcat_id();
                    VodSubcategoryFragment.vod_subcategory_image = setgetVodCategory.getShowpic();
                    VodSubcategoryFragment.vod_subcategory_name = setgetVodCategory.getName(getActivity());
                    VodSubcategoryFragment.vod_subcategory_year = setgetVodCategory.getYear();
                    VodSubcategoryFragment.is_infav = setgetVodCategory.getIsinfav();

                    VodTvShowVideoFragment.flag = true;
                    Intent theIntent = new Intent(getActivity(), NewVodTvShowActivity.class);

                    // Builds the "cat" path as current path, " > ", item name, e.g. "Kids" and
                    // "Cartoons" give "Kids > Cartoons"; with no "cat" extra it starts with " > ".
                    StringBuilder stringBuilder = new StringBuilder();
                    if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                        stringBuilder.append(getActivity().getIntent().getStringExtra("cat"));
                        stringBuilder.append(" > ");
                        stringBuilder.append(setgetVodCategory.getName(getActivity()));
                    } else {
                        stringBuilder.append(" > ");
                        stringBuilder.append(setgetVodCategory.getName(getActivity()));
                    }
                    theIntent.putExtra("cat", stringBuilder.toString());
                    getActivity().startActivity(theIntent);
                } else {
                    VodSubcategoryFragment.vod_subcategory_id = setgetVodCategory.getSubcat_id();
                    VodSubcategoryFragment.vod_subcategory_image = setgetVodCategory.getShowpic();
                    VodSubcategoryFragment.vod_subcategory_name = setgetVodCategory.getName(getActivity());
                    VodSubcategoryFragment.Cat_name = setgetVodCategory.getName(getActivity());
                    VodMovieVideoPlayActivity.movie_play_cat = setgetVodCategory.getName(getActivity());
                    Intent movie = new Intent(getActivity(), NewVodSubMovieActivity.class);
                    // Unlike the TV show branch, the movie screen gets only the item's name as
                    // "cat", not the joined path.
                    movie.putExtra("cat", setgetVodCategory.getName(getActivity()));
                    getActivity().startActivity(movie);
                }
            }
        }
    }

}
