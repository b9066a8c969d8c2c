package israel14.androidradio.v2.presenters.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.SearchRecordCardView;

/**
 * Card presenter for live search results. The focus highlight goes on the info container, not on
 * the image.
 */
public class SearchLivePresenter extends AbstractCardPresenter<SearchRecordCardView> {

    private boolean isRadio;
    private Handler handler;
    private Runnable marqueeRunnable;
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";



    public SearchLivePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }


    public SearchLivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected SearchRecordCardView onCreateView() {
        final SearchRecordCardView cardView = new SearchRecordCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                    // A marquee scrolls only on a single-line TextView, so single line is set
                    // before the delayed ellipsize change.
                    cardView.getTitleText().setSingleLine(true);
                    // Criar o Handler e a Runnable para o efeito marquee após o atraso
                    handler = new Handler(Looper.getMainLooper());
                    // Runs 500 ms after focus. The shared fields hold only the last focused card's
                    // runnable.
                    marqueeRunnable = () -> {
                        cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    };
                    // Atraso antes de iniciar o marquee
                    int delayMillis = 500; // Meio segundo de atraso
                    handler.postDelayed(marqueeRunnable, delayMillis);
                    // Remover o filtro quando o foco for adquirido
                    cardView.getMainImage().setColorFilter(null);
                    // Definir o estilo em negrito para o texto quando estiver em foco
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    // Cancelar o marquee se o foco for perdido antes do atraso
                    if (handler != null && marqueeRunnable != null) {
                        // Stops a marquee still pending when focus leaves within 500 ms.
                        handler.removeCallbacks(marqueeRunnable);
                    }
                    // Restaurar o background e o filtro de cor quando o foco for perdido
                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                    // Single line is kept on blur so the END ellipsis truncates on one line.
                    cardView.getTitleText().setSingleLine(true);
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);


                    // Aplicar ColorFilter semi-transparente
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                    // Restaurar o estilo normal para o texto quando não estiver em foco
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));


                }
            }
        });
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, SearchRecordCardView cardView) {
        // Sizes are reapplied per bind because reused views may have shown a card of another size.
        Tools.changeSize(cardView.getInfoContainer(),card.getWidth(),-1);
        Tools.changeSize(cardView.getMainImage(),card.getWidth(),card.getHeight());

            cardView.setTag(card);
        // The delete icon follows editMode as it is at bind time.
        if(editMode)
        {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }

            // Titles here are always set as plain text.
            cardView.getTitleText().setText(card.getTitle());

            String filePath;
            // The image loads only when the card names a local image resource; otherwise the
            // placeholder replaces the picture of the card the view showed before.
            if (card.getLocalImageResourceName() != null) {
                filePath = card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(filePath).into(cardView.getMainImage());
            } else {
                cardView.getMainImage().setImageResource(R.drawable.channel_placeholder);
            }


    }



    /**
     * Applies to cards bound after the call.
     */
    public void editMode(boolean mode)
    {
        this.editMode=mode;
    }



    public void searchMode(boolean mode,String texts)
    {
        this.searchMode=mode;
        this.searchText=texts;

    }

}
