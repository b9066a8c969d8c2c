/*
 * Renders a card with a title and an image for each Card bound to it, and animates focus. A
 * focused card gets an underline background, an untinted image, a bold title and, after a
 * half-second delay, a scrolling title; losing focus undoes each of these. The focus listener is
 * attached once per view in onCreateView, while onBindViewHolder only refreshes content, so the
 * same view can be rebound to other cards without registering listeners again. The handler and
 * runnable fields are shared by every card this presenter creates.
 */
package israel14.androidradio.v2.presenters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.RecordCardView;

public class RecordPresenter extends AbstractCardPresenter<RecordCardView> {
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";
    private  boolean isRadio;
    private Handler handler;
    private Runnable marqueeRunnable;

    public RecordPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public RecordPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected RecordCardView onCreateView() {
        final RecordCardView cardView = new RecordCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                    cardView.getMainImage().setColorFilter(null);
                    // start scrolling the title shortly after the card gains focus
                    handler = new Handler(Looper.getMainLooper());
                    marqueeRunnable = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(marqueeRunnable,500);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {

                    // Cancels the pending marquee switch so a card that loses focus within 500 ms
                    // does not start scrolling after it is no longer focused; both fields are null
                    // until some card has first gained focus.
                    if(handler!=null&&marqueeRunnable!=null)
                        handler.removeCallbacks(marqueeRunnable);
                    cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                    // Going back to end truncation stops any marquee already running and cuts long
                    // titles with an ellipsis again.
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                }
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, RecordCardView cardView) {
        // Storing the Card as the view's tag lets whoever holds the view get the bound item back
        // with getTag().
        cardView.setTag(card);
        cardView.getTitleText().setText(card.getTitle());

        // No image load is started when the card has no local image resource name; the view then
        // shows the placeholder, not the picture of the card it showed before.
        if (card.getLocalImageResourceName() != null) {
            String localResourceName = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(localResourceName).into(cardView.getMainImage());
        } else {
            cardView.getMainImage().setImageResource(R.drawable.channel_placeholder);
        }
    }
    public void editMode(boolean state){
        this.editMode=state;
    }
    public void searchMode(boolean state, String searchText){
        this.searchMode=state;
        this.searchText=searchText;
    }

}
