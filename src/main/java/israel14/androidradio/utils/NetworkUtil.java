package israel14.androidradio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import israel14.androidradio.others.IsraelTvApplication;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Connectivity checks.
 */
public class NetworkUtil {

    /**
     * True when the device has a connected network. Does not touch the network.
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when a connected network really reaches the internet: a request to a page that
     * answers 204 No Content gets that answer. Blocking; call it off the main thread.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        if (!checkNetworkAvailable(context)) {
            return false;
        }
        Request request = new Request.Builder().url("https://clients3.google.com/generate_204").build();
        try (Response response = ((IsraelTvApplication) context.getApplicationContext()).getHttpClient().newCall(request).execute()) {
            return response.code() == 204;
        } catch (IOException e) {
            return false;
        }
    }
}
