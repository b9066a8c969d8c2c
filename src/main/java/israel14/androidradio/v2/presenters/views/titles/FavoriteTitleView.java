/*
 * Supplies a custom title bar for a Leanback screen by inflating favorite_title_view into this
 * RelativeLayout and exposing a TitleViewAdapter whose callbacks write to one TextView. Leanback
 * reaches the view only through getTitleViewAdapter, and every adapter callback dereferences
 * mTitleView, so initView must finish in the constructor before Leanback can call back. The text
 * view grows on focus and shrinks back when focus leaves.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import israel14.androidradio.R;

public class FavoriteTitleView extends RelativeLayout
        implements TitleViewAdapter.Provider {
  /**
   * Assigned once in initView from the inflated layout; the adapter callbacks and public setters
   * all depend on it being non-null.
   */
  private TextView mTitleView;

  /**
   * Built during field initialization, before initView runs, which is fine because its methods
   * touch mTitleView only when Leanback calls them later.
   */
  private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
    @Override
    public void setTitle(CharSequence titleText) {
      FavoriteTitleView.this.setTitle(titleText);
    }


    // Leanback passes a bit mask: the title shows when the branding bit is set and is hidden
    // otherwise, so flags carrying only the search bit hide it.
    @Override
    public void updateComponentsVisibility(int flags) {
            Log.i("DevoloTest", "updateComponentsVisibility: "+flags);
        if ((flags & BRANDING_VIEW_VISIBLE) == BRANDING_VIEW_VISIBLE) {
          updateTitleVisibility(true);
      } else {
        mTitleView.setVisibility(View.GONE);
      }
      if ((flags & SEARCH_VIEW_VISIBLE) == SEARCH_VIEW_VISIBLE) {
      }
    }


    private void updateTitleVisibility(boolean show) {
      if (show) {
        mTitleView.setVisibility(View.VISIBLE);
      } else {
        mTitleView.setVisibility(View.GONE);
      }
    }

    // Returning null gives Leanback no search affordance view to place or focus.
    @Override
    public View getSearchAffordanceView() {
      return null;
    }


    @Override
    public void setBadgeDrawable(Drawable drawable) {

    }



    @Override
    public void setOnSearchClickedListener(OnClickListener listener) {

    }


  };

  /**
   * The other two constructors chain here, so initView runs exactly once whichever constructor
   * creates the view.
   */
  public FavoriteTitleView(Context context, AttributeSet attrs,
                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public FavoriteTitleView(Context context) {
    this(context, null);
  }

  public FavoriteTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // With this as the root, inflate attaches the layout's children under this view and returns
    // this, so findViewById searches those children.
    View v = inflater.inflate(R.layout.favorite_title_view, this);
    mTitleView = v.findViewById(R.id.edit_favorites);
    // Each focus change starts a 200 ms scale animation, to 1.1 on gain and back to 1 on loss.
    mTitleView.setOnFocusChangeListener((view, hasFocus) -> {
      Log.i("devoloTest", "setOnFocusChangeListener: "+hasFocus);
      if (!hasFocus) {
        view.animate().scaleX(1).scaleY(1).setDuration(200);
      } else {
        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
      }
    });
  }

  /**
   * Null is ignored and leaves the current text and visibility as they are; any non-null text,
   * even empty, also makes the view visible.
   */
  public void setTitle(CharSequence titleText) {
    if (titleText != null) {
      mTitleView.setText(titleText);
      mTitleView.setVisibility(View.VISIBLE);

    }
  }

  public TextView getTitleView() {
    return mTitleView;
  }

  /**
   * A non-null badge hides the title text; null changes nothing, so it never brings the title
   * back.
   */
  public void setBadgeDrawable(Drawable drawable) {
    if (drawable != null) {
      mTitleView.setVisibility(View.GONE);
    }
  }


  @Override
  public TitleViewAdapter getTitleViewAdapter() {
    return mTitleViewAdapter;
  }

}
