/*
 * Picks the row presenter for each row: a CardListRow whose CardRow asks for shadows gets a
 * shadow-enabled presenter, and every other row gets a shadow-disabled one. Both presenters use a
 * small focus zoom.
 */
package israel14.androidradio.v2.presenters.base;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import israel14.androidradio.v2.model.CardListRow;

public class ShadowRowPresenterSelector extends PresenterSelector {
    private ListRowPresenter mShadowEnabledRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
    private ListRowPresenter mShadowDisabledRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);

    public ShadowRowPresenterSelector() {
        // Only the shadow-enabled presenter is limited to a single row of cards.
        mShadowEnabledRowPresenter.setNumRows(1);
        mShadowDisabledRowPresenter.setShadowEnabled(false);
        mShadowEnabledRowPresenter.setShadowEnabled(true);
    }

    @Override
    public Presenter getPresenter(Object o) {
        if (o instanceof CardListRow) {
            // The row's CardRow must be set; a null one throws here.
            if (((CardListRow) o).getCardRow().useShadow()) {
                return mShadowEnabledRowPresenter;
            } else {
                return mShadowDisabledRowPresenter;
            }
        } else {
            return mShadowDisabledRowPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Lists both presenters this selector can return.
        return new Presenter[] {
                mShadowDisabledRowPresenter,
                mShadowEnabledRowPresenter
        };
    }

}
