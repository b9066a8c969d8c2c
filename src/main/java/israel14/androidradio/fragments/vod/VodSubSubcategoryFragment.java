package israel14.androidradio.fragments.vod;

/** Holds the sub-category chosen in the first VOD grid for the second. */
public class VodSubSubcategoryFragment {
    public static String vod_category_id = "";
}
