/*
 * Carries one category filled in through its setters; each field starts as an empty string, so a
 * getter returns "" until its setter runs. getName picks the shown title from the context and the
 * Hebrew setting, and passes it through Tools.getTextHtml. Only cat_id, the title and showpic are
 * read back; stars, year and description have setters only.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One top-level category of the VOD home page. */
public class SetgetVodMainPageCategory {

    String cat_id = "";
    String name = "";
    String ename = "";
    String stars = "";
    String year = "";
    String description = "";
    String showpic = "";

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getName(Context context) {
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // The text "null" counts as missing, so with the English setting an ename of "null" gives
        // name instead.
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

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
}
