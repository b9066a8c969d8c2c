/*
 * Creates and binds focusable VOD category cards for a Leanback row. onCreateView attaches a focus
 * listener that toggles each card between a highlighted look and a resting look. The highlighted
 * look has an underline background, no dim filter, a bold title and a marquee after 500 ms; the
 * resting look has a transparent background, a dim filter, end ellipsis and normal weight.
 * onBindViewHolder sizes the card from the Card, tags the view with it, and shows either the
 * placeholder state for id -1 or the title, image and watched marker. The handler and pending
 * marquee runnable are presenter fields shared by all the cards it creates.
 */
package israel14.androidradio.v2.presenters.vod;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.VodCatCardView;

public class VodCategoryPresenter extends AbstractCardPresenter<VodCatCardView> {

    /**
     * Every focus gain replaces these two fields, so a focus loss removes only the most recently
     * posted runnable.
     */
    private Handler handler;
    private Runnable marqueeRunnable;

    /**
     * Styles resolved through the wrapped context come from cardThemeResId; the one-argument
     * constructor picks DefaultCardTheme.
     */
    public VodCategoryPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public VodCategoryPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected VodCatCardView onCreateView() {
        VodCatCardView cardView = new VodCatCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                cardView.getTitleText().setSingleLine(true);
                // Delaying the marquee by 500 ms means a card that loses focus sooner never
                // scrolls, because the else branch removes the pending callback.
                handler = new Handler(Looper.getMainLooper());
                marqueeRunnable = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.postDelayed(marqueeRunnable, 500);
                cardView.getMainImage().setColorFilter(null);
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
            } else {
                // Both fields are still null if a card loses focus before any card has gained it.
                if (handler != null && marqueeRunnable != null) {
                    handler.removeCallbacks(marqueeRunnable);
                }
                cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                cardView.getTitleText().setSingleLine(true);
                // Setting END replaces MARQUEE, which ends scrolling that had already started.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, VodCatCardView cardView) {
        // The info container receives only the card's width from the Card, with -1.0f as its
        // second argument; the image gets both width and height.
        Tools.changeSize(cardView.getInfoContainer(), card.getWidth(), -1.0f);
        Tools.changeSize(cardView.getMainImage(), card.getWidth(), card.getHeight());
        // Code holding only the view can read the Card back with getTag().
        cardView.setTag(card);
        // Id -1 shows the image title with empty text, and this branch leaves the image and eye
        // marker alone, so a reused view keeps whatever the previous binding left in them.
        if(card.getId() == -1) {
            cardView.getImageTitle().setVisibility(View.VISIBLE);
            cardView.getTitleText().setText("");
        } else {
            cardView.getImageTitle().setVisibility(View.GONE);
            cardView.getTitleText().setText(card.getTitle());
            // The image loads only when a local resource name exists; the value loaded is taken
            // from getLocalImageResource.
            if (card.getLocalImageResourceName() != null) {
                String image = card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(image).into(cardView.getMainImage());
            }
            // Both branches set the eye visibility, so a reused view never keeps a previous card's
            // watched marker.
            if(card.watched) {
                cardView.getEyeImage().setVisibility(View.VISIBLE);
            }else {
                cardView.getEyeImage().setVisibility(View.GONE);
            }
        }

    }
}
