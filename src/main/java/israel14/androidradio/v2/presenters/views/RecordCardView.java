/*
 * Builds a focusable leanback card from the record_card_view layout and tints its main image.
 * Getters expose the image, the title and content texts and the info container; there is no delete
 * icon.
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

public class RecordCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;


    /**
     * The steps must run in this order: the children exist only after inflate, and the tint needs
     * mainImage to be found first.
     */
    public RecordCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.record_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        infoContainer = baseView.findViewById(R.id.info_field);

        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        setFocusable(true);

    }



    /**
     * Returns the same TextView on every call, so text a caller sets stays until the caller
     * overwrites it.
     */
    public TextView getContentText() {
        return contentText;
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

    /**
     * False skips the offscreen buffer the framework would otherwise use when the card's alpha
     * changes.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
