/*
 * Builds a focusable leanback card from the vod_car_card_view layout and tints its main image.
 * Getters expose the image, a title text, an image-title text, an eye icon and the info container.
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

public class VodCatCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView imageTitle;
    private final View infoContainer;
    private final ImageView eyeImage;

    public VodCatCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        // inflate attaches the layout to this card, and each lookup below returns null if its id
        // is missing from that layout.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.vod_car_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        imageTitle = baseView.findViewById(R.id.image_title);
        infoContainer = baseView.findViewById(R.id.info_field);
        eyeImage =  baseView.findViewById(R.id.eye_image);

        // Comes after every lookup and needs only mainImage, which must exist or this call throws.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        setFocusable(true);

    }

    /**
     * Returns the same TextView on every call, so text set on it stays until it is overwritten.
     */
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
     * False lets alpha changes skip an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
