/*
 * Holds one channel entry as strings, which a parser fills through the setters. Two values are
 * computed from pairs of fields: getName picks name or ename, and getRunning_epg_name picks
 * running_epg_name or running_epg_ename, both by the same language setting and both passed through
 * Tools.getTextHtml. The remaining getters return stored values as they are, with no parsing or
 * formatting.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

/** One live TV or radio channel with its current or found programme. */
public class SetgetSubchannels {

    /**
     * All strings but image start empty, so unset values read as "" and the null checks below
     * matter only after a setter has stored null.
     */
    String sub_channelsid = "";
    String name = "";
    String ename = "";
    /**
     * Null until a logo is set, so a channel without one is never loaded as an empty URL.
     */
    String image;
    String extra = "";
    String odid = "";
    String gid = "";
    String gname = "";
    String ifshow = "";
    String ishd = "";
    String isradio = "";
    String tohdchannel = "";
    String isinfav = "";
    String chid = "";
    String running_epg_name = "";
    String running_epg_ename = "";
    String epg_name = "";
    String epg_time = "";
    String epg_length = "";
    String time = "";
    String duration = "";
    String year = "";

    public String getSub_channelsid() {
        return sub_channelsid;
    }

    public void setSub_channelsid(String sub_channelsid) {
        this.sub_channelsid = sub_channelsid;
    }

    /**
     * Returns name when context is null or the Hebrew setting is on. Otherwise returns ename,
     * unless it is null, empty or the text "null".
     */
    public String getName(Context context) {
        // A null Context skips both the setting and ename, returning name.
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // Example: with the Hebrew setting off and ename "Channel 1", this branch returns its HTML
        // form; with ename "" or "null" the name field is used instead.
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

    /**
     * May return null, since the field has no default value.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setIfshow(String ifshow) {
        this.ifshow = ifshow;
    }

    public void setIshd(String ishd) {
        this.ishd = ishd;
    }

    public String getIsradio() {
        return isradio;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public void setTohdchannel(String tohdchannel) {
        this.tohdchannel = tohdchannel;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    /**
     * Follows the same language rule as getName, choosing between running_epg_name and
     * running_epg_ename.
     */
    public String getRunning_epg_name(Context context) {
        // Same guard as getName: without a Context the running_epg_name field is returned.
        if (context == null)
            return Tools.getTextHtml(running_epg_name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(running_epg_name);

        // The English title of the running programme wins only when it is non-null, non-empty and
        // not "null"; otherwise running_epg_name is used.
        if (running_epg_ename != null && !running_epg_ename.equals("") && !running_epg_ename.equals("null") && running_epg_ename.length() != 0) {
            return Tools.getTextHtml(running_epg_ename);
        } else {
            return Tools.getTextHtml(running_epg_name);
        }
    }

    public void setRunning_epg_name(String running_epg_name) {
        this.running_epg_name = running_epg_name;
    }

    public void setRunning_epg_ename(String running_epg_ename) {
        this.running_epg_ename = running_epg_ename;
    }

    public String getEpg_name() {
        return epg_name;
    }

    public void setEpg_name(String epg_name) {
        this.epg_name = epg_name;
    }

    /**
     * Returned as stored; no parsing or formatting of the time is done here.
     */
    public String getEpg_time() {
        return epg_time;
    }

    public void setEpg_time(String epg_time) {
        this.epg_time = epg_time;
    }

    public String getEpg_length() {
        return epg_length;
    }

    public void setEpg_length(String epg_length) {
        this.epg_length = epg_length;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
