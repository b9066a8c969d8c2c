/*
 * Shows a four-column Leanback grid of VOD subcategory cards, fetched page by page from the server
 * and opened on click. onCreate builds the grid and requests page 1. Each reply goes through
 * getSubProcessing into createRows, which appends to both listGridViewCategories and the adapter.
 * onItemSelected asks for the next page once selection nears the end of what is loaded, with the
 * page counters and bLoading guarding repeats. Clicks choose the next screen by the item's gotoact
 * value and hand data over through static fields and a "cat" breadcrumb extra.
 */
package israel14.androidradio.v2.vod.general.sub;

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
import israel14.androidradio.fragments.vod.VodSubSubSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubSubcategoryFragment;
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
import israel14.androidradio.v2.vod.general.second_sub.NewSubSubSubcategoryActivity;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubSubcategoryFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Columns in the grid, and also the page size multiplier: 10 rows times 4 columns asks for 40
     * items per page.
     */
    private final static int COLUMNS = 4;

    private final static int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    private SettingManager settings;
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;
    private BaseActivity activity;
    private ArrayObjectAdapter mAdapter;
    /**
     * Every item loaded so far, in display order; its size drives the near-end check in
     * onItemSelected.
     */
    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    private Card clickedCard;
    private SharedPreferences logindetails;
    /**
     * Next card id; ids run 0, 1, 2 across all pages, so a card's id equals its index in
     * listGridViewCategories.
     */
    int cardCounter = 0;
    /**
     * Rows per page; the request asks for PAGE_ROW_COUNT * COLUMNS items, one row per grid column.
     */
    private int PAGE_ROW_COUNT = 10;
    /**
     * Total pages from the first reply's "totp"; 0 means not yet known, and only a reply seen
     * while it is 0 sets it.
     */
    private int nTotalPageCnt = 0;
    /**
     * Count of pages that returned at least one item, so the next request is for page nCurPageNo +
     * 1.
     */
    private int nCurPageNo = 0;
    /**
     * Set once a reply holds fewer than a full page of items, meaning the server has no more.
     */
    private boolean bLoadToEnd = false;
    // Set while a page request is on its way, so selections meanwhile ask for no page again.
    private boolean bLoading = false;

    public NewSubSubcategoryFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws; the field is later used for the
        // fragment manager, card presenter and disableFocus.
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewSubSubcategoryFragment");
        if (view != null) {
            int color = ContextCompat.getColor(getContext(), android.R.color.black);
            view.setBackgroundColor(color);
        }
        // Applies to every VerticalGridSupportFragment this activity starts, including nested
        // ones, since it is registered recursively; unregistered in onDestroyView.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof VerticalGridSupportFragment) {
                    // Looked up each time a grid fragment starts, so pressing up from the grid
                    // moves to this view in the activity.
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    BrowseFrameLayout browseFrameLayout = f.getView().findViewById(R.id.grid_frame);
                    browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View v, int direction) {
                            Log.i("GridTest", "SUBCAT: "+direction);
                            View nextFocus = null;
                            switch (direction) {
                                // Returning v keeps focus where it is for left and right; a null
                                // result for down lets the layout's normal focus search decide.
                                case View.FOCUS_LEFT:
                                case View.FOCUS_RIGHT:
                                    nextFocus = v;
                                    break;
                                case View.FOCUS_UP:
                                    nextFocus = viewToFocus;
                            }
                            return nextFocus;
                        }
                    });
                }
            }
        };
        // Register the custom FragmentLifecycleCallbacks
        activity.getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(lifecycler, true);

        settings = new SettingManager(getActivity());
        // Hebrew puts the grid right to left and the title left to right; other languages get the
        // opposite pairing.
        if(settings.isHeb()){
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister the fragment lifecycle callbacks when this fragment's view is destroyed
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listGridViewCategories = new ArrayList<>();
        // Must be read before setupRowAdapter below, because the first page request takes "sid"
        // from it.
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
        // The title is the breadcrumb passed in the "cat" extra, or the activity's static
        // SUB_CAT_NAME when none came.
        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        }else{
            setTitle(NewVodSubSubcategoryActivity.SUB_CAT_NAME);
        }
        if(getView()!= null)
            getView().requestFocus();
    }

    /**
     * Sets the same left/right focus trap as the lifecycle callback on this fragment's own grid,
     * but leaves up and down to the normal search.
     */
    public void workaroundFocus(){
        if(getView() != null) {
            BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.grid_frame);
            browseFrameLayout.setOnFocusSearchListener((v, direction) -> {
                Log.i("GridTest", "SUBCAT: " + direction);
                View nextFocus = null;
                switch (direction) {
                    case View.FOCUS_LEFT:
                    case View.FOCUS_RIGHT:
                        nextFocus = v;
                        break;
                }
                return nextFocus;
            });
        }
    }

    private void setupRowAdapter() {
        // Medium zoom on focus, and false turns off dimming of unfocused cards.
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        verticalGridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(verticalGridPresenter);
        CardPresenterSelector cardPresenter = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenter);

        // The adapter is attached before the first request so cards from the reply can be added
        // straight into it.
        setAdapter(mAdapter);
        GetSubSubcategoryListPage(1);
    }

    /**
     * Requests one page of children of the category in VodSubSubcategoryFragment.vod_category_id,
     * using the saved "sid" or an empty string when none is stored.
     */
    void GetSubSubcategoryListPage(int pageNo){
        VodSubCatRequest request = new VodSubCatRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubSubcategoryFragment.vod_category_id;
        request.page = String.valueOf(pageNo);
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);
        // Cleared in the callback before parsing, so a failed parse does not leave paging blocked.
        bLoading = true;
        ServerApi.General.vodSubCat(getActivity(), request, resp -> {
            bLoading = false;
            try {
                getSubProcessing(new JSONObject(resp));
            } catch (JSONException e) {
                e.printStackTrace();
                // As after a reply that parses but holds no items, the focus calls still run.
                createRows(new ArrayList<>());
            }
        });
    }

    /**
     * Expects results.subetcs with "totp" and a "sons" array, and turns each son into a
     * SetgetVodSubcategory.
     */
    private void getSubProcessing(JSONObject response) {
        List<SetgetVodSubcategory> categoryList = new ArrayList<>();
        System.out.println("Response for Vod subcategory list `--------------------" + response.toString());
        try {
            JSONObject container = response.getJSONObject("results");
            JSONObject js = container.getJSONObject("subetcs");
            if(nTotalPageCnt == 0) {
                nTotalPageCnt = Constant.parseInt(js.optString("totp"));
            }
            JSONArray sons = js.getJSONArray("sons");

            // Only a page that returned items advances the counter, so an empty reply does not
            // skip a page number.
            if(sons.length() > 0){
                nCurPageNo++;
            }

            if(sons.length() <= 0){
                bLoadToEnd = true;
            }
            // For example, a reply of 25 items is below 40 and marks the end; an empty reply does
            // too.
            if(sons.length() < PAGE_ROW_COUNT * COLUMNS){
                bLoadToEnd = true;
            }
            for (int i = 0; i < sons.length(); i++) {
                // A malformed entry is skipped here while the rest of the page is still kept.
                try {
                    JSONObject c = sons.getJSONObject(i);
                    SetgetVodSubcategory subcategory = new SetgetVodSubcategory();
                    subcategory.setSubcat_id(c.optString("id"));
                    subcategory.setName(c.optString("name"));
                    subcategory.setEname(c.optString("ename"));
                    subcategory.setYear(c.optString("year"));
                    subcategory.setViews(c.optString("views"));
                    subcategory.setStars(c.optString("stars"));
                    subcategory.setShowpic(c.optString("showpic"));
                    subcategory.setGotoact(c.optString("gotoact"));
                    subcategory.setIsepisode(c.optString("isepisode"));
                    // Favourite status defaults to "0" when the entry lacks it.
                    subcategory.setIsinfav(c.optString("isinfav","0"));
                    categoryList.add(subcategory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        createRows(categoryList);
    }

    /**
     * Appends the items to listGridViewCategories and, in the same order, one card each to the
     * adapter, then restores focus.
     */
    private void createRows(List<SetgetVodSubcategory> categoryList) {

        listGridViewCategories.addAll(categoryList);


        for(SetgetVodSubcategory item : categoryList){
            Card card = new Card();
            card.setTitle(item.getName(activity));
            // This only forms a full URL when showpic begins with "//".
            card.setLocalImageResource("https:" + item.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            card.setId(cardCounter);
            // Card size is 206 by 116 dp, converted to pixels for this device.
            card.setHeight(Tools.convertDpToPixel(116, activity));
            card.setWidth(Tools.convertDpToPixel(206, activity));
            cardCounter++;
            card.setMainObject(item);
            mAdapter.add(card);
        }


        if(getView()!= null)
            getView().requestFocus();
        // Runs after every page, not only the first.
        startEntranceTransition();

        activity.disableFocus(0);

    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only cards carry a SetgetVodSubcategory, so anything else is ignored.
        if(!(item instanceof Card))
            return;
        clickedCard = (Card) item;

        SetgetVodSubcategory objectItem = (SetgetVodSubcategory) clickedCard.getMainObject();
        // gotoact "0" opens a deeper category level, "2" opens a TV show, and any other value,
        // empty included, opens a movie.
        if (objectItem.getGotoact().equalsIgnoreCase("0")){
            // The next screen is given its category through static fields, so these must be set
            // before startActivity.
            VodSubSubSubcategoryFragment.vod_category_id = objectItem.getSubcat_id();
            VodSubSubSubcategoryFragment.Cat_name = objectItem.getName(getActivity());
            Intent intent = new Intent(getActivity(), NewSubSubSubcategoryActivity.class);
            StringBuilder cat = new StringBuilder();
            String oldCat = "";
            // The breadcrumb grows per level: an incoming "Movies" and item "Drama" give "Movies >
            // Drama"; with no incoming extra it is " > Drama".
            if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                oldCat = getActivity().getIntent().getStringExtra("cat");
                cat.append(oldCat).append(" > ").append(objectItem.getName(getActivity()));
            }else{
                cat.append(" > ").append(objectItem.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);
        } else if (objectItem.getGotoact().equalsIgnoreCase("2"))
        {
            VodSubcategoryFragment.vod_subcategory_id = objectItem.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = objectItem.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = objectItem.getName(getActivity());
            VodSubcategoryFragment.vod_subcategory_year = objectItem.getYear();
            VodSubcategoryFragment.is_infav = objectItem.getIsinfav();
            VodSubcategoryFragment.Cat_name = objectItem.getName(getActivity());
            // Raised before the TV show screen starts, together with the subcategory fields above.
            VodTvShowVideoFragment.flag = true;
            Intent intent = new Intent(getActivity(), NewVodTvShowActivity.class);
            StringBuilder cat = new StringBuilder();
            String oldCat = "";
            if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                oldCat = getActivity().getIntent().getStringExtra("cat");
                cat.append(oldCat).append(" > ").append(objectItem.getName(getActivity()));
            }else{
                cat.append(" > ").append(objectItem.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);

        }else {
            VodSubcategoryFragment.vod_subcategory_id = objectItem.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = objectItem.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = objectItem.getName(getActivity());
            VodSubcategoryFragment.Cat_name = objectItem.getName(getActivity());
            VodMovieVideoPlayActivity.movie_play_cat = objectItem.getName(getActivity());
            Intent intent = new Intent(getActivity(), NewVodSubMovieActivity.class);
            // Unlike the other branches, the movie screen gets only the item name as "cat", not
            // the full breadcrumb.
            intent.putExtra("cat", objectItem.getName(getActivity()));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A null item, as when selection is cleared, skips the check below.
        Card card = (Card) item;
        if(card != null){



            int posItem = card.getId();
            // With 40 items loaded, nRemainCnt is 32, so selecting the card with id 32 or later
            // asks for page 2.
            int nRemainCnt = listGridViewCategories.size() - 8;

            Log.i("GridTest", "nTotalPageCnt: "+nTotalPageCnt);
            Log.i("GridTest", "nCurPageNo: "+nCurPageNo);
            Log.i("GridTest", "posItem: "+posItem);


            // Load the next page when selection nears the end of the loaded items
            if(posItem >= nRemainCnt){
                // Continues while pages remain by totp, or while no short or empty page has been
                // seen, once no page is on its way.
                if(!bLoading && (nCurPageNo < nTotalPageCnt || !bLoadToEnd)){
                    // The page after the last one that returned items.
                    GetSubSubcategoryListPage(nCurPageNo + 1);
                }
            }
        }


    }
}
