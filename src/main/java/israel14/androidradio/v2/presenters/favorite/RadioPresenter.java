/*
 * Builds and binds focusable card views that show only an image and a delete marker. The focus
 * listener swaps the image between an underline background with no color filter and a transparent
 * background with a semi-transparent filter. onBindViewHolder reads the editMode flag set through
 * editMode(boolean), so a change applies only to views bound afterwards.
 */
package israel14.androidradio.v2.presenters.favorite;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.RadioCardView;

public class RadioPresenter extends AbstractCardPresenter<RadioCardView> {

    private boolean isRadio;
    /**
     * Starts false, so delete markers stay hidden until editMode(true) is called and the views are
     * bound again.
     */
    private boolean editMode=false;

    /**
     * The theme wrapper makes every card view created from getContext() use the given style.
     */
    public RadioPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }


    public RadioPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }


    @Override
    protected RadioCardView onCreateView() {
        final RadioCardView cardView = new RadioCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Only the main image changes with focus; no text is restyled and nothing is delayed.
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                    // Remover o filtro quando o foco for adquirido
                    cardView.getMainImage().setColorFilter(null);
                } else {
                    // Restaurar o background e o filtro de cor quando o foco for perdido
                    // Remover o background
                    cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    // Aplicar ColorFilter semi-transparente
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));


                }
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, RadioCardView cardView) {
        // Keeps the bound card on the view, so code holding the view can read it back with getTag.
        cardView.setTag(card);
        Log.i("DevoloTest","editMode: "+editMode);

        // Both branches set visibility, so a reused view never keeps the marker from its previous
        // card.
        if(editMode)
        {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
            // An image is loaded only when the card names a local image resource; otherwise the
            // placeholder replaces the picture of the card the view showed before.
            if (card.getLocalImageResourceName() != null) {
            String filePath = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(filePath).into(cardView.getMainImage());
        } else {
            cardView.getMainImage().setImageResource(R.drawable.channel_placeholder);
        }
    }


    public void editMode(boolean mode)
    {
        this.editMode=mode;
    }

}
