package israel14.androidradio.host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stand-in for the TV device: the screen the app runs on, the content providers and
 * shared storage the device sets up, and the way its main thread is let run while the app's
 * background requests to the stand-in backend finish; also the user's phone, as far as it
 * approves a QR sign-in code on the stand-in backend.
 */
public final class Host {
    /** A 1280x720 landscape TV screen. */
    public static final String SCREEN = "w1280dp-h720dp-land-mdpi";

    private Host() {
    }

    /** The device's shared storage, one folder for the whole run, with Download in it. */
    private static final Path STORAGE = Paths.get("target", "device-storage").toAbsolutePath();

    /**
     * Lays out the device's shared storage and creates the content providers the manifest
     * declares, as the system does when the app's process starts.
     */
    public static void startDevice() throws PackageManager.NameNotFoundException, ClassNotFoundException {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Runs the main looper, with the background threads, until the condition holds or the time is up. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper, with the background threads, for the given time. */
    public static void settle(long millis) {
        until(() -> false, millis);
    }

    /**
     * The phone's part of a QR sign-in: posts the code shown on the TV with the user's e-mail and
     * password to qr/approve of the stand-in backend at base; returns its answer.
     */
    public static String approve(String base, String code, String email, String password) throws IOException {
        String form = "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        HttpURLConnection http = (HttpURLConnection) new URL(base + "qr/approve").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
