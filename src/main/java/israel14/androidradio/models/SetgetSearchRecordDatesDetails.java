/*
 * Holds one recorded programme from a search result as plain strings, which a parser fills through
 * the setters and a list reads through the getters. Only the title is computed: getName chooses
 * between name and ename from the language setting and passes the choice through
 * Tools.getTextHtml. Nothing is checked on set, so each field holds whatever the last setter
 * stored.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One recorded programme found by search. */
public class SetgetSearchRecordDatesDetails {

    /**
     * Every field starts as an empty string, so a getter on an unset field returns "" rather than
     * null; a setter can still store null, and only getName guards against that, for ename alone.
     */
    String channel = "";
    String rdatetime = "";
    String time = "";
    String name = "";
    String ename = "";
    String description = "";
    String wday = "";
    String weekno = "";
    String genre = "";
    String isinfav = "";
    String isradio = "";
    String logo = "";
    String channelname = "";
    String lengthtime = "";
    String star = "";
    String showpic = "";
    String date = "";

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRdatetime() {
        return rdatetime;
    }

    public void setRdatetime(String rdatetime) {
        this.rdatetime = rdatetime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns name when context is null or the Hebrew setting is on. Otherwise returns ename,
     * unless it is null, empty or the text "null".
     */
    public String getName(Context context) {
        // With no Context the setting cannot be read, so the name field is returned without
        // looking at ename.
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // All four tests must pass for ename to win; for example ename "null" with name "News"
        // falls to the else branch and yields the HTML text of "News". Because ename is tested for
        // null first, a null ename cannot throw here, but a null name would still be handed to
        // Tools.getTextHtml.
        if (ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0) {
            return Tools.getTextHtml(ename);
        } else {
            return Tools.getTextHtml(name);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWday() {
        return wday;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public String getWeekno() {
        return weekno;
    }

    public void setWeekno(String weekno) {
        this.weekno = weekno;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getIsinfav() {
        return isinfav;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public String getIsradio() {
        return isradio;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getLengthtime() {
        return lengthtime;
    }

    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    /**
     * The recording's week key with "20" in front, as the search parser sets it.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
