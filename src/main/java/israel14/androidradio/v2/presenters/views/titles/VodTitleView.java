/*
 * Supplies the VOD screen's Leanback title bar by inflating new_vod_title_main and wrapping its
 * one TextView in a TitleViewAdapter that Leanback obtains through getTitleViewAdapter. Title text
 * and branding visibility flow from the adapter to that view. Unlike the other title views here,
 * it adds no focus animation.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import israel14.androidradio.R;

public class VodTitleView extends RelativeLayout
        implements TitleViewAdapter.Provider {
  /**
   * Set in initView during construction; every setter and adapter callback reads it.
   */
  private TextView mTitleView;

  private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
    @Override
    public void setTitle(CharSequence titleText) {
      VodTitleView.this.setTitle(titleText);
    }


    // Flags are a bit mask; only the branding bit changes anything in this method.
    @Override
    public void updateComponentsVisibility(int flags) {
      if ((flags & BRANDING_VIEW_VISIBLE) == BRANDING_VIEW_VISIBLE) {
          // Show title view
          updateTitleVisibility(true);
      } else {
          // Hides title view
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

    // Leanback gets no search view from this title bar.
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
   * The shorter constructors delegate here with null attributes and style 0.
   */
  public VodTitleView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public VodTitleView(Context context) {
    this(context, null);
  }

  public VodTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  /**
   * Inflating into this attaches the layout's children here, and v is this view itself.
   */
  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.new_vod_title_main, this);
    mTitleView = v.findViewById(R.id.edit_favorites);
  }

  /**
   * Null titles are skipped; any other value replaces the text and forces the view visible, even
   * if branding flags had hidden it.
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
   * Only a non-null drawable has an effect, and it hides the title; it shows no badge.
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
