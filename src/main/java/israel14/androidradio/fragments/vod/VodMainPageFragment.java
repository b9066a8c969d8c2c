package israel14.androidradio.fragments.vod;

/** Holds the category chosen on the VOD home page for the sub-category grid. */
public class VodMainPageFragment {
    public static String vod_category_id = "";
    public static String vod_category_name = "";
}
