package israel14.androidradio.others;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's Application: holds the two OkHttp clients of ServerApi and the speed-test host that
 * the domain info names.
 */
public class IsraelTvApplication extends Application {

    /**
     * Optional system property holding a base URL such as http://127.0.0.1:8080/. When it is set,
     * both clients send every request to that scheme, host and port, keeping path and query.
     */
    public static final String SERVER_PROPERTY = "israeltv.server";

    private static IsraelTvApplication instance;

    /**
     * Host of the speed-test page, written from the domain info's "speedtest" array. Null until
     * then.
     */
    public String speedTestHost;

    private OkHttpClient httpClient;
    private OkHttpClient domainHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Client of the API calls.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // Client of the domain-info fetch only; it follows the redirects of the short links.
        OkHttpClient.Builder domainBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);
        builder.addInterceptor(REDIRECT);
        domainBuilder.addInterceptor(REDIRECT);
        httpClient = builder.build();
        domainHttpClient = domainBuilder.build();
    }

    /**
     * While the property is set, rewrites each request's scheme, host and port to those of its
     * URL; otherwise the request goes out unchanged. It is read at each request.
     */
    private static final Interceptor REDIRECT = chain -> {
        Request request = chain.request();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return chain.proceed(request);
        }
        HttpUrl serverUrl = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    public static IsraelTvApplication getInstance() {
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public OkHttpClient getDomainHttpClient() {
        return domainHttpClient;
    }
}
