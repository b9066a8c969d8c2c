/*
 * Carries one grid item filled in through its setters; each field starts as an empty string, so a
 * getter returns "" until its setter runs. getName picks the shown title as the home-page category
 * does: name when context is null or the Hebrew setting is on, otherwise ename unless it is null,
 * empty or the text "null", each passed through Tools.getTextHtml. The id, year, picture, gotoact
 * and isinfav are read back; views, stars, isepisode, created, genre and length have setters only.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One item of a VOD category grid, or a TV show found by search. */
public class SetgetVodSubcategory {

    String subcat_id = "";
    String name = "";
    String ename = "";
    String year = "";
    String views = "";
    String stars = "";
    String showpic = "";
    String gotoact = "";
    String isepisode = "";
    String isinfav = "";
    String created = "";
    String genre = "";
    String length = "";

    public String getSubcat_id() {
        return subcat_id;
    }

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }

    /**
     * Example: with the English setting, name "X" and ename "" give Tools.getTextHtml("X"), since
     * the empty ename fails the check.
     */
    public String getName(Context context) {
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        if (ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0) {
            return Tools.getTextHtml(ename);
        } else {
            return Tools.getTextHtml(name);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setViews(String views) {
        this.views = views;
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

    /**
     * "0" opens a deeper category level, "2" a TV show, anything else a movie list.
     */
    public String getGotoact() {
        return gotoact;
    }

    public void setGotoact(String gotoact) {
        this.gotoact = gotoact;
    }

    public void setIsepisode(String isepisode) {
        this.isepisode = isepisode;
    }

    /**
     * Returned as stored, with no check of its value; it stays "" until setIsinfav runs.
     */
    public String getIsinfav() {
        return isinfav;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
