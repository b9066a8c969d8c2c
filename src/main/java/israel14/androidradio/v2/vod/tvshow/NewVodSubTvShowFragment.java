/*
 * Shows a season's episodes as a four-column Leanback grid of cards, and fills the host screen's
 * title, description and "show more" views from the selected episode. The host hands those views
 * over with setTitles and fills or extends the grid with setList; the fragment's view stays hidden
 * until setList runs. On each selection, OnBottomNext learns whether the last row was reached. A
 * fragment-lifecycle callback adds focus handling to the grid frame so that pressing up restores
 * the season description and moves focus to the season selector. Clicking a card copies the
 * episode into static fields of VodTvShowVideoFragment and opens TvShowPlayActivity.
 */
package israel14.androidradio.v2.vod.tvshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

import israel14.androidradio.R;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;

import java.util.ArrayList;

public class NewVodSubTvShowFragment extends VerticalGridSupportFragment implements
        OnItemViewSelectedListener,
        OnItemViewClickedListener {

    /**
     * Callback to the host: onBottomNext receives true when the selected card sits in the grid's
     * last row; selected is called on every selection and again when focus leaves the grid upward.
     */
    public interface OnBottomNext {
        void onBottomNext(boolean isLast);
        void selected();
    }

    private SettingManager settings;
    private TextView channelnameVodTvshowVideoplay, descriptionVodTvshowVideoplay, showMore;


    private Activity activity;
    private ArrayObjectAdapter mAdapter;

    private final static int COLUMNS = 4;
    private final static int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    private ArrayList<SetgetVodTvShowVideoPlay> listGridViewCategories;
    private Card clickedCard, selectedCard;

    /**
     * Next id to give a card; ids are positions in the grid, and onItemSelected turns them into
     * row numbers.
     */
    int cardIndex = 0;
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    private View.OnClickListener onTopPressed;
    private OnBottomNext onBottomNext;
    private String descriptionMain;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity; it is later cast to FragmentActivity to reach the support
        // fragment manager.
        this.activity = (Activity) context;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof VerticalGridSupportFragment) {
                    View seasonSelector = getActivity().findViewById(R.id.Select_season);
                    BrowseFrameLayout gridFrame = f.getView().findViewById(R.id.grid_frame);

                    // Returning the focused view for left and right keeps those keys from moving
                    // focus out through this frame; returning null lets the frame's default search
                    // decide, for example when moving down.
                    gridFrame.setOnFocusSearchListener((focused, direction) -> {
                        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                            return focused;
                        } else if (direction == View.FOCUS_UP) {
                            // moving up leaves the grid and returns focus to the season selector
                            if (onTopPressed != null) {
                               // Notifies the host with a null view, then lets the frame's
                               // descendants take focus again the next time it is entered.
                               onTopPressed.onClick(null);
                                gridFrame.setDescendantFocusability(
                                        ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            }
                            if (onBottomNext != null)
                                onBottomNext.selected();
                            showMainDescription();
                            return seasonSelector;
                        }

                        return null;
                    });

                    // Whenever a child of the grid frame takes focus, the header is rewritten from
                    // the card that onItemSelected last stored, as "season name | episode name".
                    BrowseFrameLayout.OnChildFocusListener onChildFocusListener = new BrowseFrameLayout.OnChildFocusListener() {
                        @Override
                        public void onRequestChildFocus(View child, View focused) {
                            if (selectedCard != null) {
                                SetgetVodTvShowVideoPlay cardObject = (SetgetVodTvShowVideoPlay) selectedCard.getMainObject();
                                if (cardObject != null) {
                                    if (channelnameVodTvshowVideoplay != null) {
                                        String desc = cardObject.getDescription(getActivity());
                                        channelnameVodTvshowVideoplay.setText(
                                                VodTvShowVideoFragment.season_name+
                                                        " | "+cardObject.getName(getActivity()));
                                        descriptionVodTvshowVideoplay.setText(desc);
                                        // Compares the text held by the description view's layout
                                        // with the full description, ignoring case; only when they
                                        // match is "show more" hidden, and it is never made
                                        // visible here.
                                        boolean descriptionFits = descriptionVodTvshowVideoplay.getLayout().getText().toString()
                                                .equalsIgnoreCase(desc);

                                        if (descriptionFits) {
                                            showMore.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {


                            // Returning false leaves the frame's normal descendant focus handling
                            // in place.
                            return false;
                        }
                    };
                    gridFrame.setOnChildFocusListener(onChildFocusListener);
                }

            }

        };
        // activity comes from onAttach. The callbacks registered here are removed in onDestroyView.
        if (activity != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);
            settings = new SettingManager(activity);
            // Hebrew setting flips the grid to right-to-left so columns run from the right edge.
            if (settings.isHeb())
                view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // The view stays hidden until setList makes it visible. The transparent background
        // replaces the black one set at the start of this method.
        if (getView() != null) {
            getView().setVisibility(View.GONE);
            getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * Restores the season-level header: season name alone and the main description passed to
     * setTitles. "Show more" is hidden when that text fits, or when there is no description view
     * at all.
     */
    private void showMainDescription() {
        if (channelnameVodTvshowVideoplay !=null)
            channelnameVodTvshowVideoplay.setText(VodTvShowVideoFragment.season_name);
        if (descriptionVodTvshowVideoplay != null) {
            descriptionVodTvshowVideoplay.setText(descriptionMain);
            boolean descriptionFits = descriptionVodTvshowVideoplay.getLayout().getText().toString()
                    .equalsIgnoreCase(descriptionMain);

            if (descriptionFits) {
                showMore.setVisibility(View.GONE);
            }
        }else if (showMore != null){
            showMore.setVisibility(View.GONE);
        }
    }

    public void setOnTopPressed(View.OnClickListener onTopPressed) {
        this.onTopPressed = onTopPressed;
    }

    public void setOnBottomNext(OnBottomNext onBottomNext) {
        this.onBottomNext = onBottomNext;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the callbacks added in onViewCreated, through the activity stored by
        // onAttach.
        super.onDestroyView();
        ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so the activity used by setupRowAdapter for the
        // CardPresenterSelector is already set. The adapter exists before any view, and setList
        // and setFirstTime depend on that.
        listGridViewCategories = new ArrayList<>();
        setTitle("");
        setSelectedPosition(0);
        setupRowAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupRowAdapter() {
        // Medium focus zoom without dimming; the presenter's constructor is package-private, so
        // only this package can build it.
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(
                ZOOM_FACTOR, false);


        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenterSelector =
                new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
    }

    /**
     * Must be called after the view exists, since getView() is dereferenced without a check. It
     * makes the grid visible before adding cards.
     */
    public void setList(ArrayList<SetgetVodTvShowVideoPlay> setgetVodTvShowVideoPlays, boolean clear) {
        getView().setVisibility(View.VISIBLE);
        createRows(setgetVodTvShowVideoPlays, clear);
    }

    private void createRows(ArrayList<SetgetVodTvShowVideoPlay> setgetVodTvShowVideoPlays,
                            boolean clear) {

        // With clear, the stored list and the adapter are emptied and numbering restarts at 0.
        // Without it, new cards continue the ids: with 8 cards present, 4 more get ids 8 to 11.
        if (clear) {
            listGridViewCategories.clear();
            listGridViewCategories = new ArrayList<>();
            listGridViewCategories.addAll(setgetVodTvShowVideoPlays);
            mAdapter.clear();
            cardIndex = 0;
        } else {
            listGridViewCategories.addAll(setgetVodTvShowVideoPlays);
        }
        for (SetgetVodTvShowVideoPlay item : setgetVodTvShowVideoPlays) {
            Card card = new Card();
            card.setTitle(item.getName(activity));
            // The image address is the item's showpic value with "https:" put in front. Each card
            // is 210 by 118 dp, converted to pixels.
            card.setLocalImageResource("https:" + item.getShowpic());
            card.setType(Card.Type.VOD_TV_SHOW_CHILD);
            card.watched = item.isAlreadySeen();
            card.setHeight(Tools.convertDpToPixel(118, getContext()));
            card.setWidth(Tools.convertDpToPixel(210, getContext()));
            card.setId(cardIndex);
            cardIndex++;
            card.setMainObject(item);
            mAdapter.add(card);
        }
        if (getView() != null) {
            // Gives the grid focus once it holds cards.
            getView().requestFocus();
        }

    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Rows of other kinds are ignored, so only cards can start playback.
        if (!(item instanceof Card)) {
            return;
        }
        clickedCard = (Card) item;
        SetgetVodTvShowVideoPlay cardObject = (SetgetVodTvShowVideoPlay) clickedCard.getMainObject();
        // Set before the null check, so a card without an episode still sets it.
        TvShowPlayActivity.flag_delete = true;
        if (cardObject != null) {
            VodTvShowVideoFragment.selecte_epi_id = cardObject.getTvshow_id();
            VodTvShowVideoFragment.selecte_epiyear = cardObject.getYear();
            VodTvShowVideoFragment.selecte_epi_genre = cardObject.getGenre(getActivity());
            VodTvShowVideoFragment.selecte_epi_vodlist = cardObject.getVodlist();
            VodTvShowVideoFragment.selecte_epi_name = cardObject.getName(getActivity());
            VodTvShowVideoFragment.selecte_epi_description = cardObject.getDescription(getActivity());
            VodTvShowVideoFragment.selecte_epi_created = cardObject.getCreated();
            VodTvShowVideoFragment.selecte_epi_updated = cardObject.getUpdated();
            VodTvShowVideoFragment.selecte_epi_views = cardObject.getViews();
            VodTvShowVideoFragment.selecte_epi_length = cardObject.getLength();
            VodTvShowVideoFragment.selecte_epi_stars = cardObject.getStars();
            VodTvShowVideoFragment.selecte_epi_showpic = cardObject.getShowpic();
            VodTvShowVideoFragment.selecte_epi_year = cardObject.getYear();
            VodTvShowVideoFragment.selecte_epi_position = cardObject.seenPos();
            // The intent carries no extras; the player gets the episode only through the static
            // fields set above.
            Intent intent = new Intent(getActivity(), TvShowPlayActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        // A null item leaves selectedCard null, which skips all the work below.
        selectedCard = (Card) item;

        if (onBottomNext != null)
            onBottomNext.selected();
        if (selectedCard != null) {
            SetgetVodTvShowVideoPlay cardObject = (SetgetVodTvShowVideoPlay) selectedCard.getMainObject();
            int selectedItem = selectedCard.getId();

            // 1-based row of the selected card
            double selectedRow = (selectedItem / COLUMNS) +1;
            if (onBottomNext != null) {
                // Row count is the ceiling of items / columns: 10 items give 2.5, rounded up to 3,
                // so card 9 in row 3 reports true. 8 items give exactly 2 rows.
                double totalRows = roundDoubleToUpperInt(listGridViewCategories.size() * 1.0 / COLUMNS);
                onBottomNext.onBottomNext(selectedRow == totalRows);
            }

            // The first selection after firstTime is set does not change the header, so the season
            // description set by the host stays; later selections show the episode.
            if (firstTime == false) {
                if (cardObject != null) {
                    if (channelnameVodTvshowVideoplay != null) {
                        String desc = cardObject.getDescription(getActivity());
                        channelnameVodTvshowVideoplay.setText(
                                VodTvShowVideoFragment.season_name+
                                        " | "+cardObject.getName(getActivity()));
                        // The description and "show more" views are only null-checked through the
                        // title view, so all three are expected to arrive together from setTitles.
                        descriptionVodTvshowVideoplay.setText(desc);

                        boolean descriptionFits = descriptionVodTvshowVideoplay.getLayout().getText().toString()
                                .equalsIgnoreCase(desc);

                        if (descriptionFits) {
                            showMore.setVisibility(View.GONE);
                        }
                    }
                }
            }else{
                firstTime=false;
            }
        }
    }

    private boolean firstTime  = true;

    /**
     * Also empties the grid, so the next setList starts from an empty adapter. Its first selection
     * will leave the header alone.
     */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
        mAdapter.clear();
    }

    /**
     * Views belong to the host screen; until this is called, selection and focus changes leave the
     * header untouched.
     */
    public void setTitles(TextView showtitle, TextView showDesc, TextView showMoTV, String descriptionMain) {
        this.channelnameVodTvshowVideoplay = showtitle;
        this.descriptionVodTvshowVideoplay = showDesc;
        this.showMore = showMoTV;
        this.descriptionMain = descriptionMain;
    }

    public static int roundDoubleToUpperInt(double doubleValue) {
        // Whole values pass through; otherwise adding 1 and truncating rounds a positive value up:
        // 2.5 becomes 3.5, then 3. Negative fractions truncate toward zero instead.
        return (int) ((doubleValue % 1 == 0) ? doubleValue : doubleValue + 1);
    }

}
