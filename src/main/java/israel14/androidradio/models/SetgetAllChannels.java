package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

import java.util.ArrayList;

/** One channel group, or one row of a group, with its sub-channels. */
public class SetgetAllChannels {

    String channelsid = "";
    String gname = "";
    String egname = "";
    String odid = "";
    String isradio = "";
    ArrayList<SetgetSubchannels> subchannelsList = new ArrayList<>();
    /**
     * True only for the first row of a group; the legacy list shows the group header there.
     */
    public boolean first;

    public void setChannelsid(String channelsid) {
        this.channelsid = channelsid;
    }

    /**
     * Returns gname when context is null or the Hebrew setting is on. Otherwise returns egname,
     * unless it is null, empty or the text "null".
     */
    public String getGname(Context context) {
        if (context == null)
            return Tools.getTextHtml(gname);
        if (new SettingManager(context).isHeb())
            return Tools.getTextHtml(gname);

        if (egname != null && !egname.equals("") && !egname.equals("null") && egname.length() != 0) {
            return Tools.getTextHtml(egname);
        } else {
            return Tools.getTextHtml(gname);
        }
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setEgname(String egname) {
        this.egname = egname;
    }

    public String getOdid() {
        return odid;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public String getIsradio() {
        return isradio;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public ArrayList<SetgetSubchannels> getSubchannelsList() {
        return subchannelsList;
    }

    public void setSubchannelsList(ArrayList<SetgetSubchannels> subchannelsList) {
        this.subchannelsList = subchannelsList;
    }
}
