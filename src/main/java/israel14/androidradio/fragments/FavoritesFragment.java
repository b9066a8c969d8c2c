package israel14.androidradio.fragments;

/** The favourites screen's edit flag: NewFavoriteFragment reads and switches it, BaseActivity resets it. */
public class FavoritesFragment {
    public static boolean is_editfav = false;
}
