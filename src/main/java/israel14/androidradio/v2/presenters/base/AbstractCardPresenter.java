/*
 * Adapts Leanback's untyped Presenter callbacks to typed card views and Card items. The final
 * overrides cast the holder's view to T and the item to Card, then call the subclass's
 * onCreateView and typed onBindViewHolder. Any item that is not a Card fails with a
 * ClassCastException at bind.
 */
package israel14.androidradio.v2.presenters.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import israel14.androidradio.v2.model.Card;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        onBindViewHolder((Card) item, (T)viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T)viewHolder.view);
    }

    protected abstract T onCreateView();
    public abstract void onBindViewHolder(Card card, T cardView);
    /**
     * Optional hook; by default nothing happens on unbind.
     */
    public void onUnbindViewHolder(T cardView) {}
}
