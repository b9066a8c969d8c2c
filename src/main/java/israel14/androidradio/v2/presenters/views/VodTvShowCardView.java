/*
 * Builds a focusable leanback card from the vod_tv_show_card_xml layout and tints its main image.
 * Getters expose the image, the title and content texts, a delete icon, an eye icon and the info
 * container.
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

public class VodTvShowCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ImageView eyeImage;

    public VodTvShowCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        // The children exist only once the layout is attached here, so every lookup and the tint
        // must come after this call.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.vod_tv_show_card_xml, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        contentText =  baseView.findViewById(R.id.content_text);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);

        // Tints with little_transp in SRC_ATOP mode; the filter stays on any drawable set later,
        // so callers need not apply it again.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // Found after the tint; the order is free because only mainImage carries the filter.
        eyeImage =  baseView.findViewById(R.id.eye_image);


        // Makes the card focusable so D-pad navigation can select it.
        setFocusable(true);

    }

    public ImageView getEyeImage() {
        return eyeImage;
    }

    public View getInfoContainer() {
        return infoContainer;
    }

    public TextView getContentText() {
        return contentText;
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
     * False lets the framework change the card's alpha without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
