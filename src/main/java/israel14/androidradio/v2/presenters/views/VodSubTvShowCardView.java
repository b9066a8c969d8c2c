/*
 * Builds a focusable leanback card from the vod_sub_tv_show_card_view layout and tints its main
 * image. Getters expose the image, a title text, an image-title text, an eye icon and the info
 * container; there is no delete icon.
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

public class VodSubTvShowCardView  extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final View infoContainer;
    private final ImageView eyeImage;
    private final TextView imageTitle;

    /**
     * Looks up each child once into a final field, so every getter returns the same view for the
     * card's life, and state set on a view stays until it is changed.
     */
    public VodSubTvShowCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.vod_sub_tv_show_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        infoContainer = baseView.findViewById(R.id.info_field);
        eyeImage =  baseView.findViewById(R.id.eye_image);
        imageTitle = baseView.findViewById(R.id.image_title);

        // SRC_ATOP blending of little_transp over the drawable; ImageView keeps the filter when a
        // caller later swaps the image.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // Lets D-pad focus land on the card.
        setFocusable(true);

    }

    public TextView getImageTitle() {
        return imageTitle;
    }

    public ImageView getEyeImage() {
        return eyeImage;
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
     * False lets fades skip an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
