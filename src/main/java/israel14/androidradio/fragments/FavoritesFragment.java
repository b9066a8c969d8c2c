package israel14.androidradio.fragments;

/** Holds the favourites' edit flag, which BaseActivity resets. */
public class FavoritesFragment {
    public static boolean is_editfav = false;
}
