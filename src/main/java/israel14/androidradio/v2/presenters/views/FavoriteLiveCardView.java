/*
 * Builds a focusable leanback card by inflating the favorite_live_card_view layout into itself and
 * tinting its main image once. Getters hand callers the image, the title and content texts, the
 * delete icon, the info container and the progress bar so they can fill or show them.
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

public class FavoriteLiveCardView  extends BaseCardView {

    /**
     * Holds what inflate returns, which is the card itself, because the card is passed as the root
     * with attaching turned on.
     */
    private final View baseView;
    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ProgressBar progressBar;

    public FavoriteLiveCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        baseView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_live_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);
        progressBar = baseView.findViewById(R.id.progressBar);

        // Needs main_image in the layout: findViewById gives null for an id it cannot find, and
        // this call would then throw a NullPointerException.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        setFocusable(true);

    }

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

    public ImageView getDeleteImage() {
        return deleteImage;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    /**
     * Returning false tells the framework the card's content never overlaps, so alpha changes are
     * drawn directly without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
