/*
 * Holds one recorded programme as the server sends it, all as strings except a seen flag. Setters
 * fill the raw strings and most getters return them as they are; only getName chooses between the
 * Hebrew name and the English ename. Every string starts as "", so unset fields read as empty, not
 * null.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One recorded programme of a channel, an entry of the recordings play list. */
public class SetgetLoadScheduleRecord {

    /**
     * The recording's date-time as the server's string; no parsing happens here.
     */
    String rdatetime = "";
    String showpic = "";
    String star = "";
    String genre = "";
    String channel = "";
    String description = "";
    /**
     * Length as the server's string, not converted to a number.
     */
    String lengthtime = "";
    String name = "";
    /**
     * English title; used by getName only outside Hebrew mode and only when it holds real text.
     */
    String ename = "";
    String time = "";
    String wday = "";
    String weekno = "";
    String isinfav = "";
    String isradio = "";
    String logo = "";
    String rdate = "";
    String year = "";
    /**
     * False by default; this class has no setter for it.
     */
    boolean alreadySeen;

    public String getRdatetime() {
        return rdatetime;
    }

    public void setRdatetime(String rdatetime) {
        this.rdatetime = rdatetime;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLengthtime() {
        return lengthtime;
    }

    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }

    /**
     * Returns name when context is null or the Hebrew setting is on. Otherwise returns ename,
     * unless it is null, empty or the text "null".
     */
    public String getName(Context context) {
        // With no Context there is no setting to read, so the Hebrew name is used.
        if (context == null)
            return Tools.getTextHtml(name);
        // A new SettingManager is made on each call to read the language setting.
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // An English name that is null, "" or the word "null" falls back to name. Example: name
        // "A", ename "B" outside Hebrew mode returns the result for "B".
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public void setWeekno(String weekno) {
        this.weekno = weekno;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }
}
