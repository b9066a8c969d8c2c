/*
 * Builds and binds focusable card views that show an image and a title for each Card, plus a
 * delete marker and a watched marker. On focus, the listener bolds the title and highlights the
 * image at once, then starts marquee scrolling after 500 ms. Focus loss cancels the pending scroll
 * and restores the truncated, normal title and the dimmed image. onBindViewHolder sizes each view
 * from the card and reads the editMode and searchMode fields stored by the setters, so changes
 * take effect on the next bind.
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
import israel14.androidradio.v2.presenters.views.TvShowCardView;

public class TvShowPresenter extends AbstractCardPresenter<TvShowCardView> {

     /**
      * Shared by every view from this presenter and replaced on each focus gain, so only the
      * runnable posted last can be cancelled.
      */
     private Handler handler;
    private Runnable marqueeRunnable;
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";

    public TvShowPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }

    public TvShowPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected TvShowCardView onCreateView() {
        TvShowCardView cardView = new TvShowCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                // Remover o filtro quando o foco for adquirido
                cardView.getMainImage().setColorFilter(null);
                // Definir o estilo em negrito para o texto quando estiver em foco
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));

                // Criar o Handler e a Runnable para o efeito marquee após o atraso
                handler = new Handler(Looper.getMainLooper());
                // The runnable only changes the ellipsize mode; the typeface and image styling
                // were already applied above.
                marqueeRunnable = () -> {
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                };
                // Atraso antes de iniciar o marquee
                int delayMillis = 500; // Meio segundo de atraso
                // If focus leaves before the 500 ms pass, the removal below drops the runnable and
                // the title never scrolls.
                handler.postDelayed(marqueeRunnable, delayMillis);
            } else {
                // Cancelar o marquee se o foco for perdido antes do atraso
                if (handler != null && marqueeRunnable != null) {
                    // Guards the first focus loss that comes before any focus gain, when both
                    // fields are still null.
                    handler.removeCallbacks(marqueeRunnable);
                }
                // Restaurar o background e o filtro de cor quando o foco for perdido
                // Remover o background
                cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                // Aplicar ColorFilter semi-transparente
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

                // Restaurar o estilo normal para o texto quando não estiver em foco
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                // Setting END replaces MARQUEE, so a title that had begun scrolling stops and is
                // truncated again.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, TvShowCardView cardView) {
        // Width comes from the card for both the info container and the image; only the image also
        // takes the card height.
        Tools.changeSize(cardView.getInfoContainer(),card.getWidth(),-1);
        Tools.changeSize(cardView.getMainImage(),card.getWidth(),card.getHeight());
            // Keeps the bound card on the view, so code holding the view can read it back with
            // getTag.
            cardView.setTag(card);
        Log.i("DevoloTest","editMode: "+editMode);

        if(editMode)
        {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
            // In search mode, the title is built by Tools.highlightSearchText from searchText and
            // the card title.
            if(searchMode)
            {
                SpannableString text=Tools.highlightSearchText(getContext(), searchText, card.getTitle());
                cardView.getTitleText().setText(text);
            } else {
                cardView.getTitleText().setText(card.getTitle());
            }

            String filePath;
            // When there is no local image resource name, the image view is left untouched.
            if (card.getLocalImageResourceName() != null) {
                filePath = card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(filePath).into(cardView.getMainImage());
            }
            // Eye marker visibility is set in both branches, so a reused view reflects the current
            // card.
            if(card.watched)
            {
                cardView.getEyeImage().setVisibility(View.VISIBLE);
            } else {
                cardView.getEyeImage().setVisibility(View.GONE);
            }

    }

    /**
     * The flag is read only in onBindViewHolder, so views that are already bound change only after
     * they are bound again.
     */
    public void editMode(boolean mode)
    {
        this.editMode=mode;
    }


    /**
     * Stores the highlight switch together with the text it highlights.
     */
    public void searchMode(boolean mode,String texts)
    {
        this.searchMode=mode;
        this.searchText=texts;

    }
}
