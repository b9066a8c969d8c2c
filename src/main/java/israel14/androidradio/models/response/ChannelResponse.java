package israel14.androidradio.models.response;

import com.google.gson.annotations.SerializedName;

import israel14.androidradio.models.ChannelObject;

/** Gson model of the reply to GET channel/&lt;id&gt;: the channel sits under "result". */
public class ChannelResponse {
    @SerializedName("result")
    public ChannelObject result;
}
