/*
 * A Leanback ListRow that also carries the CardRow it was built from, so a row presenter selector
 * can read that row's settings, such as shadow use.
 */
package israel14.androidradio.v2.model;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {

    private CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow row) {
        super(header, adapter);
        setCardRow(row);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(CardRow row) {
        mCardRow = row;
    }

}
