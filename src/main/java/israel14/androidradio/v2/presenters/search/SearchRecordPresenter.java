package israel14.androidradio.v2.presenters.search;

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
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.SearchRecordDetailsCardView;

/**
 * Card presenter for recorded-program search results. Besides the title and description, it shows
 * the record's time, placed according to the app language.
 */
public class SearchRecordPresenter extends AbstractCardPresenter<SearchRecordDetailsCardView> {
     private Handler handler;
    private Runnable marqueeRunnable;
    private boolean editMode;
    private boolean searchMode=false;
    private String searchText="";
    private SettingManager settings;


    public SearchRecordPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
        // Created once from the themed context. isHeb is read again on every bind.
        settings=new SettingManager(getContext());

    }


    public SearchRecordPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected SearchRecordDetailsCardView onCreateView() {
        final SearchRecordDetailsCardView cardView = new SearchRecordDetailsCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getMainImage().setBackgroundResource(R.drawable.item_bg_underline1);
                    // A marquee scrolls only on a single-line TextView, so this precedes the
                    // delayed ellipsize change.
                    cardView.getTitleText().setSingleLine(true);
                    // Criar o Handler e a Runnable para o efeito marquee após o atraso
                    handler = new Handler(Looper.getMainLooper());
                    // Runs 500 ms after focus. The shared fields keep only the last focused card's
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
                        // Cancels a marquee still pending when focus leaves within 500 ms.
                        handler.removeCallbacks(marqueeRunnable);
                    }
                    // Restaurar o background e o filtro de cor quando o foco for perdido
                    cardView.getMainImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    // Keeps the title on one line so END ellipsis applies after blur.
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
    public void onBindViewHolder(Card card, SearchRecordDetailsCardView cardView) {
        cardView.setTag(card);

        Log.i("DevoloTest", "editMode: " + editMode);
        // Sizes are reapplied per bind because reused views may have held a card of another size.
        Tools.changeSize(cardView.getInfoContainer(),card.getWidth(),-1);
        Tools.changeSize(cardView.getMainImage(),card.getWidth(),card.getHeight());

        if (searchMode) {
                // searchText is highlighted in the title while search mode is on.
                SpannableString text = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
                cardView.getTitleText().setText(text);
            } else {
                cardView.getTitleText().setText(card.getTitle());
            }
        // The main object must be a SetgetSearchRecordDatesDetails, or the cast throws
        // ClassCastException. When it is null, the time text is left empty.
        SetgetSearchRecordDatesDetails recordDetail= (SetgetSearchRecordDatesDetails) card.getMainObject();
            // The separator side depends on language. A time of "20:00" shows as "20:00 - " in
            // Hebrew and " - 20:00" otherwise.
            if (settings.isHeb()) {
                cardView.getTimeEpgtime().setText(recordDetail != null ? recordDetail.getTime() + " - " : "");
            } else {
                cardView.getTimeEpgtime().setText(recordDetail != null ? " - " + recordDetail.getTime() : "");
            }
            cardView.getContentText().setText(card.getDescription());
            // The image loads only when the card names a local image resource; otherwise the
            // placeholder replaces the picture of the card the view showed before.
            if (card.getLocalImageResourceName() != null) {
                String imagePath = card.getLocalImageResource();
                ImageCacheUtil.with(getContext()).load(imagePath).into(cardView.getMainImage());
            } else {
                cardView.getMainImage().setImageResource(R.drawable.channel_placeholder);
            }
        }


    /**
     * Stored for later binds. Nothing in this presenter reads it at bind.
     */
    public void editMode(boolean mode)
    {
        this.editMode=mode;
    }


    /**
     * Search mode and query are used at the next bind to highlight titles.
     */
    public void searchMode(boolean mode,String texts)
    {
        this.searchMode=mode;
        this.searchText=texts;

    }
}
