/*
 * Renders favorite live-channel cards with a title (optionally highlighted for a search term), a
 * description, a channel image, a delete icon shown only in edit mode, and a progress bar for how
 * far the current programme has run. The focus listener set up in onCreateView shows the progress
 * bar, the underline background, the untinted image and a bold title that switches to marquee
 * after a delay, but only while the card is focused; focus loss undoes each of these.
 * onBindViewHolder computes progress from the clock at bind time, so the bar does not advance
 * until the card is bound again. The presenter selector sets the edit and search flags when it
 * creates this presenter.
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
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FavoriteLivePresenter extends AbstractCardPresenter<FavoriteLiveCardView> {
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";
    private  boolean isRadio;
    private Handler handler;
    private Runnable marqueeRunnable;

    public FavoriteLivePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public FavoriteLivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected FavoriteLiveCardView onCreateView() {
        final FavoriteLiveCardView cardView = new FavoriteLiveCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getProgressBar().setVisibility(View.VISIBLE);
                    cardView.getBaseView().setBackgroundResource(R.drawable.item_bg_underline1);
                    cardView.getMainImage().setColorFilter(null);
                    // start scrolling the title shortly after the card gains focus
                    handler = new Handler(Looper.getMainLooper());
                    marqueeRunnable = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(marqueeRunnable,500);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    cardView.getProgressBar().setVisibility(View.GONE);
                    // Removes the runnable posted at the last focus gain so the title does not
                    // start scrolling after the card has lost focus.
                    if(handler!=null&&marqueeRunnable!=null)
                    handler.removeCallbacks(marqueeRunnable);
                    cardView.getBaseView().setBackgroundColor(Color.TRANSPARENT);
                    // The info container is cleared to transparent here but is not changed when
                    // the card gains focus.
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
    public void onBindViewHolder(Card card, FavoriteLiveCardView cardView) {
        // The card's main object must be a SetgetSubchannels; any other type fails here with a
        // ClassCastException.
        SetgetSubchannels channel = (SetgetSubchannels) card.getMainObject();
        cardView.setTag(card);
        // Visibility is set in both branches because a recycled view may still show the icon from
        // an earlier bind.
        if (editMode){
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        }else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
        // progress bar spans the programme's length, measured in tenths of a second
        String startTime = channel.getEpg_time();
        String endTime = Constant.getTimeByAdding(Constant.parseInt(channel.getEpg_length()), channel.getEpg_time());
        long lengthMillis = Constant.timeDiffInMillisecMod(channel.getEpg_time(), endTime);
        int length = (int) lengthMillis;
        // For example, if the start-to-end difference is 1,800,000 ms (half an hour), the bar
        // maximum becomes 18,000.
        int maxProgress = length / 100;
        cardView.getProgressBar().setMax(maxProgress);

        // The current time is read as hours and minutes on the Asia/Jerusalem clock whatever the
        // device's time zone, so progress has one-minute resolution. Ten minutes into that
        // half-hour programme gives 600,000 ms and a progress of 6,000, a third of the bar.
        SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
        clockFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        String now = clockFormat.format(new Date());
        long elapsed = (int) Constant.time_diff_in_millisec(startTime, now);
        elapsed = elapsed / 100;
        cardView.getProgressBar().setProgress((int) elapsed);
        // With search on, matches of searchText in the title are highlighted by
        // Tools.highlightSearchText; otherwise the plain title is shown.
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
    public void searchMode(boolean state, String searchText){
        this.searchMode=state;
        this.searchText=searchText;
    }

}
