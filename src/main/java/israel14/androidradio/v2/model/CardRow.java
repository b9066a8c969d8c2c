package israel14.androidradio.v2.model;

import java.util.ArrayList;
import java.util.List;

/** One row of cards with its title; type 1 is a section header, 2 a divider, 0 a card row. */
public class CardRow {

    private int mType = 0;
    private boolean mShadow = true;
    private String mTitle;
    /**
     * Never null: a new row has an empty list, and setmCards keeps the list it is given.
     */
    private List<Card> mCards = new ArrayList<>();

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean useShadow() {
        return mShadow;
    }

    public List<Card> getCards() {
        return mCards;
    }

    public void setmCards(List<Card> mCards) {
        this.mCards = mCards;
    }
}
