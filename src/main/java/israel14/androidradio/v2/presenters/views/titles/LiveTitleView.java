/*
 * Supplies the Live screen's Leanback title bar: it inflates live_title_view, keeps the favorites
 * title TextView plus two system message TextViews, and hands Leanback an adapter that forwards
 * title and visibility calls to the title view. The message views are public and also returned by
 * getters, so other code can fill them after construction. Three seconds after construction the
 * message text is marked selected on the main thread, the state a TextView needs before a marquee
 * can scroll. The title view scales up on focus.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import israel14.androidradio.R;

public class LiveTitleView extends RelativeLayout
        implements TitleViewAdapter.Provider {
  private TextView mTitleView;

  private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
    @Override
    public void setTitle(CharSequence titleText) {
      LiveTitleView.this.setTitle(titleText);
    }


    // The branding bit in the flags decides visibility: set shows the title, clear hides it.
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

    // Null means Leanback has no search orb to lay out or focus.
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
   * Both message views are null until initView assigns them during construction.
   */
  public TextView systemMsgTextView;
  public TextView systemMsgTitleView;

  /**
   * All constructors funnel into this one, so the layout is inflated once per instance.
   */
  public LiveTitleView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public LiveTitleView(Context context) {
    this(context, null);
  }

  public LiveTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextView getSystemMsgTextView() {
    return systemMsgTextView;
  }

  public TextView getSystemMsgTitleView() {
    return systemMsgTitleView;
  }

  private void initView(Context context) {
    Log.i("devoloTest", "initView");
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflating with this as root returns this, so the lookups below search the freshly attached
    // children.
    View v = inflater.inflate(R.layout.live_title_view, this);
    mTitleView = v.findViewById(R.id.edit_favorites);
    systemMsgTitleView = v.findViewById(R.id.system_msg_title);
    systemMsgTextView = v.findViewById(R.id.system_msg_text);
    // The callback captures systemMsgTextView, which is assigned just above, so the selection
    // applies to the inflated view; 3*1000 is a 3000 ms delay.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(() -> systemMsgTextView.setSelected(true), 3*1000);
    // Focus gain animates the title to 1.1 scale over 200 ms, and focus loss animates it back to
    // 1.
    mTitleView.setOnFocusChangeListener((view, hasFocus) -> {
      if (!hasFocus) {
        view.animate().scaleX(1).scaleY(1).setDuration(200);
      } else {
        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
      }
    });
  }

  /**
   * Non-null text, even empty, is shown and makes the view visible; null leaves everything
   * unchanged.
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
   * A non-null drawable hides the title; a null one does not restore it.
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
