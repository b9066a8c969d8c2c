/*
 * Builds and binds focusable card views that show an image, a title and a description for each
 * Card. onCreateView installs a focus listener that outlines the image and bolds the title. Half a
 * second after focus arrives, the listener also switches the title to marquee scrolling, and
 * losing focus undoes each of these steps. onBindViewHolder sizes the view from the card and fills
 * it, reading the editMode and searchMode flags stored by the two setters, so a flag change shows
 * up only in views bound after it. The handler and marquee runnable are fields shared by every
 * view this presenter creates.
 */
package israel14.androidradio.v2.presenters.favorite;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.MovieCardView;

public class MoviePresenter extends AbstractCardPresenter<MovieCardView> {

    private boolean isRadio;
    /**
     * Holds the handler of whichever card gained focus last, because each focus gain creates a new
     * one and overwrites this field.
     */
    private Handler handler;
    private Runnable marqueeRunnable;
    private boolean editMode;
    /**
     * When true, onBindViewHolder highlights searchText inside each title instead of showing the
     * title plain.
     */
    private boolean searchMode=false;
    private String searchText="";



    /**
     * Wraps the context in the given theme so each card view created through getContext() is
     * styled by that theme.
     */
    public MoviePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }


    public MoviePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected MovieCardView onCreateView() {
        final MovieCardView cardView = new MovieCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.i("DevoloTest","hasFocus: "+cardView.getTitleText().getText().toString());
                 if (hasFocus) {
                    cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                    // Remover o filtro quando o foco for adquirido
                    cardView.getMainImage().setColorFilter(null);
                    // Criar o Handler e a Runnable para o efeito marquee após o atraso
                    handler = new Handler(Looper.getMainLooper());
                    // The runnable only switches the ellipsize mode; the background, color filter
                    // and bold typeface are applied at once, without waiting for the delay.
                    marqueeRunnable = () ->  cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // Atraso antes de iniciar o marquee
                    int delayMillis = 500; // Meio segundo de atraso
                    // For example, if focus arrives and leaves within 300 ms, the runnable is
                    // removed before it runs and the title never starts scrolling.
                    handler.postDelayed(marqueeRunnable, delayMillis);
                    // Definir o estilo em negrito para o texto quando estiver em foco
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    // Cancelar o marquee se o foco for perdido antes do atraso
                    if (handler != null && marqueeRunnable != null) {
                        // Only the runnable stored last is removed, since the field is overwritten
                        // on each focus gain.
                        handler.removeCallbacks(marqueeRunnable);
                    }

                    // Restaurar o background e o filtro de cor
                    // Remover o background
                    cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    // Aplicar ColorFilter semi-transparente
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

                    // Returning to a truncated ending also stops a marquee that the runnable had
                    // already started.
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    // Restaurar o estilo normal para o texto quando não estiver em foco
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));

                }
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, MovieCardView cardView) {
        // The info container takes the card width, while the image takes both width and height
        // from the card.
        Tools.changeSize(cardView.getInfoContainer(),card.getWidth(),-1);
        Tools.changeSize(cardView.getMainImage(),card.getWidth(),card.getHeight());
            cardView.setTag(card);
            // A card with id -1 shows the image title and blank texts; the delete, eye and main
            // image views keep whatever the previous binding left in them.
            if (card.getId() == -1) {
                cardView.getImageTitle().setVisibility(View.VISIBLE);
                cardView.getTitleText().setText("");
                cardView.getContentText().setText("");
            } else {
                cardView.getImageTitle().setVisibility(View.GONE);
                Log.i("DevoloTest","editMode: "+editMode);
                // The delete marker follows the presenter-wide editMode flag, not any field of the
                // card.
                if(editMode)
                {
                    cardView.getDeleteImage().setVisibility(View.VISIBLE);
                } else {
                    cardView.getDeleteImage().setVisibility(View.GONE);
                }
                if(searchMode)
                {
                    SpannableString text=Tools.highlightSearchText(getContext(), searchText, card.getTitle());
                    cardView.getTitleText().setText(text);
                } else {
                    cardView.getTitleText().setText(card.getTitle());
                }

                cardView.getContentText().setText(card.getDescription());
                String filePath;
            // When the card has no local image resource name, the main image is not reloaded here.
            if (card.getLocalImageResourceName() != null) {
               filePath=  card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(filePath).into(cardView.getMainImage());
            }
            // The eye marker is visible only for cards whose watched field is true.
            if(card.watched)
            {
                cardView.getEyeImage().setVisibility(View.VISIBLE);
            } else {
                cardView.getEyeImage().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Stores the flag read by later binds; views that are already bound keep their delete marker
     * until they are bound again.
     */
    public void editMode(boolean mode)
    {
        this.editMode=mode;
    }



    /**
     * Sets both the highlight switch and the text to highlight; the text is read only while mode
     * is true.
     */
    public void searchMode(boolean mode,String texts)
    {
        this.searchMode=mode;
        this.searchText=texts;

    }

}
