/*
 * Carries the query parameters for a category list request and turns them into a GET URL; the Gson
 * names match the query keys.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class CatListRequest {
    @SerializedName("sid")
    public String sid;

    @SerializedName("pagesize")
    public String pagesize;

    @SerializedName("id")
    public String id;

    @SerializedName("gs")
    public String gs;

    @SerializedName("page")
    public String page;

    @SerializedName("sort")
    public String sort;


    @SerializedName("mo")
    public String mo;


    /**
     * Adds each non-null field as a query parameter in a fixed order, with OkHttp encoding the
     * values, and leaves unset fields out. HttpUrl.parse returns null for an unparsable url, and
     * newBuilder then throws NullPointerException.
     */
    public String getUrlWithParams(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (sid != null) {
            urlBuilder.addQueryParameter("sid", sid);
        }
        if (id != null) {
            urlBuilder.addQueryParameter("id", id);
        }
        if (gs != null) {
            urlBuilder.addQueryParameter("gs", gs);
        }
        if (page != null) {
            urlBuilder.addQueryParameter("page", page);
        }
        if (sort != null) {
            urlBuilder.addQueryParameter("sort", sort);
        }
        if (pagesize != null) {
            urlBuilder.addQueryParameter("pagesize", pagesize);
        }
        return urlBuilder.build().toString();
    }
}
