/*
 * Builds a focusable leanback card from the tv_show_card_xml layout and tints its main image.
 * Getters expose the image, a title text, a delete icon, an eye icon and the info container.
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

public class TvShowCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ImageView eyeImage;

    public TvShowCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        // Attaches the layout's views under this card; the local reference is dropped after the
        // lookups because no getter returns it.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.tv_show_card_xml, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);

        // The one-colour filter applies little_transp over the drawable in SRC_ATOP mode, and it
        // stays on any image a caller sets later.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // Found after the tint, which is fine because the filter applies to mainImage alone.
        eyeImage =  baseView.findViewById(R.id.eye_image);

        setFocusable(true);

    }

    public ImageView getEyeImage() {
        return eyeImage;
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
     * False lets fades skip an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
