/*
 * Holds one VOD movie as the server sends it, with Hebrew and English versions of its name, genre
 * and category. Setters fill the raw strings; getMovies_name, getMovies_genre and
 * getMovies_category take a Context and go through byLanguage, while the other getters return the
 * stored string. Every string starts as "", so unset fields read as empty, not null, and the seen
 * state starts false and 0.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One VOD movie with its category names. */
public class SetgetMovies {

    String movies_id = "";
    String movies_year = "";
    String movies_name = "";
    String movies_ename = "";
    String movies_description = "";
    String created = "";
    String movies_genre = "";
    /**
     * English genre, preferred by getMovies_genre outside Hebrew mode.
     */
    String emovies_genre = "";
    String views = "";
    String movies_length = "";
    String movies_stars = "";
    /**
     * Favourite state as the server's string, returned unchanged.
     */
    String movies_isinfav = "";
    String movies_pic = "";
    String movies_category = "";
    /**
     * English category name, preferred by getMovies_category outside Hebrew mode.
     */
    String movies_ecategory = "";
    String cateid = "";
    boolean alreadySeen;
    /**
     * Where the user stopped watching, as the server reports it.
     */
    int seenPos;

    /**
     * Returns the Hebrew value when context is null or the Hebrew setting is on. Otherwise returns
     * the English value, unless it is null, empty or the text "null".
     */
    private static String byLanguage(Context context, String value, String evalue) {
        // With no Context there is no setting to read, so the Hebrew value is used.
        if (context == null)
            return Tools.getTextHtml(value);
        // A new SettingManager is made on each call to read the language setting.
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(value);

        // An English text that is null, "" or the word "null" falls back to the Hebrew one.
        // Example: movies_ename "" returns the result for movies_name even in English mode.
        if (evalue != null && !evalue.equals("") && !evalue.equals("null") && evalue.length() != 0) {
            return Tools.getTextHtml(evalue);
        } else {
            return Tools.getTextHtml(value);
        }
    }

    public String getMovies_id() {
        return movies_id;
    }

    public void setMovies_id(String movies_id) {
        this.movies_id = movies_id;
    }

    public String getMovies_year() {
        return movies_year;
    }

    public void setMovies_year(String movies_year) {
        this.movies_year = movies_year;
    }

    public String getMovies_name(Context context) {
        return byLanguage(context, movies_name, movies_ename);
    }

    public void setMovies_name(String movies_name) {
        this.movies_name = movies_name;
    }

    /**
     * Fills the English name that getMovies_name prefers outside Hebrew mode.
     */
    public void setMovies_ename(String movies_ename) {
        this.movies_ename = movies_ename;
    }

    public void setMovies_description(String movies_description) {
        this.movies_description = movies_description;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMovies_genre(Context context) {
        return byLanguage(context, movies_genre, emovies_genre);
    }

    public void setMovies_genre(String movies_genre) {
        this.movies_genre = movies_genre;
    }

    public void setEmovies_genre(String emovies_genre) {
        this.emovies_genre = emovies_genre;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setMovies_length(String movies_length) {
        this.movies_length = movies_length;
    }

    public String getMovies_stars() {
        return movies_stars;
    }

    public void setMovies_stars(String movies_stars) {
        this.movies_stars = movies_stars;
    }

    public String getMovies_isinfav() {
        return movies_isinfav;
    }

    public void setMovies_isinfav(String movies_isinfav) {
        this.movies_isinfav = movies_isinfav;
    }

    public String getMovies_pic() {
        return movies_pic;
    }

    public void setMovies_pic(String movies_pic) {
        this.movies_pic = movies_pic;
    }

    public String getMovies_category(Context context) {
        return byLanguage(context, movies_category, movies_ecategory);
    }

    public void setMovies_category(String movies_category) {
        this.movies_category = movies_category;
    }

    public void setMovies_ecategory(String movies_ecategory) {
        this.movies_ecategory = movies_ecategory;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }

    public void setAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    /**
     * Setter and getter share the name seenPos and differ only by argument.
     */
    public void seenPos(int seenPos) {
        this.seenPos = seenPos;
    }

    public int seenPos() {
        return seenPos;
    }
}
