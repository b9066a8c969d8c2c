package israel14.androidradio.v2.model;

import java.util.ArrayList;
import java.util.List;

/** One row of cards with its title. */
public class CardRow {

    private String mTitle;
    /**
     * Never null: a new row has an empty list, and setCards keeps the list it is given.
     */
    private List<Card> mCards = new ArrayList<>();

    /**
     * The row's type for the screens that build rows from it (1 a section header, 2 a divider,
     * 0 a card row): every CardRow is a card row.
     */
    public int getType() {
        return 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Every row of cards is drawn with the shadow presenter.
     */
    public boolean useShadow() {
        return true;
    }

    public List<Card> getCards() {
        return mCards;
    }

    public void setCards(List<Card> cards) {
        this.mCards = cards;
    }
}
