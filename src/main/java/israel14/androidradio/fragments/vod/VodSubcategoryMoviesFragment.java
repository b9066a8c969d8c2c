package israel14.androidradio.fragments.vod;

import israel14.androidradio.models.SetgetMovies;

import java.util.ArrayList;

/** Holds the movie player's play list; null until a screen first sets it. */
public class VodSubcategoryMoviesFragment {
    public static ArrayList<SetgetMovies> vodMovieVideoPlayList;
}
