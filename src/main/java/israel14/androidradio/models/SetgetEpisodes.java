/*
 * Holds one episode, or favourite show, as the server sends it, with Hebrew and English versions
 * of the episode, season and show texts. Setters fill the raw strings; the text getters take a
 * Context and go through byLanguage to pick Hebrew or English, while the other getters return the
 * stored string as it is. Every string starts as "", so unset fields read as empty, not null.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One TV-show episode (VOD home page) or favourite TV show, with season and show names. */
public class SetgetEpisodes {

    String episode_id = "";
    String episode_year = "";
    String episode_genre = "";
    String episode_egenre = "";
    String episode_approve = "";
    String episode_name = "";
    String episode_ename = "";
    /**
     * The episode's number, kept as the server's string.
     */
    String episodeno = "";
    String episode_description = "";
    String episode_edescription = "";
    String episode_vodlist = "";
    String cateid = "";
    String episode_isinfav = "";
    String episode_length = "";
    String episode_views = "";
    String episode_created = "";
    String episode_updated = "";
    String episodes_pic = "";
    String episode_stars = "";
    String isplaying = "";
    String season_id = "";
    String season_name = "";
    String season_ename = "";
    String season_description = "";
    String tvshow_id = "";
    String tvshow_name = "";
    String tvshow_ename = "";
    /**
     * False until setAlreadySeen is called.
     */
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

        // The server may send the word "null" for a missing English text; that, null and "" all
        // fall back to the Hebrew value. Example: value "X" with evalue "null" returns the result
        // for "X".
        if (evalue != null && !evalue.equals("") && !evalue.equals("null") && evalue.length() != 0) {
            return Tools.getTextHtml(evalue);
        } else {
            return Tools.getTextHtml(value);
        }
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getEpisode_year() {
        return episode_year;
    }

    public void setEpisode_year(String episode_year) {
        this.episode_year = episode_year;
    }

    /**
     * Same rule for every paired text: genre, name, description, season name and show name.
     */
    public String getEpisode_genre(Context context) {
        return byLanguage(context, episode_genre, episode_egenre);
    }

    public void setEpisode_genre(String episode_genre) {
        this.episode_genre = episode_genre;
    }

    /**
     * Fills the English genre that getEpisode_genre prefers outside Hebrew mode.
     */
    public void setEpisode_Egenre(String episode_egenre) {
        this.episode_egenre = episode_egenre;
    }

    public void setEpisode_approve(String episode_approve) {
        this.episode_approve = episode_approve;
    }

    public String getEpisode_name(Context context) {
        return byLanguage(context, episode_name, episode_ename);
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    /**
     * Fills the English name that getEpisode_name prefers outside Hebrew mode.
     */
    public void setEpisode_ename(String episode_ename) {
        this.episode_ename = episode_ename;
    }

    public void setEpisodeno(String episodeno) {
        this.episodeno = episodeno;
    }

    public String getEpisode_description(Context context) {
        return byLanguage(context, episode_description, episode_edescription);
    }

    public void setEpisode_description(String episode_description) {
        this.episode_description = episode_description;
    }

    /**
     * Fills the English description that getEpisode_description prefers outside Hebrew mode.
     */
    public void setEpisode_Edescription(String episode_edescription) {
        this.episode_edescription = episode_edescription;
    }

    public String getEpisode_vodlist() {
        return episode_vodlist;
    }

    public void setEpisode_vodlist(String episode_vodlist) {
        this.episode_vodlist = episode_vodlist;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public void setEpisode_isinfav(String episode_isinfav) {
        this.episode_isinfav = episode_isinfav;
    }

    public String getEpisode_length() {
        return episode_length;
    }

    public void setEpisode_length(String episode_length) {
        this.episode_length = episode_length;
    }

    public String getEpisode_views() {
        return episode_views;
    }

    public void setEpisode_views(String episode_views) {
        this.episode_views = episode_views;
    }

    public String getEpisode_created() {
        return episode_created;
    }

    public void setEpisode_created(String episode_created) {
        this.episode_created = episode_created;
    }

    public String getEpisode_updated() {
        return episode_updated;
    }

    public void setEpisode_updated(String episode_updated) {
        this.episode_updated = episode_updated;
    }

    public String getEpisodes_pic() {
        return episodes_pic;
    }

    public void setEpisodes_pic(String episodes_pic) {
        this.episodes_pic = episodes_pic;
    }

    public String getEpisode_stars() {
        return episode_stars;
    }

    public void setEpisode_stars(String episode_stars) {
        this.episode_stars = episode_stars;
    }

    public void setIsplaying(String isplaying) {
        this.isplaying = isplaying;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }

    public String getSeason_name(Context context) {
        return byLanguage(context, season_name, season_ename);
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    /**
     * Fills the English season name that getSeason_name prefers outside Hebrew mode.
     */
    public void setSeason_ename(String season_ename) {
        this.season_ename = season_ename;
    }

    public void setSeason_description(String season_description) {
        this.season_description = season_description;
    }

    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }

    public String getTvshow_name(Context context) {
        return byLanguage(context, tvshow_name, tvshow_ename);
    }

    public void setTvshow_name(String tvshow_name) {
        this.tvshow_name = tvshow_name;
    }

    /**
     * Fills the English show name that getTvshow_name prefers outside Hebrew mode.
     */
    public void setTvshow_ename(String tvshow_ename) {
        this.tvshow_ename = tvshow_ename;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }

    public void setAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    /**
     * Setter and getter share the name seenPos and differ only by argument; the value is 0 until
     * set.
     */
    public void seenPos(int seenPos) {
        this.seenPos = seenPos;
    }

    public int seenPos() {
        return seenPos;
    }
}
