/*
 * Builds a focusable leanback card from the movie_card_view layout and tints its main image.
 * Getters expose the image, the title and content texts, a second text view shown as the image
 * title, a delete icon, an eye icon and the info container.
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

public class MovieCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ImageView eyeImage;
    private final TextView imageTitle;

    public MovieCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        // Kept local because no getter returns it; inflate has already attached the layout's views
        // under this card, so the lookups below search that subtree.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.movie_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);

        // The one-colour setColorFilter blends little_transp over the drawable in SRC_ATOP mode,
        // and ImageView keeps the filter for any image a caller sets later.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // These lookups can come after the tint in either order, since the filter touches only
        // mainImage.
        eyeImage =  baseView.findViewById(R.id.eye_image);
        imageTitle = baseView.findViewById(R.id.image_title);

        setFocusable(true);

    }

    public ImageView getEyeImage() {
        return eyeImage;
    }

    public TextView getImageTitle() {
        return imageTitle;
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
     * False lets fades on the card skip drawing into an offscreen layer first.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
