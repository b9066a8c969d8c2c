/*
 * Builds a focusable leanback card from the search_record_card_view layout and tints its main
 * image. Getters expose the image, a title text, a delete icon and the info container; there is no
 * content text.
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

public class SearchRecordCardView  extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final ImageView deleteImage;
    private final View infoContainer;

    /**
     * Passes a null attribute set and TextCardStyle to BaseCardView, then inflates the layout into
     * this card and keeps four of its children.
     */
    public SearchRecordCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.search_record_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        titleText =  baseView.findViewById(R.id.title_text);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);

        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        // Makes the card focusable so D-pad navigation can select it.
        setFocusable(true);

    }


    public View getInfoContainer() {
        return infoContainer;
    }

    /**
     * Null if the layout has no delete_image view, since findViewById returns null for a missing
     * id.
     */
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
