/*
 * Builds a focusable leanback card from the radio_card_view layout that holds no text views, only
 * a tinted main image, a delete icon and an info container, each exposed through a getter.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;

import israel14.androidradio.R;

public class RadioCardView  extends BaseCardView {

    private final ImageView mainImage;
    private final ImageView deleteImage;
    private final View infoContainer;

    public RadioCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        // inflate attaches the layout under this card, and the lookups then search that subtree,
        // giving null for any id the layout lacks.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.radio_card_view, this);
        mainImage =  baseView.findViewById(R.id.main_image);
        deleteImage =  baseView.findViewById(R.id.delete_image);
        infoContainer = baseView.findViewById(R.id.info_field);

        mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

        setFocusable(true);

    }


    public View getInfoContainer() {
        return infoContainer;
    }

    public ImageView getDeleteImage() {
        return deleteImage;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    /**
     * Reporting no overlapping rendering lets alpha be applied to the card without an offscreen
     * pass.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
