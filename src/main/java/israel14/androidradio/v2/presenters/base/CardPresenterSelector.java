/*
 * Chooses the card presenter for each Card from its type, creating it on first request and caching
 * one presenter per type for all later cards of that type. Favorite types receive the current edit
 * flag at creation, and search types receive the current search text. A cached presenter is never
 * reconfigured, so setEdit and setSearchText must be called before the first card of an affected
 * type is requested. Types without a case fall back to a plain TvShowPresenter.
 */
package israel14.androidradio.v2.presenters.base;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import israel14.androidradio.R;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.RecordPresenter;
import israel14.androidradio.v2.presenters.favorite.FavoriteLivePresenter;
import israel14.androidradio.v2.presenters.favorite.LivePresenter;
import israel14.androidradio.v2.presenters.favorite.MoviePresenter;
import israel14.androidradio.v2.presenters.favorite.RadioPresenter;
import israel14.androidradio.v2.presenters.favorite.TvShowPresenter;
import israel14.androidradio.v2.presenters.search.SearchLivePresenter;
import israel14.androidradio.v2.presenters.search.SearchRecordPresenter;
import israel14.androidradio.v2.presenters.vod.VodCategoryPresenter;
import israel14.androidradio.v2.presenters.vod.VodSubTvShowPresenter;
import israel14.androidradio.v2.presenters.vod.VodTvShowPresenter;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {
    private final Context mContext;
    /**
     * Holds one presenter per Card.Type; each entry lives as long as this selector, so the same
     * instance is reused for every card of that type.
     */
    private final HashMap<Card.Type,  Presenter> presenters =
            new HashMap<Card.Type,  Presenter>();
    private boolean editMode =false;
    private String searchText ="";

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Items that are not Cards are rejected with a RuntimeException rather than given a
        // default presenter.
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'",
                    Card.class.getName()));
        }

        Card card = (Card) item;
        Presenter presenter = presenters.get(card.getType());
        if (presenter == null){
            Card.Type type = card.getType();
            // Types that share a class still get separate instances. VOD_CAT and VOD_SUB_CAT both
            // use VodCategoryPresenter but with different card themes, and VOD_MOVIE,
            // FAVORITE_MOVIE and SEARCH_MOVIE each get their own MoviePresenter, so edit and
            // search flags set on one do not reach the others.
            switch (type) {
                case RECORD_MAIN:
                    presenter = new RecordPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_CAT:
                    presenter = new VodCategoryPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_TV_SHOW:
                    presenter = new VodTvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_TV_SHOW_CHILD:
                    presenter = new VodSubTvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_SUB_CAT:
                    presenter = new VodCategoryPresenter(mContext, R.style.VideoGridCardTheme);
                    break;
                case FAVORITE_TV_SHOW:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((TvShowPresenter)presenter).editMode(editMode);
                    break;
                case FAVORITE_LIVE:
                    presenter = new FavoriteLivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((FavoriteLivePresenter)presenter).editMode(editMode);
                    break;
                case FAVORITE_RADIO:
                   presenter = new RadioPresenter(mContext, R.style.MovieCardSimpleTheme);
                   ((RadioPresenter)presenter).editMode(editMode);
                    break;
                case FAVORITE_MOVIE:
                   presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((MoviePresenter)presenter).editMode(editMode);
                    break;
                case VOD_MOVIE:
                    presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case SEARCH_MOVIE:
                    presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((MoviePresenter)presenter).searchMode(true,searchText);
                    break;
                case SEARCH_LIVE:
                    presenter = new LivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((LivePresenter)presenter).searchMode(true,searchText);
                    break;
                case SEARCH_RECORD:
                    presenter = new SearchLivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((SearchLivePresenter) presenter).searchMode(true,searchText);
                    break;
                case SEARCH_TV_SHOW:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((TvShowPresenter)presenter).searchMode(true,searchText);
                    break;
                case SEARCH_RECORD_DETAILS:
                    presenter = new SearchRecordPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((SearchRecordPresenter) presenter).searchMode(true,searchText);
                    break;
                default:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
            }
        }
        // Stores the presenter even when it came from the cache; putting the same value back
        // leaves the map unchanged.
        presenters.put(card.getType(), presenter);
        return presenter;
    }
    /**
     * The text is read only when a search presenter is created. For example, if the first
     * SEARCH_MOVIE card was requested while the text was "abc", calling this with "xyz" afterwards
     * leaves that cached MoviePresenter highlighting "abc".
     */
    public void setSearchText(String searchText){
        this.searchText=searchText;
    }
    /**
     * Like the search text, the edit flag is copied only into favorite presenters created after
     * this call.
     */
    public void setEdit(boolean state){
        this.editMode=state;
    }

}
