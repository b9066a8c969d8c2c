/*
 * Holds the parameters of the all-channels request and appends the set ones to a base URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import okhttp3.HttpUrl;

public class GetAllChannelsRequest implements Serializable {
    @SerializedName("allchannel")
    public String allchannel;

    @SerializedName("sid")
    public String sid;

    @SerializedName("isradio")
    public String isradio;

    /**
     * Only isradio and allchannel, in that order, become query parameters when non-null; sid is
     * not added to the URL.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (isradio != null) {
            urlBuilder.addQueryParameter("isradio", isradio);
        }
        if (allchannel != null) {
            urlBuilder.addQueryParameter("allchannel", allchannel);
        }

        return urlBuilder.build().toString();
    }
}
