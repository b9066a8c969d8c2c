/*
 * Holds one episode as strings plus two viewing values, filled through setters by a parser and
 * read by the episode grid. Three texts, the name, description and genre, each come as a Hebrew
 * and an English field, and their getters all route through the private byLanguage helper, so the
 * language rule lives in one place. alreadySeen and seenPos carry the user's watch progress
 * alongside the listing data.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One episode of a TV-show season, as shown in the episode grid. */
public class SetgetVodTvShowVideoPlay {

    String tvshow_id = "";
    String name = "";
    String ename = "";
    String description = "";
    String edescription = "";
    String genre = "";
    String egenre = "";
    String year = "";
    String vodlist = "";
    String created = "";
    String updated = "";
    String views = "";
    String length = "";
    String stars = "";
    String showpic = "";
    /**
     * Defaults to false, and seenPos to 0, so an episode with no progress set reads as unseen at
     * position 0.
     */
    boolean alreadySeen;
    /**
     * Where the user stopped watching, in seconds, as the server reports it.
     */
    int seenPos;

    /**
     * Returns the Hebrew value when context is null or the Hebrew setting is on. Otherwise returns
     * the English value, unless it is null, empty or the text "null".
     */
    private static String byLanguage(Context context, String value, String evalue) {
        // Static and free of instance state, so the three getters differ only in which pair of
        // fields they pass.
        if (context == null)
            return Tools.getTextHtml(value);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(value);

        // Example: Hebrew setting off, evalue "" and value "Drama" returns the HTML form of
        // "Drama"; evalue "Comedy" would return that instead.
        if (evalue != null && !evalue.equals("") && !evalue.equals("null") && evalue.length() != 0) {
            return Tools.getTextHtml(evalue);
        } else {
            return Tools.getTextHtml(value);
        }
    }

    /**
     * The episode's own id (its "id" in vodcatelist.php), handed to the episode player as
     * VodTvShowVideoFragment.selecte_epi_id.
     */
    public String getTvshow_id() {
        return tvshow_id;
    }

    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }

    public String getName(Context context) {
        return byLanguage(context, name, ename);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    /**
     * Falls back to description when edescription was never set, since both start as empty strings
     * and an empty evalue fails the test in byLanguage.
     */
    public String getDescription(Context context) {
        return byLanguage(context, description, edescription);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEdescription(String edescription) {
        this.edescription = edescription;
    }

    public String getGenre(Context context) {
        return byLanguage(context, genre, egenre);
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setEgenre(String egenre) {
        this.egenre = egenre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVodlist() {
        return vodlist;
    }

    public void setVodlist(String vodlist) {
        this.vodlist = vodlist;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }

    public void setAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    /**
     * The setter and getter share the field's name and differ only by parameter: seenPos(x) stores
     * and seenPos() reads.
     */
    public void seenPos(int seenPos) {
        this.seenPos = seenPos;
    }

    public int seenPos() {
        return seenPos;
    }
}
