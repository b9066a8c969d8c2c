package israel14.androidradio.fragments.vod;

/** Holds the TV show or movie list chosen in a VOD grid, search or favourites, and its title. */
public class VodSubcategoryFragment {
    public static String vod_subcategory_id = "";
    public static String vod_subcategory_image = "";
    public static String vod_subcategory_name = "";
    public static String vod_subcategory_year = "";
    public static String is_infav = "";
    public static String Cat_name = "";
}
