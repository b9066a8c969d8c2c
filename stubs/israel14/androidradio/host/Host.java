package israel14.androidradio.host;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stand-in for the TV device: the screen the app runs on, and the way its main
 * thread is let run while the app's background requests to the stand-in backend finish.
 */
public final class Host {
    /** A 1280x720 landscape TV screen. */
    public static final String SCREEN = "w1280dp-h720dp-land-mdpi";

    private Host() {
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
}
