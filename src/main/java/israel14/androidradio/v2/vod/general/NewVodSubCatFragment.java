/*
 * Shows the subcategories of the VOD category whose id is held in
 * VodMainPageFragment.vod_category_id as a four-column Leanback grid, loaded from the server page
 * by page. onCreate builds the adapter and asks for page 1. Each reply is parsed into
 * SetgetVodSubcategory items, which become cards with ids counting from 0 in load order and are
 * appended to both the item list and the adapter. Selecting a card in the last two loaded rows
 * asks for the next page, guarded by bLoading and the page counters. Clicking a card opens a
 * sub-subcategory, TV show or movie screen by its gotoact value, passing data through static
 * fields and a "cat" intent extra.
 */
package israel14.androidradio.v2.vod.general;

import android.content.Context;
import android.content.Intent;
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
import israel14.androidradio.fragments.vod.VodMainPageFragment;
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
import israel14.androidradio.v2.vod.general.sub.NewVodSubSubcategoryActivity;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewVodSubCatFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    private BaseActivity activity;
    /**
     * Grid width, and also the multiplier for the page size (COLUMNS * PAGE_ROW_COUNT = 40 items a
     * request) and for the two-row preload distance in onItemSelected.
     */
    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    private ArrayObjectAdapter mAdapter;
    /**
     * Rows per requested page; with 4 columns each request asks for 40 items, and a reply shorter
     * than that is taken as the last page.
     */
    private int PAGE_ROW_COUNT = 10;
    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    /**
     * Page count taken from the first reply's totp value; it is read only while still 0.
     */
    private int nTotalPageCnt = 0;
    /**
     * Counts the replies that carried at least one item, so the next request is for nCurPageNo +
     * 1.
     */
    private int nCurPageNo = 0;

    /**
     * Set once a reply holds fewer than a full page of items; it is never cleared.
     */
    private boolean bLoadToEnd = false;
    // Set while a page request is on its way, so selections meanwhile ask for no page again.
    private boolean bLoading = false;
    private SettingManager settings;
    private Card clickedCard;
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;
    /**
     * Id given to the next card; cards and listGridViewCategories grow together from 0, so a
     * card's id equals its index in that list.
     */
    private int cardIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate runs after onAttach and already uses this field to build the presenter and send
        // the first request, so the host must be a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewVodSubCatFragment");
        if(view != null)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // Runs for every fragment started under the activity's fragment manager, child fragments
        // included since it is registered recursively; each VerticalGridSupportFragment gets a
        // focus search listener on its grid_frame.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof VerticalGridSupportFragment)
                {
                    BrowseFrameLayout browseFrameLayout = f.getView().findViewById(R.id.grid_frame);
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: "+direction );
                            // Left and right return the focused view, so focus stays put; up goes
                            // to the activity's tv_fav view; for any other direction, null lets
                            // BrowseFrameLayout use its usual search.
                            switch (direction) {
                                case View.FOCUS_LEFT:
                                    return focused;
                                case View.FOCUS_RIGHT:
                                    return focused;
                                case View.FOCUS_UP:
                                    Log.i("DevoloTest", "SUBCAT: "+direction );
                                    return viewToFocus;
                            }
                            return null;
                        }
                    });
                }
            }
        };
        // Paired with the unregister in onDestroyView; without it the callback would keep running
        // after this view is gone, and a view made again would add a second one.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);
        settings = new SettingManager(getActivity());
        // With the Hebrew setting the page runs right to left and the title left to right;
        // otherwise the two are swapped.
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
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listGridViewCategories = new ArrayList<>();
        setSelectedPosition(0);
        // Sets up the grid and sends the page 1 request as the fragment is created, before its
        // view exists.
        setupRowAdapter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("OPENING_FRAGMENT", "onResume NewVodSubCatFragment");
        // The title comes from the "cat" extra of the launching intent when there is one, else
        // from the home page's stored category name.
        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        else
            setTitle(VodMainPageFragment.vod_category_name);
        if(getView() != null)
            getView().requestFocus();
    }

    private void setupRowAdapter() {
        // Medium zoom on the focused card and no dimming of the others.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenter = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(mAdapter);
        GetSubcategoryListPage(1);
    }

    void GetSubcategoryListPage(int pageNo) {
        VodSubCatRequest request = new VodSubCatRequest();
        request.id = VodMainPageFragment.vod_category_id;
        request.page = String.valueOf(pageNo);
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);
        // Cleared as soon as a reply arrives and before parsing, so a reply that fails to parse
        // still allows the next request.
        bLoading = true;
        ServerApi.General.vodSubCat(activity, request, response -> {
            bLoading = false;
            try {
                subCatProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                // As after a reply that parses but holds no items, the focus calls still run.
                createRows(new ArrayList<>());
            }
        });
    }

    private void subCatProcessing(JSONObject response) {
        ArrayList<SetgetVodSubcategory> listTemp = new ArrayList<SetgetVodSubcategory>();
        System.out.println("Response for Vod subcategory list `--------------------" + response.toString());
        try {
            JSONObject jobResults = response.getJSONObject("results");
            JSONObject jobList = jobResults.getJSONObject("subetcs");
            // Only the first reply that yields a non-zero total sets it; later replies do not
            // change it.
            if (nTotalPageCnt == 0)
                nTotalPageCnt = Constant.parseInt(jobList.optString("totp", ""));

            JSONArray jArray = jobList.getJSONArray("sons");
            // An empty reply leaves the page number unchanged, so the next request repeats the
            // same page number.
            if (jArray.length() > 0)
                nCurPageNo++;
            // Example: a reply of 25 items (fewer than 40) marks the end, while a full reply of 40
            // leaves the flag clear.
            if (jArray.length() <= 0 || jArray.length() < PAGE_ROW_COUNT * COLUMNS) {
                bLoadToEnd = true;
            }
            for (int i = 0; i < jArray.length(); i++) {
                // Each item needs every string field except isinfav, which defaults to "0"; a
                // missing field drops only that item, so it gets no card and no id.
                try {
                    JSONObject c = jArray.getJSONObject(i);
                    SetgetVodSubcategory objItem = new SetgetVodSubcategory();
                    objItem.setSubcat_id(c.getString("id"));
                    objItem.setName(c.getString("name"));
                    objItem.setEname(c.getString("ename"));
                    objItem.setYear(c.getString("year"));
                    objItem.setViews(c.getString("views"));
                    objItem.setStars(c.getString("stars"));
                    objItem.setShowpic(c.getString("showpic"));
                    objItem.setGotoact(c.getString("gotoact"));
                    objItem.setIsepisode(c.getString("isepisode"));
                    objItem.setIsinfav(c.optString("isinfav", "0"));
                    listTemp.add(objItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        createRows(listTemp);
    }


    private void createRows(ArrayList<SetgetVodSubcategory> subcategories) {
        // Items go into listGridViewCategories and the adapter in the same order, which keeps card
        // ids equal to list positions.
        listGridViewCategories.addAll(subcategories);
        for (SetgetVodSubcategory category_Item : subcategories) {
            Card card = new Card();
            card.setTitle(category_Item.getName(activity));
            // The https: scheme is put in front of the showpic value as received.
            card.setLocalImageResource("https:"+category_Item.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            card.setMainObject(category_Item);
            card.setHeight(Tools.convertDpToPixel(116, activity));
            card.setWidth(Tools.convertDpToPixel(206, activity));
            card.setId(cardIndex);
            cardIndex++;
            mAdapter.add(card);
        }
        if(getView() != null)
            getView().requestFocus();
        // startEntranceTransition and disableFocus(0) run after every page, not only the first.
        startEntranceTransition();
        activity.disableFocus(0);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder viewHolder1, Row row) {
        if (!(item instanceof Card))
            return;
        clickedCard = (Card) item;
        SetgetVodSubcategory category_Item = (SetgetVodSubcategory)clickedCard.getMainObject();
        // gotoact "0" opens NewVodSubSubcategoryActivity, "2" opens NewVodTvShowActivity, and any
        // other value opens NewVodSubMovieActivity.
        if(category_Item.getGotoact().equalsIgnoreCase("0")) {
            // These statics are written before startActivity, so they already hold this item's
            // values when the new activity starts.
            VodSubSubcategoryFragment.vod_category_id = category_Item.getSubcat_id();
            NewVodSubSubcategoryActivity.SUB_CAT_NAME = category_Item.getName(getActivity());
            Intent intent = new Intent(getActivity(), NewVodSubSubcategoryActivity.class);
            intent.putExtra("cat", category_Item.getName(getActivity()));
            getActivity().startActivity(intent);
        }
        else if(category_Item.getGotoact().equalsIgnoreCase("2")){
            VodSubcategoryFragment.vod_subcategory_id=category_Item.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image=category_Item.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name=category_Item.getName(getActivity());
            VodSubcategoryFragment.vod_subcategory_year=category_Item.getYear();
            VodSubcategoryFragment.is_infav=category_Item.getIsinfav();
            VodSubcategoryFragment.Cat_name=category_Item.getName(getActivity());
            VodTvShowVideoFragment.flag=true;

            Intent intent = new Intent(getActivity(), NewVodTvShowActivity.class);
            StringBuilder builder = new StringBuilder();
            // Builds the breadcrumb for the "cat" extra: an incoming "Kids" with item "Show" gives
            // "Kids > Show", and with no incoming extra the text starts with " > ".
            if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")){
                builder.append(getActivity().getIntent().getStringExtra("cat"));
                builder.append(" > ");
                builder.append(category_Item.getName(getActivity()));
            }else{
                builder.append(" > ");
                builder.append(category_Item.getName(getActivity()));
            }
            intent.putExtra( "cat", builder.toString());
            getActivity().startActivity(intent);
        }
        else {
            VodSubcategoryFragment.vod_subcategory_id = category_Item.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = category_Item.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = category_Item.getName(getActivity());
            // The path from the category opened on the home page to this item.
            VodSubcategoryFragment.Cat_name = VodMainPageFragment.vod_category_name + " > " + category_Item.getName(getActivity());
            VodMovieVideoPlayActivity.movie_play_cat = category_Item.getName(getActivity());

            Intent intent = new Intent(getActivity(), NewVodSubMovieActivity.class);
            intent.putExtra( "cat", category_Item.getName(getActivity()));
            getActivity().startActivity(intent);
        }
    }


    @Override
    public void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder viewHolder1, Row row) {
        // A null item is ignored.
        Card card = (Card)item;
        if(card != null) {
            int posItem = card.getId();
            // Example: with 40 items loaded the load point is 32, so selecting any card in the
            // last two rows (ids 32 to 39) can ask for the next page.
            int nLoadPoint = listGridViewCategories.size() - COLUMNS * 2;
            Log.i("DevoloTest", "nTotalPageCnt: " + nTotalPageCnt);
            Log.i("DevoloTest", "nCurPageNo: " + nCurPageNo);
            Log.i("DevoloTest", "posItem: " + posItem);
            // Example: with totp 3 and three full pages, nCurPageNo is 3, yet page 4 is still
            // requested because bLoadToEnd is false; if page 4 comes back empty, the number stays
            // 3 and bLoadToEnd turns true, so requests stop.
            if (posItem >= nLoadPoint) {
                // A page is requested while either the known page count or the short-page flag
                // says more remain, and no page is on its way.
                if (!bLoading && (nCurPageNo < nTotalPageCnt || bLoadToEnd == false))
                    GetSubcategoryListPage(nCurPageNo + 1);
            }
        }
    }
}
