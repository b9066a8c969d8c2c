package israel14.androidradio.models;

import com.google.gson.annotations.SerializedName;

/** Gson model of one reminder: channel, start time (Unix seconds) and programme. */
public class ReminderObject {
    @SerializedName("channel")
    public int channel;

    /**
     * Seconds since the epoch. A long, so that rdatetime * 1000 does not overflow.
     */
    @SerializedName("rdatetime")
    public long rdatetime;

    /**
     * The programme. Null when the JSON has no "show".
     */
    @SerializedName("show")
    public Show show;

    /**
     * Not in the JSON: ReminderDialog keeps the channel it fetched here.
     */
    public ChannelObject channelObject;

    public static class Show {
        @SerializedName("name")
        public String name;

        @SerializedName("description")
        public String description;

        @SerializedName("lengthtime")
        public int lengthtime;
    }
}
