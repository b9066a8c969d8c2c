/*
 * Carries one season's display data, filled through setters, with every field starting as an empty
 * string so unset fields never read as null. The name and description getters pick the plain field
 * when there is no context or SettingManager.isHeb() is true, and otherwise the e-prefixed field
 * unless it is blank, passing the result through Tools.getTextHtml.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

public class SetgetTvShowSeason {

    String season_id = "";
    String views = "";
    String stars = "";
    String name = "";
    String description = "";
    String showpic = "";
    String genre = "";
    String year = "";
    /**
     * Only ename is private; it has a setter but no getter, so it is read only inside getName.
     */
    private String ename = "";
    String edescription = "";

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getName(Context context) {
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // A setter can store null or the text null, so both count as blank, like empty, and fall
        // back to name.
        if (ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0) {
            return Tools.getTextHtml(ename);
        } else {
            return Tools.getTextHtml(name);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription(Context context) {
        if (context == null)
            return Tools.getTextHtml(description);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(description);

        // Same blank test as getName: null, empty or the literal null in edescription falls back
        // to description.
        if (edescription != null && !edescription.equals("") && !edescription.equals("null") && edescription.length() != 0) {
            return Tools.getTextHtml(edescription);
        } else {
            return Tools.getTextHtml(description);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEdescription(String edescription) {
        this.edescription = edescription;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }
}
