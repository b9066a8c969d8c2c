package israel14.androidradio.fragments.vod;

/** Holds the sub-category and title chosen in the second VOD grid for the third. */
public class VodSubSubSubcategoryFragment {
    public static String vod_category_id = "";
    public static String Cat_name = "";
}
