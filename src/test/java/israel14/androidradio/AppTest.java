package israel14.androidradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;

import israel14.androidradio.host.Host;
import israel14.androidradio.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test against one stand-in backend, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public abstract class AppTest {
    private static StandInServer server;

    protected static StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    @Before
    public void pointAtStandIn() {
        System.setProperty("israeltv.server", server().base());
    }

    @Before
    public void startDevice() throws Exception {
        Host.startDevice();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences loginDetails() {
        return context().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    /** Stores a session for the stand-in's account with that e-mail, as a sign-in does. */
    protected String signIn(String email) {
        JsonObject account = null;
        for (com.google.gson.JsonElement user : server().data("users").getAsJsonArray()) {
            if (user.getAsJsonObject().get("email").getAsString().equals(email)) account = user.getAsJsonObject();
        }
        String sid = server().signIn(account);
        loginDetails().edit().putString("sid", sid).putString("name", account.get("name").getAsString()).commit();
        return sid;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, running the main thread, until the app starts an activity; returns its intent or null. */
    protected Intent awaitStarted(long millis) {
        Intent[] started = new Intent[1];
        Host.until(() -> (started[0] = nextStarted()) != null, millis);
        return started[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
