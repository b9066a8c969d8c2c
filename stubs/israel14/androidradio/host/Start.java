package israel14.androidradio.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import israel14.androidradio.R;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android TV device that hosts the app: starts the stand-in backend, runs the
 * launcher activity under Robolectric with the app's own manifest and Application, follows each
 * activity the app starts, and prints each screen's visible text and writes a PNG of it to
 * target/screens. Started by `mvn -B -q test-compile exec:exec@start`. With the system property
 * start.account ("email:password") it signs in on the QR screen as the user's phone would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final int MOST_SCREENS = 8;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(0);
        System.setProperty("israeltv.server", server.base());
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.startDevice();
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        for (int screen = 1; activity != null && screen <= MOST_SCREENS; screen++) {
            Host.settle(3000);
            show(activity, screen);
            if (activity instanceof LoginQrActivity) approve(activity);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /** The phone's part of a QR sign-in: approves the code on the screen for start.account. */
    private static void approve(Activity qr) throws Exception {
        String account = System.getProperty("start.account", "");
        int colon = account.indexOf(':');
        if (colon < 0) return;
        String code = ((TextView) qr.findViewById(R.id.login_qr_code)).getText().toString();
        String answer = Host.approve(System.getProperty("israeltv.server"), code, account.substring(0, colon), account.substring(colon + 1));
        System.out.println("   (phone approves code " + code + ": " + answer + ")");
        // the screen's next check of its code
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.until(qr::isFinishing, 5000);
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        printText(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (screenshot " + file + ")");
        }
    }

    private static void printText(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
