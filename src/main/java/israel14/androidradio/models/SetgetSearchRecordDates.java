/*
 * Groups a recordings search result by channel: the channel's name, logo and ids, plus the list of
 * found programme details under it.
 */
package israel14.androidradio.models;

import java.util.ArrayList;

/** One channel found in the recordings by search, with its found programmes. */
public class SetgetSearchRecordDates {

    String channelname = "";
    String channel_logo = "";
    String odid = "";
    String chid = "";
    /**
     * Starts empty rather than null, so callers can add details straight away.
     */
    ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannel_logo() {
        return channel_logo;
    }

    public void setChannel_logo(String channel_logo) {
        this.channel_logo = channel_logo;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public ArrayList<SetgetSearchRecordDatesDetails> getSetgetSearchRecordDatesDetailsArrayList() {
        return setgetSearchRecordDatesDetailsArrayList;
    }

    /**
     * Replaces the stored list reference with the one passed in.
     */
    public void setSetgetSearchRecordDatesDetailsArrayList(ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList) {
        this.setgetSearchRecordDatesDetailsArrayList = setgetSearchRecordDatesDetailsArrayList;
    }
}
