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
    boolean alreadySeen;

    /**
     * Returns the Hebrew value when context is null or the Hebrew setting is on. Otherwise returns
     * the English value, unless it is null, empty or the text "null".
     */
    private static String byLanguage(Context context, String value, String evalue) {
        if (context == null)
            return Tools.getTextHtml(value);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(value);

        if (evalue != null && !evalue.equals("") && !evalue.equals("null") && evalue.length() != 0) {
            return Tools.getTextHtml(evalue);
        } else {
            return Tools.getTextHtml(value);
        }
    }

    /**
     * Handed to the episode player as VodTvShowVideoFragment.selecte_epi_id.
     */
    public String getTvshow_id() {
        return tvshow_id;
    }

    public String getName(Context context) {
        return byLanguage(context, name, ename);
    }

    public String getDescription(Context context) {
        return byLanguage(context, description, edescription);
    }

    public String getGenre(Context context) {
        return byLanguage(context, genre, egenre);
    }

    public String getYear() {
        return year;
    }

    public String getVodlist() {
        return vodlist;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public String getViews() {
        return views;
    }

    public String getLength() {
        return length;
    }

    public String getStars() {
        return stars;
    }

    public String getShowpic() {
        return showpic;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }
}
