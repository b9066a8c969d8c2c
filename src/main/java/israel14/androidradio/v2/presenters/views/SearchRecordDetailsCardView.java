/*
 * Builds a focusable leanback card from the search_record_details_card_view layout and tints its
 * main image. Getters expose the image, the title and content texts, the info container and a
 * third text view bound to time_epgtime.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;

import israel14.androidradio.R;

public class SearchRecordDetailsCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;
    /**
     * Third text view of the card, found by the time_epgtime id and given to callers through
     * getTimeEpgtime.
     */
    private final TextView timeEpgtime;


    public SearchRecordDetailsCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.search_record_details_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        infoContainer = baseView.findViewById(R.id.info_field);
        timeEpgtime = baseView.findViewById(R.id.time_epgtime);

        // Tints only after every lookup, so the layout must contain main_image or this call throws
        // a NullPointerException.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        setFocusable(true);

    }

    /**
     * Returns the same TextView on every call, so any text set on it stays until it is
     * overwritten.
     */
    public TextView getTimeEpgtime() {
        return timeEpgtime;
    }

    public View getInfoContainer() {
        return infoContainer;
    }


    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public TextView getContentText() {
        return contentText;
    }

    /**
     * False lets alpha changes be drawn straight to the screen without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
