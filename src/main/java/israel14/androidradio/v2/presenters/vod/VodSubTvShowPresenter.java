/*
 * Builds and binds focusable TV show cards for a Leanback row. The focus listener set in
 * onCreateView switches a card between a highlighted look (underline background, no dim filter,
 * bold title, marquee 500 ms later) and a resting look (transparent background, dim filter, end
 * ellipsis, normal weight). onBindViewHolder applies the Card's size, tags the view with it, and
 * fills either the id -1 placeholder state or the title, cached image and watched marker. One
 * handler and one pending runnable, held in presenter fields, serve every card this presenter
 * creates.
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
import israel14.androidradio.v2.presenters.views.VodSubTvShowCardView;

public class VodSubTvShowPresenter extends AbstractCardPresenter<VodSubTvShowCardView> {

    /**
     * These are overwritten on each focus gain, so they always refer to the card that gained focus
     * last.
     */
    private Handler handler;
    private Runnable marqueeRunnable;

    /**
     * The supplied theme wraps the context given to the base class; the short constructor uses
     * DefaultCardTheme.
     */
    public VodSubTvShowPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public VodSubTvShowPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected VodSubTvShowCardView onCreateView() {
        VodSubTvShowCardView cardView = new VodSubTvShowCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Focus gain and loss both force single-line titles, so only ellipsize and styling differ
        // between the two looks.
        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                cardView.getTitleText().setSingleLine(true);

                // The marquee starts 500 ms after focus; if focus moves away first, the pending
                // runnable is removed and the title keeps end ellipsis.
                handler = new Handler(Looper.getMainLooper());
                marqueeRunnable = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.postDelayed(marqueeRunnable, 500);
                cardView.getMainImage().setColorFilter(null);
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
            } else {
                // Null on the first focus loss if no card has yet gained focus.
                if (handler != null && marqueeRunnable != null) {
                    handler.removeCallbacks(marqueeRunnable);
                }
                cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                cardView.getTitleText().setSingleLine(true);
                // END replaces any MARQUEE already applied, stopping the scroll.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, VodSubTvShowCardView cardView) {
        // Width comes from the Card for both views, with -1.0f passed as the info container's
        // second size argument and the Card's height used for the image.
        Tools.changeSize(cardView.getInfoContainer(), card.getWidth(), -1.0f);
        Tools.changeSize(cardView.getMainImage(), card.getWidth(), card.getHeight());
        // Tagging the view with its Card lets listeners recover the bound item from the view
        // alone.
        cardView.setTag(card);
        // For id -1 only the image title and empty text are set; the main image and eye marker
        // keep their state from any earlier binding of this view.
        if(card.getId() == -1) {
            cardView.getImageTitle().setVisibility(View.VISIBLE);
            cardView.getTitleText().setText("");
        } else {
            cardView.getImageTitle().setVisibility(View.GONE);
            cardView.getTitleText().setText(card.getTitle());
            // No image request is made when the local resource name is null, so the image view
            // keeps whatever it already shows.
            if (card.getLocalImageResourceName() != null) {
                String image = card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(image).into(cardView.getMainImage());
            }
            // The watched flag decides the eye marker in both directions, so recycled views stay
            // consistent.
            if(card.watched) {
                cardView.getEyeImage().setVisibility(View.VISIBLE);
            }else {
                cardView.getEyeImage().setVisibility(View.GONE);
            }
        }
    }
}
