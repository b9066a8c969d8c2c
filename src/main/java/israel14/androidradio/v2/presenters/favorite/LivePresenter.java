/*
 * Renders live-channel cards with a title (optionally highlighted for a search term), a
 * description, a channel image and a progress bar for how far the current programme has run. The
 * presenter selector creates it for SEARCH_LIVE cards with search mode on. Focus handling lives in
 * a listener attached once in onCreateView: a focused card shows the progress bar, the underline
 * background, the untinted image and a bold title that switches to marquee after 500 ms, and
 * losing focus reverses each of these. Progress is computed in onBindViewHolder from the clock at
 * bind time, so it stays fixed until the card is rebound.
 */
package israel14.androidradio.v2.presenters.favorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.LiveCardView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LivePresenter extends AbstractCardPresenter<LiveCardView> {
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";
    private  boolean isRadio;
    /**
     * Shared by every card this presenter creates; each focus gain replaces both with a new
     * handler and runnable.
     */
    private Handler handler;
    private Runnable marqueeRunnable;

    public LivePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public LivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected LiveCardView onCreateView() {
        final LiveCardView cardView = new LiveCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getProgressBar().setVisibility(View.VISIBLE);
                    cardView.getBaseView().setBackgroundResource(R.drawable.item_bg_underline1);
                    cardView.getMainImage().setColorFilter(null);
                    cardView.getMainImage().setColorFilter(null);
                    // start scrolling the title shortly after the card gains focus
                    handler = new Handler(Looper.getMainLooper());
                    marqueeRunnable = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(marqueeRunnable,500);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    cardView.getProgressBar().setVisibility(View.GONE);
                    // Cancels the delayed marquee switch for the last focused card, so a card left
                    // within 500 ms never starts scrolling; both fields are null before any card
                    // has had focus.
                    if(handler!=null&&marqueeRunnable!=null)
                        handler.removeCallbacks(marqueeRunnable);
                    cardView.getBaseView().setBackgroundColor(Color.TRANSPARENT);
                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                }
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, LiveCardView cardView) {
        // The main object must be a SetgetSubchannels; any other type fails with a
        // ClassCastException.
        SetgetSubchannels channel = (SetgetSubchannels) card.getMainObject();
        // Tagging lets whoever holds the view get the bound Card back with getTag().
        cardView.setTag(card);
        // progress bar spans the programme's length, measured in tenths of a second
        String startTime = channel.getEpg_time();
        // The end time is the programme's start plus its parsed length. The millisecond gap
        // between start and end, divided by 100, becomes the bar's maximum; for example, 3,600,000
        // ms for an hour gives 36,000.
        String endTime = Constant.getTimeByAdding(Constant.parseInt(channel.getEpg_length()), channel.getEpg_time());
        long lengthMillis = Constant.timeDiffInMillisecMod(channel.getEpg_time(), endTime);
        int length = (int) lengthMillis;
        int maxProgress = length / 100;
        cardView.getProgressBar().setMax(maxProgress);

        // The current time is read as hours and minutes on the Asia/Jerusalem clock whatever the
        // device's zone. Fifteen minutes into that hour-long programme gives 900,000 ms and a
        // progress of 9,000, a quarter of the bar.
        SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
        clockFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        String now = clockFormat.format(new Date());
        long elapsed = (int) Constant.time_diff_in_millisec(startTime, now);
        elapsed = elapsed / 100;
        cardView.getProgressBar().setProgress((int) elapsed);
        if (searchMode) {
            SpannableString str = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(str);
        } else {
            cardView.getTitleText().setText(card.getTitle());
        }
        cardView.getContentText().setText(card.getDescription());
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
    /**
     * Only titles bound after this call are affected; cards already on screen keep their old
     * highlighting until they are rebound.
     */
    public void searchMode(boolean state, String searchText){
        this.searchMode=state;
        this.searchText=searchText;
    }
}
