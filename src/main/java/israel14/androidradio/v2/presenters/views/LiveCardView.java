/*
 * Builds a focusable leanback card from the live_card_view layout and tints its main image.
 * Getters expose the image, the title and content texts, the info container and the progress bar;
 * this card looks up no delete icon.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;

import israel14.androidradio.R;

public class LiveCardView extends BaseCardView {

    private final View baseView;
    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;
    private final ProgressBar progressBar;

    /**
     * Each child lookup runs once here and every field is final, so a getter returns the same view
     * for the card's whole life, and any state a caller sets on that view stays until the caller
     * changes it.
     */
    public LiveCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        baseView = LayoutInflater.from(getContext()).inflate(R.layout.live_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        infoContainer = baseView.findViewById(R.id.info_field);
        progressBar = baseView.findViewById(R.id.progressBar);

        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // Lets the card take focus so D-pad navigation in a leanback row can land on and select
        // it.
        setFocusable(true);

    }

    /**
     * Returns this card rather than a separate child, because inflate with this as root and
     * attaching turned on returns the root.
     */
    public View getBaseView() {
        return baseView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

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

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
