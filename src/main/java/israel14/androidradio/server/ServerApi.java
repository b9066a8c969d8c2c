/*
 * Turns server calls into blocking OkHttp requests whose outcome is a single string, and wraps
 * each endpoint in a static helper that runs through AsyncTools callbacks. A helper builds its URL
 * with ServerConstants.getFullLink, a JSON content-type header and sometimes a FormBody, then
 * calls a sender inside doInBackgroundCallback. The senders return the body or a marker such as
 * "error", "network_error", "891" or "stop_try". On most failures they first call
 * ServerConstants.upBaseLink and checkMoveNext with the helper's link path. Most helpers answer
 * "stop_try" by calling themselves again, and the others pass the result on unchanged.
 * Auth.domainInfo refills ServerConstants.baseLink from a domain list indexed by
 * ServerConstants.currentDomains.
 */
package israel14.androidradio.server;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.others.IsraelTvApplication;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.server.model.request.LoadVideoRequest;
import israel14.androidradio.server.model.request.RatingRequest;
import israel14.androidradio.server.model.request.RegistrationRequest;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.server.model.request.SearchRequest;
import israel14.androidradio.server.model.request.SendContactRequest;
import israel14.androidradio.server.model.request.VodSubCatRequest;
import israel14.androidradio.tools.AsyncTools;
import israel14.androidradio.tools.Utility;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so each background callback creates a fresh instance just to reach the
 * senders. The senders look up the OkHttp client from the application object on every call instead
 * of keeping one.
 */
public class ServerApi {

    public static final String CACHE_CONTROL = "cache-control";
    public static final String NO_CACHE = "no-cache";
    public static final String AUTHORIZATION = "authorization";

    /**
     * Every helper starts its header set with this name and value. CONTENT_TYPE_VALUE is also the
     * Accept value that each sender adds.
     */
    private static final String CONTENT_TYPE = "content-type";
    private static final String CONTENT_TYPE_VALUE = "application/json";
    private static final String TAG = "ServerApi";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType urlencoded = MediaType.parse("application/x-www-form-urlencoded");
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";


    /**
     * Serializes a request body by writing it into an okio Buffer and decoding the bytes as UTF-8,
     * so a form body comes back as its encoded text, such as "dtype=x&serialno=y". An IOException
     * from writeTo yields the fixed text "can't read body" instead of propagating, so that result
     * can't be told apart from a body that really holds those words.
     */
    private static String bodyToString(RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "can't read body";
        }
    }

    /**
     * Cancels every queued and running call on the client from getHttpClient. Calls on the
     * getDomainHttpClient client used by sendGetDomainRequest are not affected. A cancelled blocking
     * call surfaces in the senders as an IOException, which they answer with "error" without
     * moving the base link.
     */
    public static void cancelAll(Context context) {
        ((IsraelTvApplication) context.getApplicationContext()).getHttpClient().dispatcher().cancelAll();
    }

    /**
     * Sends a blocking POST and reduces the outcome to one string: the raw body, "" after
     * errorcode 99 or 912, "network_error_111", "891" for an HTML redirect page, "error",
     * "network_error" or "stop_try". A non-2xx status, a transport failure that isn't a
     * cancellation, a redirect page and an offline device each call upBaseLink with linkPath
     * first. They return "stop_try" when checkMoveNext(url, linkPath) answers true, and most
     * callers respond by calling themselves again. Every path returns a non-null string, so
     * callers compare with equals directly. It blocks, and every caller here invokes it from
     * doInBackgroundCallback.
     */
    private String sendPostRequest(final Context context, final String url, Headers headers, final RequestBody requestBody, final String linkPath) {
        // The availability check comes first, so an offline device never builds a request, yet it
        // still goes through upBaseLink and checkMoveNext before returning "network_error".
        if (NetworkUtil.checkNetworkAvailable(context)) {
            // OkHttp Headers are immutable, so newBuilder works on a copy and the helper's
            // captured header set keeps only its content-type entry. add appends rather than
            // replaces, so a caller that already supplied Accept would send it twice.
            // X-Fingerprint carries the value from Constant.getDeviceUUID and User-Agent the text
            // from Utility.getDeviceInfo.
            headers = headers.newBuilder().add("Accept", CONTENT_TYPE_VALUE)
                    .add("X-Fingerprint", Constant.getDeviceUUID(context))
                    .add("User-Agent", Utility.getDeviceInfo())
                    .build();
            // The client comes from the application object and is the same one cancelAll reaches,
            // so calls made here can be cancelled as a group.
            final OkHttpClient client = ((IsraelTvApplication) context.getApplicationContext()).getHttpClient();
            final Request request = new Request.Builder().url(url).headers(headers).post(requestBody).build();
            // The Call is kept in a local so that both catch blocks can ask isCanceled and tell a
            // cancelAll apart from a network failure.
            final Call call = client.newCall(request);
            Response response = null;
            try {
                // execute returns once the status and headers arrive or the call fails. The body
                // is read later, in the second try block.
                response = call.execute();

                // A non-2xx response is closed at once because its body is never read, then
                // handled like an unreachable server. For example, a 404 returns "stop_try" if
                // checkMoveNext agrees and "error" otherwise.
                if (!response.isSuccessful()) {
                    response.close();
                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    }
                    return "error";
                }

            } catch (final IOException e) {
                e.printStackTrace();
                // a call cancelled through cancelAll is no failure of the base link
                if (call.isCanceled()) {
                    return "error";
                }
            }
            // Any other IOException from execute() is only logged. response stays null, and the
            // else branch below advances the base link just as it does for an unreachable server.
            try {
                if (response != null) {
                    // string() buffers the whole body and can be consumed only once per response.
                    // All the JSON and HTML checks below work on this copy.
                    final String responseBody = response.body().string();

                    try {
                        // Only a JSON object can carry an errorcode. An array, plain text or an
                        // empty body throws JSONException here and is handled in the catch. With
                        // Android's org.json, getString turns a numeric errorcode such as 111 into
                        // "111", so the number and string forms both match.
                        final JSONObject object = new JSONObject(responseBody);
                        if (object.has("errorcode")) {
                            final String errorCode = object.getString("errorcode");
                            // This code gets its own marker and does not call upBaseLink, so the
                            // helper stays on the same base link.
                            if (errorCode.equalsIgnoreCase("111")) {
                                return "network_error_111";
                            } else if (errorCode.equalsIgnoreCase("99")) {
                                // Logout needs an Activity, so a call made with an application or
                                // service context only returns "". On this POST path code 99 logs
                                // out even from LoginQrActivity, unlike sendGetRequest.
                                if (context instanceof Activity) {
                                    UiUtils.logout((Activity) context);
                                }
                                // Both logout codes give an empty string, so a listener can't tell
                                // them apart from a server that really sent an empty body.
                                return "";
                            } else if (errorCode.equalsIgnoreCase("912")) {
                                if (context instanceof Activity) {
                                    UiUtils.logout((Activity) context);
                                }
                                return "";
                            }
                        }

                    } catch (JSONException e) {
                        // an HTML redirect page means this base link is no longer usable
                        if (responseBody.length() > 0 && responseBody.charAt(0) == '<') {
                            // A body starting with '<' counts as a redirect page when it contains
                            // either "meta" or "Redirect", with case kept. For example,
                            // "<html><meta http-equiv=...>" matches, while "<error>bad</error>"
                            // does not and is returned as the body.
                            if (responseBody.contains("meta") || responseBody.contains("Redirect")) {
                                ServerConstants.upBaseLink(linkPath);
                                if (ServerConstants.checkMoveNext(url, linkPath)) {
                                    return "stop_try";
                                }
                                return "891";
                            }
                        }
                    }

                    if (response != null) {
                        response.close();
                    } else {
                        ServerConstants.upBaseLink(linkPath);
                        if (ServerConstants.checkMoveNext(url, linkPath)) {
                            return "stop_try";
                        }
                    }
                    // JSON arrays, plain text and objects without a handled errorcode all come
                    // back unchanged. Only the caller's own parser decides whether they are
                    // usable.
                    return responseBody;
                } else {
                    if (response != null) {
                        response.close();
                    }

                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    }
                    return "error";
                }

            } catch (final IOException e) {
                // This catch covers a failure while reading the body. It closes the response
                // itself because the close after the JSON checks was never reached, then applies
                // the same cancellation test as the first catch.
                if (response != null) {
                    response.close();
                }
                e.printStackTrace();
                if (call.isCanceled()) {
                    return "error";
                }

                ServerConstants.upBaseLink(linkPath);
                if (ServerConstants.checkMoveNext(url, linkPath)) {
                    return "stop_try";
                }
                return "error";
            }
        } else {
            ServerConstants.upBaseLink(linkPath);
            if (ServerConstants.checkMoveNext(url, linkPath)) {
                return "stop_try";
            }
            return "network_error";
        }
    }

    /**
     * Follows the sendPostRequest contract with DELETE, but the body of a successful response is
     * returned without any errorcode, logout or redirect check. So "network_error_111", "891" and
     * the logout "" never come from here. Non-2xx statuses, failures, cancellation and an offline
     * device produce "error", "stop_try" or "network_error" as on the POST path.
     */
    private String sendDeleteRequest(final Context context, final String url, Headers headers, final RequestBody requestBody, final String linkPath) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            headers = headers.newBuilder().add("Accept", CONTENT_TYPE_VALUE)
                    .add("X-Fingerprint", Constant.getDeviceUUID(context))
                    .add("User-Agent", Utility.getDeviceInfo())
                    .build();
            final OkHttpClient client = ((IsraelTvApplication) context.getApplicationContext()).getHttpClient();
            // The body goes out with the DELETE; deleteReminder passes an empty FormBody here.
            final Request request = new Request.Builder().url(url).headers(headers).delete(requestBody).build();
            final Call call = client.newCall(request);
            Response response = null;

            try {
                response = call.execute();
                // As with POST, a non-2xx status closes the response without reading it and asks
                // checkMoveNext whether to return "stop_try" or "error".
                if (!response.isSuccessful()) {
                    response.close();
                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    }
                    return "error";
                }

            } catch (final IOException e) {
                e.printStackTrace();
                if (call.isCanceled()) {
                    return "error";
                }
            }
            try {
                if (response != null) {
                    // The response is closed right after string() because nothing else reads it.
                    // The text goes back to the caller even when it is an HTML page or an error
                    // object.
                    final String responseBody = response.body().string();
                    if (response != null) {
                        response.close();
                    }
                    return responseBody;
                } else {
                    if (response != null) {
                        response.close();
                    }
                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    } else return "error";

                }

            } catch (final IOException e) {
                if (response != null) {
                    response.close();
                }
                e.printStackTrace();
                if (call.isCanceled()) {
                    return "error";
                }
                ServerConstants.upBaseLink(linkPath);
                if (ServerConstants.checkMoveNext(url, linkPath)) {
                    return "stop_try";
                } else return "error";

            }
        } else {
            ServerConstants.upBaseLink(linkPath);
            if (ServerConstants.checkMoveNext(url, linkPath)) {
                return "stop_try";
            }
            return "network_error";
        }

    }

    /**
     * Fetches the domain list. It uses the second client from getDomainHttpClient and adds only the
     * Accept header, with no X-Fingerprint or User-Agent. It never calls upBaseLink or
     * checkMoveNext, so it never returns "stop_try". Failures come back as "error",
     * "network_error" or "891", and the caller decides which domain to try next.
     */
    public String sendGetDomainRequest(final Context context, Headers headers, final String url, final String linkPath) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            headers = headers.newBuilder().add("Accept", CONTENT_TYPE_VALUE)
                    .build();
            final OkHttpClient client = ((IsraelTvApplication) context.getApplicationContext()).getDomainHttpClient();
            Request.Builder requestBuilder = new Request.Builder().headers(headers).url(url);
            // The tag is attached only when linkPath is non-null. domainInfo passes null, so its
            // requests carry no tag.
            if (linkPath != null) {
                requestBuilder.tag(linkPath);
            }
            final Request request = requestBuilder.build();
            Response response = null;
            try {
                response = client.newCall(request).execute();

                // The IOException thrown here is caught just below, after response has been
                // assigned, so a non-2xx status is only logged. The error page's body is still
                // read and run through the checks that follow. For example, a 500 with an HTML
                // page containing "meta" returns "891", and a 500 with plain text returns that
                // text.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

            } catch (final IOException e) {
                // Only a failed execute leaves response null, and that case returns "error" below.
                e.printStackTrace();
            }
            try {
                if (response != null) {
                    final String responseBody = response.body().string();
                    if (response != null) {
                        response.close();
                    }
                    try {
                        final JSONObject object = new JSONObject(responseBody);
                        if (object.has("errorcode")) {
                            final String errorCode = object.getString("errorcode");
                            if (errorCode.equalsIgnoreCase("111")) {
                                return "network_error_111";
                            } else if (errorCode.equalsIgnoreCase("99")) {
                                if (context instanceof Activity) {
                                    // For code 99, LoginQrActivity is exempt from the logout but
                                    // still gets "". Code 912 logs out from any Activity.
                                    if (!(context instanceof LoginQrActivity)) {
                                        UiUtils.logout((Activity) context);
                                    }
                                }
                                return "";
                            } else if (errorCode.equalsIgnoreCase("912")) {
                                if (context instanceof Activity) {
                                    UiUtils.logout((Activity) context);
                                }
                                return "";
                            }
                        }
                    } catch (JSONException e) {
                        // No upBaseLink happens here. A redirect page from a domain host therefore
                        // comes back as "891", which domainInfo fails to parse as JSON and answers
                        // by moving to the next domain index.
                        if (responseBody.length() > 0 && responseBody.charAt(0) == '<') {
                            if (responseBody.contains("meta") || responseBody.contains("Redirect")) {
                                return "891";
                            }
                        }
                    }
                    return responseBody;
                } else {
                    if (response != null) {
                        response.close();
                    }
                    return "error";

                }

            } catch (final IOException e) {
                // A failure while reading the body gives "error" with no domain bookkeeping,
                // whether or not the call was cancelled.
                e.printStackTrace();
                if (response != null) {
                    response.close();
                }
                return "error";

            }
        } else {
            // Offline, the lookup returns "network_error" without touching any base link or domain
            // index.
            return "network_error";
        }

    }

    /**
     * Runs a blocking GET under the sendPostRequest contract, plus one rule of its own: a body
     * that is neither a JSON object, a redirect page nor a JSON array also triggers upBaseLink and
     * checkMoveNext. When checkMoveNext declines, that odd body itself is returned, not "error".
     * Code 99 skips the logout while the context is LoginQrActivity. The request carries linkPath
     * as its OkHttp tag when it is non-null.
     */
    public String sendGetRequest(final Context context, Headers headers, final String url, final String linkPath) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            headers = headers.newBuilder().add("Accept", CONTENT_TYPE_VALUE)
                    .add("X-Fingerprint", Constant.getDeviceUUID(context))
                    .add("User-Agent", Utility.getDeviceInfo())
                    .build();
            final OkHttpClient client = ((IsraelTvApplication) context.getApplicationContext()).getHttpClient();
            Request.Builder requestBuilder = new Request.Builder().headers(headers).url(url);
            if (linkPath != null) {
                requestBuilder.tag(linkPath);
            }
            final Request request = requestBuilder.build();
            // The Call is kept so the catch blocks can test isCanceled after cancelAll.
            final Call call = client.newCall(request);
            Response response = null;
            try {
                response = call.execute();
                // A non-2xx status closes the unread response and runs the upBaseLink and
                // checkMoveNext step, returning "stop_try" or "error".
                if (!response.isSuccessful()) {
                    response.close();
                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    }

                    return "error";
                }

            } catch (final IOException e) {
                // A cancellation returns "error" at once. Any other failure leaves response null
                // and reaches the else branch below, which runs the base link step.
                e.printStackTrace();
                if (call.isCanceled()) {
                    return "error";
                }
            }
            try {
                if (response != null) {
                    final String responseBody = response.body().string();
                    // Closing right after string() works because every check below uses only
                    // responseBody, so all later return paths leave the response closed.
                    if (response != null) {
                        response.close();
                    }
                    try {
                        final JSONObject object = new JSONObject(responseBody);
                        if (object.has("errorcode")) {
                            final String errorCode = object.getString("errorcode");
                            if (errorCode.equalsIgnoreCase("111")) {
                                return "network_error_111";
                            } else if (errorCode.equalsIgnoreCase("99")) {
                                if (context instanceof Activity) {
                                    // The exemption lets LoginQrActivity get a code 99 result
                                    // without being logged out, while code 912 below logs out from
                                    // any Activity.
                                    if (!(context instanceof LoginQrActivity)) {
                                        UiUtils.logout((Activity) context);
                                    }
                                }
                                return "";
                            } else if (errorCode.equalsIgnoreCase("912")) {
                                if (context instanceof Activity) {
                                    UiUtils.logout((Activity) context);
                                }
                                return "";
                            }
                        }
                    } catch (JSONException e) {
                        // A redirect page is handled as in sendPostRequest and returns "stop_try"
                        // or "891". It returns before the array test, so it is never counted
                        // twice.
                        if (responseBody.length() > 0 && responseBody.charAt(0) == '<') {
                            if (responseBody.contains("meta") || responseBody.contains("Redirect")) {
                                ServerConstants.upBaseLink(linkPath);
                                if (ServerConstants.checkMoveNext(url, linkPath)) {
                                    return "stop_try";
                                }
                                return "891";
                            }
                        }

                        // a body that is neither a JSON object nor a JSON array moves on to the next base link
                        try {
                            // For example, "[]" parses as an array and is returned. "OK" fails
                            // both parsers, calls upBaseLink and comes back as "OK" itself when
                            // checkMoveNext says false. An empty body fails both parsers too and
                            // comes back as "".
                            new JSONArray(responseBody);
                        } catch (JSONException e1) {
                            ServerConstants.upBaseLink(linkPath);
                            if (ServerConstants.checkMoveNext(url, linkPath)) {
                                return "stop_try";
                            }
                        }
                    }
                    // Reached by objects without a handled errorcode, such as {"errorcode":"5"} or
                    // {"ok":1}, by arrays, and by bodies whose base link step did not return
                    // "stop_try".
                    return responseBody;
                } else {
                    if (response != null) {
                        response.close();
                    }
                    ServerConstants.upBaseLink(linkPath);
                    if (ServerConstants.checkMoveNext(url, linkPath)) {
                        return "stop_try";
                    }
                    return "error";
                }

            } catch (final IOException e) {
                e.printStackTrace();
                if (response != null) {
                    response.close();
                }
                // The cancellation test comes after the close so that the response is released
                // either way before returning.
                if (call.isCanceled()) {
                    return "error";
                }
                ServerConstants.upBaseLink(linkPath);
                if (ServerConstants.checkMoveNext(url, linkPath)) {
                    return "stop_try";
                }
                return "error";

            }
        } else {
            ServerConstants.upBaseLink(linkPath);
            if (ServerConstants.checkMoveNext(url, linkPath)) {
                return "stop_try";
            }
            return "network_error";
        }

    }


    /**
     * Opens a GET and hands back the body as a live stream for the caller to read and close. It
     * adds only Accept, uses the getHttpClient client and does no errorcode or base link handling,
     * so it never yields "stop_try". It returns null only when no network is available.
     */
    public InputStream sendGetRequestForStream(final Context context, Headers headers, final String url) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            headers = headers.newBuilder().add("Accept", CONTENT_TYPE_VALUE)
                    .build();
            final OkHttpClient client = ((IsraelTvApplication) context.getApplicationContext()).getHttpClient();
            final Request request = new Request.Builder().headers(headers).url(url).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                // As in sendGetDomainRequest, the exception is caught just below with response
                // already assigned. A non-2xx status therefore still hands back the error body's
                // stream.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

            } catch (final IOException e) {
                e.printStackTrace();
            }

            // The stream stays tied to the open response, which is released only when the reader
            // closes the stream.
            if (response != null) {
                return response.body().byteStream();
            } else {
                if (response != null)
                    response.close();

                // A failed execute gives back this non-null stream instead of null, so the
                // listener sees null only in the offline case.
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return 0;
                    }
                };
            }

        } else {
            return null;
        }

    }

    /**
     * Groups the channel, schedule, search, rating, favourite, notice and VOD helpers. Each builds
     * its URL and header set on the calling thread, then sends from doInBackgroundCallback.
     */
    public static class General {


        /**
         * Fetches each channel separately and delivers them as one list. A "stop_try" on any
         * single id restarts the whole batch from the first id, including channels already
         * fetched. A channel that no host gives delivers an empty list.
         */
        public static void getChannelsInfo(final Context context, final String sid, final List<String> channelIds, final OnFinishedListener<List<ChannelResponse>> listener) {


            // One header set serves every iteration. The sender copies it before adding its own
            // entries, so the loop never sees those additions.
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // All channels are requested one after another on this single background task,
                    // so n ids cost n sequential round trips before the listener hears anything.
                    ServerApi mServerApi = new ServerApi();
                    List<ChannelResponse> channels = new ArrayList<>();
                    Gson gson = new Gson();
                    Log.i("DevoloNEW", "CHANNELS IDS: " + Arrays.toString(channelIds.toArray()));
                    for (String channelId : channelIds) {
                        Type typeChannelResponse;
                        // The id goes into the path while the link path stays "channel", so every
                        // id shares one link path. For id 12 the path argument is "channel/12".
                        String urlWithParam = ServerConstants.getFullLink("channel/" + channelId, "channel");
                        HttpUrl httpUrl = HttpUrl.parse(urlWithParam);
                        // addQueryParameter percent-encodes sid and appends it after any query
                        // that the full link may already carry.
                        urlWithParam = httpUrl.newBuilder().addQueryParameter("sid", sid).build().toString();
                        try {
                            typeChannelResponse = new TypeToken<ChannelResponse>() {
                            }.getType();
                            String response = mServerApi.sendGetRequest(context, headers, urlWithParam, "channel");
                            // Channels parsed so far are discarded. onPostExecute then restarts
                            // the batch with the original id list.
                            if (response.equals("stop_try")) {
                                return "stop_try";
                            }
                            // Markers such as "error" or "network_error" are not JSON, so Gson
                            // throws JsonSyntaxException, a JsonParseException, and the channel is
                            // skipped. An empty result, as after a logout code, makes Gson return
                            // null, which is added and counts toward the size check.
                            ChannelResponse channelResponse = gson.fromJson(response, typeChannelResponse);
                            channels.add(channelResponse);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }

                    }

                    // a channel still missing once the sender has no other host to try fails the
                    // whole batch
                    if (channels.size() != channelIds.size())
                        return "error";
                    // The list is serialized because doInBackgroundCallback can only return a
                    // String. onPostExecute parses it back. For example, with ids [5, 7, 9] and a
                    // failed parse for 7, the sizes are 2 and 3, so the batch returns "error"
                    // instead of this JSON.
                    return new Gson().toJson(channels);
                }

                @Override
                public void onPostExecute(String responseData) {

                    Log.i("DevoloNEW", "BIG RESPONSE: " + responseData);

                    // Re-entering getChannelsInfo rebuilds every URL through getFullLink rather
                    // than resending the ones built for this attempt.
                    if (responseData.equals("stop_try")) {
                        getChannelsInfo(context, sid, channelIds, listener);
                    } else {
                        List<ChannelResponse> channels = new ArrayList<>();
                        Gson gson = new Gson();
                        Type type;
                        try {
                            type = new TypeToken<List<ChannelResponse>>() {
                            }.getType();
                            channels = gson.fromJson(responseData, type);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            // doInBackgroundCallback returns "stop_try", "error" or a serialized
                            // list. The listener therefore always gets a list here, which is empty
                            // for "error" or when parsing fails.
                            channels = new ArrayList<>();
                        }
                        listener.onFinishedListener(channels);

                    }
                }
            }
            );
        }

        /**
         * Fetches one channel by id and passes the raw body or marker string to the listener. It
         * passes false as the second apiAsyncProgress argument, the slot that loadSchByDate fills
         * from showProgress.
         */
        public static void getChannelInfo(final Context context, final String sid, final String channelId, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // The URL is fixed here, before the task starts, so a retry has to go through
            // getChannelInfo again to pick up a fresh getFullLink result.
            url = HttpUrl.parse(ServerConstants.getFullLink("channel/" + channelId, "channel")).newBuilder().addQueryParameter("sid", sid).build().toString();
            AsyncTools.apiAsyncProgress
                    (context, false, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "channel");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    // The retry reuses the same sid, id and listener, so the
                                    // listener is called once when some attempt ends in anything
                                    // other than "stop_try".
                                    if (responseData.equals("stop_try")) {
                                        getChannelInfo(context, sid, channelId, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Loads the channel list. The query comes from getAllChannelsRequest.getUrlWithParams
         * applied to the channels.php full link, and the raw body goes to the listener.
         */
        public static void getAllChannel(final Context context, final GetAllChannelsRequest getAllChannelsRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = getAllChannelsRequest.getUrlWithParams(ServerConstants.getFullLink("channels.php", "channels.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "channels.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    // The same request object is reused on retry, so its
                                    // parameters are applied to a newly computed full link.
                                    if (responseData.equals("stop_try")) {
                                        getAllChannel(context, getAllChannelsRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Sends a favourite change or query described by FavoriteRequest to myfav.php. The request
         * object supplies the whole query string, and the body comes back unparsed.
         */
        public static void favoriteCall(final Context context, final FavoriteRequest favoriteRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = favoriteRequest.getUrlWithParams(ServerConstants.getFullLink("myfav.php", "myfav.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "myfav.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    // On "stop_try" the helper runs again with the same
                                    // FavoriteRequest, so its query parameters are sent once more
                                    // to the rebuilt URL.
                                    if (responseData.equals("stop_try")) {
                                        favoriteCall(context, favoriteRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Sends a star rating built by RatingRequest to star.php and delivers the raw result. It
         * retries on "stop_try" like the other list helpers.
         */
        public static void rating(final Context context, final RatingRequest ratingRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = ratingRequest.getUrlWithParams(ServerConstants.getFullLink("star.php", "star.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "star.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        rating(context, ratingRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Sends a contact message whose fields SendContactRequest puts into the query of
         * sendemail.php. The message travels in the URL of a GET, not in a body.
         */
        public static void sendContactUs(final Context context, final SendContactRequest sendContactRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = sendContactRequest.getUrlWithParams(ServerConstants.getFullLink("sendemail.php", "sendemail.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "sendemail.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    // A "stop_try" sends the whole message again to the newly
                                    // built URL.
                                    if (responseData.equals("stop_try")) {
                                        sendContactUs(context, sendContactRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Loads a schedule for a date given by SchRequest and returns the AsyncTask from
         * apiAsyncProgressWith, so the caller holds a handle to the first attempt. A task started
         * by a "stop_try" retry is created inside onPostExecute, and its handle is dropped.
         */
        public static AsyncTask<String, Void, String> loadSchByDate(final Context context, final boolean showProgress, final SchRequest schRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = schRequest.getUrlWithParams(ServerConstants.getFullLink("schbydate.php", "schbydate.php"));

            return AsyncTools.apiAsyncProgressWith
                    (context, showProgress, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "schbydate.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        // The retry keeps the caller's showProgress value and the
                                        // same SchRequest.
                                        loadSchByDate(context, showProgress, schRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Shorthand that passes true for showProgress and drops the returned task.
         */
        public static void loadSchByDate(final Context context, final SchRequest schRequest, final OnFinishedListener<String> listener) {
            loadSchByDate(context, true, schRequest, listener);
        }

        /**
         * Fetches notice.php with no parameters at all, not even sid. It passes false as the
         * second apiAsyncProgress argument.
         */
        public static void getSystemMsg(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("notice.php", "notice.php"));
            // newBuilder().build().toString() only normalizes the parsed URL; for example, a bare
            // host gains a trailing slash.
            url = httpUrl.newBuilder().build().toString();

            AsyncTools.apiAsyncProgress
                    (context, false, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "notice.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        getSystemMsg(context, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Runs a search whose terms SearchRequest encodes into the search.php query, then passes
         * the raw body or marker to the listener.
         */
        public static void search(final Context context, final SearchRequest searchRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = searchRequest.getUrlWithParams(ServerConstants.getFullLink("search.php", "search.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "search.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        search(context, searchRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Sends a star mark for a recorded programme with sid, tostar, channel and rdatetime in
         * the query. This helper does not check for "stop_try", so the listener can receive that
         * marker as its result.
         */
        public static void starRecord(final Context context, final String sid, final String toStar, final String channel, final String rdatetime, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("starrecord.php", "starrecord.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("tostar", toStar)
                    .addQueryParameter("channel", channel)
                    .addQueryParameter("rdatetime", rdatetime).build().toString();

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "starrecord.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {


                                    listener.onFinishedListener(responseData);

                                }
                            }
                    );

        }

        /**
         * Requests a recorded programme for a channel, day and time. The caller supplies cookiekey
         * here, whereas loadVod2 fills it from Constant.getDeviceUUID.
         */
        public static void loadScheduleSingleVideo(final Context context, final String sid, final String channel, final String day, final String time, final String cookiekey, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("loadrecord.php", "loadrecord.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("channel", channel)
                    .addQueryParameter("day", day)
                    .addQueryParameter("time", time)
                    .addQueryParameter("cookiekey", cookiekey).build().toString();

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "loadrecord.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        // The retry carries all five query values again and
                                        // rebuilds the URL.
                                        loadScheduleSingleVideo(context, sid, channel, day, time, cookiekey, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );

        }

        /**
         * Fetches the day list for one channel. Only channel is sent, with no sid.
         */
        public static void weekday(final Context context, final String channel, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("weekday.php", "weekday.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("channel", channel).build().toString();

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "weekday.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        weekday(context, channel, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Calls proxycheck.php without parameters. This helper has no "stop_try" check, so that
         * marker reaches the listener as an ordinary result.
         */
        public static void proxyCheck(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("proxycheck.php", "proxycheck.php"));
            url = httpUrl.newBuilder()
                    .build().toString();

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "proxycheck.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {


                                    listener.onFinishedListener(responseData);

                                }
                            }
                    );
        }

        /**
         * Fetches capt.php for the given sid as a stream through sendGetRequestForStream and
         * AsyncTools.asyncList. The listener receives a live InputStream it must close, or null
         * when offline. No base link step happens on this path, and there is no retry.
         */
        public static void refreshCapture(final Context context, final String sid, final OnFinishedListener<InputStream> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("capt.php", "capt.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();

            AsyncTools.asyncList
                    (context, true, new AsyncTools.AsyncCustom<InputStream>() {
                                @Override
                                public InputStream doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequestForStream(context, headers, url);
                                }

                                @Override
                                public void onPostExecute(InputStream responseData) {
                            listener.onFinishedListener(responseData);
                                }
                            }
                    );
        }

        /**
         * Loads a VOD category list through vodcatelist.php using the query from CatListRequest.
         */
        public static void getCatList(final Context context, final CatListRequest catListRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = catListRequest.getUrlWithParams(ServerConstants.getFullLink("vodcatelist.php", "vodcatelist.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "vodcatelist.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        getCatList(context, catListRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Requests a live stream entry from chls.php with the query built by LoadVideoRequest, and
         * retries on "stop_try".
         */
        public static void loadVideo(final Context context, final LoadVideoRequest loadVideoRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = loadVideoRequest.getUrlWithParams(ServerConstants.getFullLink("chls.php", "chls.php"));

            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "chls.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        loadVideo(context, loadVideoRequest, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Calls reactivemail.php with the email in the query under link path "reactivemail.php",
         * the same as Auth.reactivEmail. Unlike that helper, this one passes "stop_try" to the
         * listener instead of retrying.
         */
        public static void resendEmail(final Context context, final String email, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("reactivemail.php", "reactivemail.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("email", email)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "reactivemail.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }

        /**
         * Requests a VOD item with sid, vodid and a caller-given cookiekey. There is no "stop_try"
         * check, so that marker can reach the listener.
         */
        public static void loadVod(final Context context, final String sid, final String vodId, final String cookieKey, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("loadvod.php", "loadvod.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("vodid", vodId)
                    .addQueryParameter("cookiekey", cookieKey)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "loadvod.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }


        /**
         * Requests a VOD item through loadvod2.php. cookiekey is Constant.getDeviceUUID, the same
         * value the sender puts in the X-Fingerprint header.
         */
        public static void loadVod2(final Context context, final String sid, final String vodid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink( "loadvod2.php", "loadvod2.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("vodid", vodid)
                    .addQueryParameter("cookiekey", Constant.getDeviceUUID(context))
                    .build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "loadvod2.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        loadVod2(context, sid, vodid, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Loads the newest VOD list for a session, with only sid in the query, and retries on
         * "stop_try".
         */
        public static void vodNew(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("vodnew.php", "vodnew.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "vodnew.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    if (responseData.equals("stop_try")) {
                        vodNew(context, sid, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }


        /**
         * Loads the top-level VOD categories. The URL has no query, so each attempt differs only
         * in the full link that getFullLink returns.
         */
        public static void vodCatMain(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("vodcatemain.php", "vodcatemain.php"));
            url = httpUrl.newBuilder()
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "vodcatemain.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    if (responseData.equals("stop_try")) {
                        vodCatMain(context, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }


        /**
         * Loads the subcategories selected by VodSubCatRequest from vodcatesubs.php and retries on
         * "stop_try".
         */
        public static void vodSubCat(final Context context, final VodSubCatRequest vodSubCatRequest, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            url = vodSubCatRequest.getUrlWithParams(ServerConstants.getFullLink("vodcatesubs.php", "vodcatesubs.php"));

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "vodcatesubs.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    if (responseData.equals("stop_try")) {
                        vodSubCat(context, vodSubCatRequest, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }


    }


    /**
     * Groups the domain lookup, login and logout, registration, password and QR login calls. The
     * POST calls here send their fields as form bodies.
     */
    public static class Auth {


        /**
         * Fetches the domain list from the entry selected by ServerConstants.currentDomains and
         * fills ServerConstants.baseLink from its "api" array. On any parse failure it tries the
         * next entry, and after the last one it reports "network_error". On success the listener
         * gets "". The listener is called only once per chain of attempts.
         */
        public static void domainInfo(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Log.i("TestDomain", "domainInfo: " + ServerConstants.currentDomains);
            Log.i("TestDomain", "domains: " + Arrays.toString(ServerConstants.domains.toArray()));
            // currentDomains must index a valid entry. The catch below resets it to 0 once it
            // reaches the list size, so the next call starts from the first domain again.
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.domains.get(ServerConstants.currentDomains));
            url = httpUrl.newBuilder().build().toString();
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    // A null link path means no tag on the request and, inside
                    // sendGetDomainRequest, no base link bookkeeping.
                    return apiObject.sendGetDomainRequest(context, headers, url, null);
                }

                @Override
                public void onPostExecute(String responseData) {
                    Log.i("TestDomain", "domains.result: " + responseData);
                    try {
                        // Any result that is not a JSON object holding an "api" array throws
                        // JSONException and moves to the next domain. That includes "error",
                        // "network_error", "891" and the "" from a logout code.
                        final JSONObject jsonObject = new JSONObject(responseData);

                        final JSONArray apis = jsonObject.getJSONArray("api");
                        // optJSONArray returns null when "speedtest" is absent, so that key is
                        // optional. Only its first entry is kept. An empty array makes
                        // getString(0) throw before baseLink is touched, which also moves on to
                        // the next domain.
                        JSONArray speedTestArray = jsonObject.optJSONArray("speedtest");
                        if (speedTestArray != null) {
                            IsraelTvApplication.getInstance().speedTestHost =speedTestArray.getString(0);

                        }
                        // The list is cleared and refilled in the server's order. For example,
                        // {"api":["a","b"]} leaves baseLink as [a, b].
                        ServerConstants.baseLink.clear();
                        for (int i = 0; i < apis.length(); i++) {

                            ServerConstants.baseLink.add(apis.getString(i));

                        }
                        Log.i("TestDomain", "domains.ServerConstants.baseLink: " + Arrays.toString(ServerConstants.baseLink.toArray()));
                        // An empty string marks success, which the listener tells apart from the
                        // "network_error" sent when every domain failed.
                        listener.onFinishedListener("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // try the next domain; after the last one, start over and report a network error
                        ServerConstants.currentDomains++;

                        // For example, with three domains and currentDomains at 1, a failure moves
                        // to 2 and retries. A second failure makes it 3, which equals the size, so
                        // it resets to 0 and the listener gets "network_error".
                        if (ServerConstants.currentDomains >= ServerConstants.domains.size()) {
                            ServerConstants.currentDomains = 0;
                            listener.onFinishedListener("network_error");
                        } else {

                            domainInfo(context, listener);
                        }

                    }

                }

            });


        }

        /**
         * Logs in by POSTing user, pass, cookiekey, dtype and serialno as a form to slogin.php,
         * and retries on "stop_try". autoLogin and logout use the same endpoint with other fields.
         */
        public static void login(final Context context, final String user, final String pass, final String cookiekey, final String dtype, final String serialno, final OnFinishedListener<String> listener) {
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // OkHttp sets Content-Type from the body's media type when a body has one, so this
            // form goes out as form-urlencoded, replacing the JSON content-type from the header
            // set.
            RequestBody body = new FormBody.Builder()
                    .add("user", user)
                    .add("pass", pass)
                    .add("cookiekey", cookiekey)
                    .add("dtype", dtype)
                    .add("serialno", serialno)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    // The full link is resolved on the background thread at send time, unlike the
                    // GET helpers, which resolve it before the task starts.
                    return apiObject.sendPostRequest(context, ServerConstants.getFullLink("slogin.php", "slogin.php"), headers, body, "slogin.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    // The retry rebuilds the form from the same credentials, so they are sent
                    // again in full.
                    if (responseData.equals("stop_try")) {
                        login(context, user, pass, cookiekey, dtype, serialno, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }

        /**
         * The password fields go in the form body of a POST (so they must be non-null), the other
         * registration fields into its query string. addQueryParameter accepts a null value and
         * then writes the bare name without "=". A "stop_try" result goes straight to the listener.
         */
        public static void registration(final Context context, final RegistrationRequest request, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("register.php", "register.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("name", request.name)
                    .addQueryParameter("email", request.email)
                    .addQueryParameter("reemail", request.reEmail)
                    .addQueryParameter("phonearea", request.phoneArea)
                    .addQueryParameter("phone", request.phone)
                    .addQueryParameter("referral", request.referral)
                    .addQueryParameter("cookiekey", request.cookieKey)
                    .addQueryParameter("captcha", request.captcha)
                    .addQueryParameter("sid", request.sid)
                    .build().toString();
            RequestBody body = new FormBody.Builder()
                    .add("password", request.password)
                    .add("repassword", request.rePassword)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendPostRequest(context, url, headers, body, "register.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }

        /**
         * Activates an account by id through active.php and retries on "stop_try".
         */
        public static void verify(final Context context, final String id, final OnFinishedListener<String> listener) {
            String url;


            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)

                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("active.php", "active.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("id", id)
                    .build().toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "active.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    if (responseData.equals("stop_try")) {
                        verify(context, id, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }

        /**
         * Calls reactivemail.php with the email in the query. It shares the endpoint and link path
         * with General.resendEmail but retries on "stop_try".
         */
        public static void reactivEmail(final Context context, final String email, final OnFinishedListener<String> listener) {
            String url;

            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("reactivemail.php", "reactivemail.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("email", email)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi mServerApi = new ServerApi();
                    return mServerApi.sendGetRequest(context, headers, url, "reactivemail.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    if (responseData.equals("stop_try")) {
                        reactivEmail(context, email, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }


        /**
         * POSTs sid and the old and new passwords as a form to resetpassword.php. There is no
         * "stop_try" check, so that marker can reach the listener.
         */
        public static void changePassword(final Context context, final String sid, final String oldPass, final String newPass, final OnFinishedListener<String> listener) {
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            RequestBody body = new FormBody.Builder()
                    .add("sid", sid)
                    .add("oldpassword", oldPass)
                    .add("newpassword", newPass)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendPostRequest(context, ServerConstants.getFullLink("resetpassword.php", "resetpassword.php"), headers, body, "resetpassword.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    listener.onFinishedListener(responseData);
                }
            });
        }

        /**
         * Requests a password reset for an email carried in the query string of a POST.
         */
        public static void forgotPassword(final Context context, final String email, final OnFinishedListener<String> listener) {
            String url;

            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("forgetpassword.php", "forgetpassword.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("email", email)
                    .build().toString();


            // An empty FormBody is sent because OkHttp rejects a POST without a body, and the
            // email is already in the URL.
            RequestBody body = new FormBody.Builder()
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendPostRequest(context, url, headers, body, "forgetpassword.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    if (responseData.equals("stop_try")) {
                        forgotPassword(context, email, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }

        /**
         * Asks for the latest app build under a path without a .php suffix. It passes false as the
         * second apiAsyncProgress argument and retries on "stop_try".
         */
        public static void checkUpdate(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            final HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("apps/latest/android_tv", "apps/latest/android_tv"));
            // random parameter keeps the response from being served from a cache
            url = httpUrl.newBuilder()
                    .addQueryParameter("r", UUID.randomUUID().toString())
                    .build().toString();


            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context, headers, url, "apps/latest/android_tv");
                }

                @Override
                public void onPostExecute(String responseData) {
                    if (responseData.equals("stop_try")) {
                        checkUpdate(context, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });

        }


        /**
         * POSTs only dtype and serialno to slogin.php, without user or pass. The result,
         * "stop_try" included, goes straight to the listener.
         */
        public static void autoLogin(final Context context, final String dtype, final String serialNo, final OnFinishedListener<String> listener) {
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            RequestBody body = new FormBody.Builder()
                    .add("dtype", dtype)
                    .add("serialno", serialNo)
                    .build();


            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendPostRequest(context, ServerConstants.getFullLink("slogin.php", "slogin.php"), headers, body, "slogin.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    listener.onFinishedListener(responseData);
                }
            });
        }


        /**
         * Sends sid, act, dtype and serialno to slogin.php. It is not the same as UiUtils.logout,
         * which the senders call for logout error codes. There is no "stop_try" check here.
         */
        public static void logout(final Context context, final String sid, final String act, final String dtype, final String serialNo, final OnFinishedListener<String> listener) {
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            RequestBody body = new FormBody.Builder()
                    .add("sid", sid)
                    .add("act", act)
                    .add("dtype", dtype)
                    .add("serialno", serialNo)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendPostRequest(context, ServerConstants.getFullLink("slogin.php", "slogin.php"), headers, body, "slogin.php");
                }

                @Override
                public void onPostExecute(String responseData) {
                    listener.onFinishedListener(responseData);
                }
            });
        }

        /**
         * Requests a login code for QR sign-in, sending the name from Utility.getDeviceName as
         * dName and the fixed value "android" as os.
         */
        public static void loadQrLogin(final Context context, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)

                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/auth/code/login", "user/auth/code/login"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("dName", Utility.getDeviceName())
                    .addQueryParameter("os", "android")
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context, headers, url, "user/auth/code/login");
                }

                @Override
                public void onPostExecute(String responseData) {
                    if (responseData.equals("stop_try")) {
                        loadQrLogin(context, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }

        /**
         * Polls the state of a QR login code. It passes false as the second apiAsyncProgress
         * argument, and when it runs from LoginQrActivity, sendGetRequest returns "" for code 99
         * without logging out.
         */
        public static void checkLoginQr(final Context context, final String code, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)

                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/auth/code/check/status", "user/auth/code/check/status"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("code", code)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context, headers, url, "user/auth/code/check/status");
                }

                @Override
                public void onPostExecute(String responseData) {
                    if (responseData.equals("stop_try")) {
                        checkLoginQr(context, code, listener);
                    } else {
                        listener.onFinishedListener(responseData);
                    }
                }
            });
        }

    }

    /**
     * Groups the invite code calls. None of its three helpers checks for "stop_try", so that
     * marker can reach their listeners.
     */
    public static class Invite {

        /**
         * Fetches an invite code for the session with sid as the only query parameter.
         */
        public static void getInviteCode(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)

                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("getinvitecode.php", "getinvitecode.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context, headers, url, "getinvitecode.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }

        /**
         * Sends an invite with sid, uniquekey, name and emailto in the query of a GET.
         */
        public static void sendInvite(final Context context, final String sid, final String uniqueKey, final String name, final String emailTo, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink( "sendinvite.php", "sendinvite.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("uniquekey", uniqueKey)
                    .addQueryParameter("name", name)
                    .addQueryParameter("emailto", emailTo)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context,headers, url,"sendinvite.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }

        /**
         * Lists the session's invite codes and passes the body or marker to the listener
         * unchanged.
         */
        public static void getListInviteCode(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("listinvitecode.php", "listinvitecode.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi apiObject = new ServerApi();
                    return apiObject.sendGetRequest(context, headers, url, "listinvitecode.php");
                }

                @Override
                public void onPostExecute(String responseData) {

                    listener.onFinishedListener(responseData);

                }
            });
        }


    }

    /**
     * Groups reminder and playback position calls. These use REST-style paths where ids sit in the
     * path and the link path is the fixed route without them.
     */
    public static class Reminder {

        /**
         * Lists reminders for a session with a GET on user/reminders and retries on "stop_try".
         */
        public static void getReminders(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/reminders", "user/reminders"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "user/reminders");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        getReminders(context, sid, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Creates a reminder by POSTing channel and rdatetime as a form to user/reminders, with
         * sid in the query.
         */
        public static void addReminder(final Context context, final String sid, final String channel, final String rdatetime, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/reminders", "user/reminders"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();


            RequestBody body= new FormBody.Builder()
                    .add("channel",channel)
                    .add("rdatetime",rdatetime)
                    .build();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendPostRequest(context, url, headers, body, "user/reminders");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        addReminder(context, sid,channel,rdatetime, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


        /**
         * Deletes one reminder. The caller's showProgress value goes to apiAsyncProgress and is
         * kept across "stop_try" retries.
         */
        public static void deleteReminder(final Context context, final boolean showProgress, final String sid, final String channel, final String rdatetime, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // Channel and rdatetime are joined into the path as given, while the link key stays
            // "user/reminders", so every delete shares one link path. A value containing '/' would
            // add path segments.
            url = HttpUrl.parse(ServerConstants.getFullLink("user/reminders/" + channel + "/" + rdatetime, "user/reminders")).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();

            // An empty form body goes with the DELETE; the ids are already in the path.
            RequestBody body= new FormBody.Builder()
                    .build();


            AsyncTools.apiAsyncProgress
                    (context, showProgress, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendDeleteRequest(context, url, headers,body, "user/reminders");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        deleteReminder(context, showProgress, sid, channel, rdatetime, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }




        /**
         * Stores a VOD playback position by POSTing position to user/position/vod/<vodId> with sid
         * in the query. It passes false as the second apiAsyncProgress argument.
         */
        public static void setVodTime(final Context context, final String sid, final String vodId, final String marker, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/position/vod/" + vodId, "user/position/vod"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();

            RequestBody body= new FormBody.Builder()
                    .add("position",marker)
                    .build();
            AsyncTools.apiAsyncProgress
                    (context, false, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendPostRequest(context, url,headers, body, "user/position/vod");
                                }

                                @Override
                                public void onPostExecute(String responseData) {
                                    if (responseData.equals("stop_try")) {
                                        setVodTime(context, sid, vodId, marker, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Reads the stored position for a recorded programme through a GET on
         * user/position/schedule/<tvId>/<rdatetime>. This one has no "stop_try" check, unlike
         * setRecordTime.
         */
        public static void getRecordTime(final Context context, final String sid, final String tvId, final String rdatetime, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/position/schedule/" + tvId + "/" + rdatetime, "user/position/schedule"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "user/position/schedule");
                                }

                                @Override
                                public void onPostExecute(String responseData) {
                                        listener.onFinishedListener(responseData);

                                }
                            }
                    );
        }




        /**
         * Stores a recorded programme's position at the same path that getRecordTime reads,
         * POSTing position as a form, and retries on "stop_try".
         */
        public static void setRecordTime(final Context context, final String sid, final String tvId, final String rdatetime, final String marker, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/position/schedule/" + tvId + "/" + rdatetime, "user/position/schedule"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();

            RequestBody body= new FormBody.Builder()
                    .add("position",marker)
                    .build();
            AsyncTools.apiAsyncProgress
                    (context, false, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendPostRequest(context, url,headers, body, "user/position/schedule");
                                }

                                @Override
                                public void onPostExecute(String responseData) {
                                    if (responseData.equals("stop_try")) {
                                        setRecordTime(context, sid, tvId, rdatetime, marker, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }


    }

    /**
     * Groups user profile and payment calls. Each takes sid and retries on "stop_try".
     */
    public static class User {
        /**
         * Loads the user's profile for a session through loaduser.php.
         */
        public static void loadUser(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("loaduser.php", "loaduser.php"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "loaduser.php");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        loadUser(context, sid, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );
        }

        /**
         * Requests payment details through user/auth/code/payment for the session.
         */
        public static void loadPayment(final Context context, final String sid, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/auth/code/payment", "user/auth/code/payment"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid).
                            build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "user/auth/code/payment");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        loadPayment(context, sid, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );

        }

        /**
         * Asks for payment status since a given time. fromTime is the long written in decimal, so
         * time 1234 gives fromTime=1234.
         */
        public static void checkPayment(final Context context, final String sid, final long time, final OnFinishedListener<String> listener) {
            String url;
            Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            HttpUrl httpUrl = HttpUrl.parse(ServerConstants.getFullLink("user/payment/status", "user/payment/status"));
            url = httpUrl.newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("fromTime", "" + time)
                    .build().toString();
            AsyncTools.apiAsyncProgress
                    (context, true, new AsyncTools.AsyncCallBack() {
                                @Override
                                public String doInBackgroundCallback() {
                                    ServerApi mServerApi = new ServerApi();
                                    return mServerApi.sendGetRequest(context, headers, url, "user/payment/status");
                                }

                                @Override
                                public void onPostExecute(String responseData) {

                                    if (responseData.equals("stop_try")) {
                                        checkPayment(context, sid, time, listener);
                                    } else {
                                        listener.onFinishedListener(responseData);
                                    }
                                }
                            }
                    );

        }
    }

    /**
     * Receives a helper's final result once, in onPostExecute. For the String helpers this is the
     * raw body or a marker string. refreshCapture passes an InputStream, or null when offline.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T responseData);
    }
}
