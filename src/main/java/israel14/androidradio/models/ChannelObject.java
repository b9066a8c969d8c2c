/*
 * Holds one channel record that Gson fills from the JSON keys given in each annotation, and
 * chooses which of its two names to display from the app's language setting.
 */
package israel14.androidradio.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

import java.io.Serializable;

public class ChannelObject implements Serializable {
    @SerializedName("_id")
    public String _id;

    @SerializedName("chid")
    public String chid;

    @SerializedName("description")
    public String description;

    @SerializedName("extra")
    public Integer extra;

    @SerializedName("gid")
    public Integer gid;

    @SerializedName("id")
    public Integer id;

    @SerializedName("ifshow")
    public Integer ifshow;

    @SerializedName("image")
    public String image;

    @SerializedName("ishd")
    public Integer ishd;

    @SerializedName("isinfav")
    public Integer isinfav;

    @SerializedName("isradio")
    public Integer isradio;

    @SerializedName("name")
    public String name;

    @SerializedName("ename")
    public String ename;



    @SerializedName("od")
    public Integer od;

    @SerializedName("odid")
    public Integer odid;

    @SerializedName("order")
    public Integer order;

    @SerializedName("recordbefore")
    public Integer recordBefore;

    @SerializedName("recordbeforesecond")
    public Integer recordBeforeSecond;

    @SerializedName("tochannel")
    public Object tochannel;

    @SerializedName("tohdchannel")
    public String tohdchannel;

    @SerializedName("txticon")
    public String txticon;

    @SerializedName("import_url")
    public String importUrl;

    @SerializedName("temp")
    public Integer temp;

    /**
     * Has no annotation, so Gson matches it to a JSON key spelled allLogos; when that key is
     * absent the field stays null.
     */
    public AllLogos allLogos;

    public class AllLogos implements Serializable {
        public String dark;
        public String darkSquare;
        public String general;
        public String light;
        public String lightSquare;
    }


    /**
     * With no context, or when SettingManager.isHeb() is true, the name field is used; otherwise
     * ename is preferred and name is the fallback, and either one goes through Tools.getTextHtml
     * before it is returned.
     */
    public String getChannelName(Context context) {
        if (context == null)
            return Tools.getTextHtml(name);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(name);

        // ename counts as missing when it is null, empty or the literal text null, so a channel
        // sent with ename "null" shows name instead.
        if (ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0) {
            return Tools.getTextHtml(ename);
        } else {
            return Tools.getTextHtml(name);
        }
    }
}
