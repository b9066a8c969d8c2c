/*
 * Builds and binds TV show cards that have a title line, a content line, a watched marker and a
 * delete icon. The focus listener from onCreateView highlights a card and, after 500 ms, starts a
 * marquee on both text lines; losing focus cancels that pending runnable and restores the dimmed,
 * end-ellipsized look. onBindViewHolder sizes the card, tags it with its Card, sets the delete
 * icon from the editMode flag, and fills the text, image and eye marker. The editMode flag,
 * handler and marquee runnable are presenter fields shared by all cards.
 */
package israel14.androidradio.v2.presenters.vod;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.VodTvShowCardView;

public class VodTvShowPresenter extends AbstractCardPresenter<VodTvShowCardView> {

    /**
     * Read only while binding, so a change reaches a card only when that card is bound again.
     */
    private boolean editMode;
    /**
     * Replaced on each focus gain; removeCallbacks therefore targets the runnable posted by the
     * card focused most recently.
     */
    private Handler handler;
    private Runnable marqueeRunnable;

    /**
     * Styles resolved through the wrapped context come from cardThemeResId; DefaultCardTheme is
     * the one-argument default.
     */
    public VodTvShowPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public VodTvShowPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected VodTvShowCardView onCreateView() {
        VodTvShowCardView cardView = new VodTvShowCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                cardView.getTitleText().setSingleLine(true);
                cardView.getContentText().setSingleLine(true);
                handler = new Handler(Looper.getMainLooper());
                // Both lines switch to marquee together, once, 500 ms after focus.
                marqueeRunnable = () -> {
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    cardView.getContentText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                };
                handler.postDelayed(marqueeRunnable, 500);
                cardView.getMainImage().setColorFilter(null);
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
            } else {
                // Null only if focus is lost before any card has ever gained it.
                if (handler != null && marqueeRunnable != null) {
                    handler.removeCallbacks(marqueeRunnable);
                }
                cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                cardView.getTitleText().setSingleLine(true);
                cardView.getContentText().setSingleLine(true);
                // Returning both lines to END ellipsis stops any marquee that already started.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getContentText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, VodTvShowCardView cardView) {
        // Only width comes from the Card for the info container, with -1.0f as the second
        // argument; the image also gets the Card's height.
        Tools.changeSize(cardView.getInfoContainer(), card.getWidth(), -1.0f);
        Tools.changeSize(cardView.getMainImage(), card.getWidth(), card.getHeight());
        cardView.setTag(card);
        Log.i("DevoloTest", "editMode: "+editMode);
        // Both branches set the delete icon, so a recycled view always matches the current flag.
        if(editMode) {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        }else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
        // The content line shows the Card's title and the title line shows its description; the
        // bold-on-focus style therefore applies to the description.
        cardView.getContentText().setText(card.getTitle());
        cardView.getTitleText().setText(card.getDescription());
        // A null local resource name skips loading, leaving the image view as it was.
        if (card.getLocalImageResourceName() != null) {
            String image = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(image).into(cardView.getMainImage());
        }
        if(card.watched) {
            cardView.getEyeImage().setVisibility(View.VISIBLE);
        }else {
            cardView.getEyeImage().setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; cards already on screen change when the adapter binds them again.
     */
    public void editMode(boolean editMode) {
        this.editMode = editMode;
    }
}
