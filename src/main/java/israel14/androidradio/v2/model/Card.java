package israel14.androidradio.v2.model;

/** One card of a leanback row or grid: its text, image, size, type and model object. */
public class Card {

    private String title;
    private String description;
    private String localImageResource;
    /**
     * The model the card was built from; its class depends on the type.
     */
    private Object mainObject;
    private Type type;
    /**
     * Position in its grid. Presenters treat -1 as "image and title only", so the default is 0.
     */
    private int id = 0;
    private float width;
    private float height;
    private float rating;
    public boolean watched;
    public boolean whatsNew;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The image URL, or null when none was set.
     */
    public String getLocalImageResource() {
        return localImageResource;
    }

    /**
     * The same value as getLocalImageResource; presenters load the image only when it is not null.
     */
    public String getLocalImageResourceName() {
        return localImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        this.localImageResource = localImageResource;
    }

    public Object getMainObject() {
        return mainObject;
    }

    public void setMainObject(Object mainObject) {
        this.mainObject = mainObject;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * In pixels; 0 when not set.
     */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * In pixels; 0 when not set.
     */
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Selects the presenter (CardPresenterSelector) and the click action of the card.
     */
    public enum Type {
        RECORD_MAIN,
        VOD_CAT,
        VOD_SUB_CAT,
        VOD_TV_SHOW,
        VOD_TV_SHOW_CHILD,
        VOD_MOVIE,
        FAVORITE_LIVE,
        FAVORITE_TV_SHOW,
        FAVORITE_MOVIE,
        FAVORITE_RADIO,
        SEARCH_LIVE,
        SEARCH_RECORD,
        SEARCH_RECORD_DETAILS,
        SEARCH_TV_SHOW,
        SEARCH_MOVIE
    }
}
