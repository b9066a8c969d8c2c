/*
 * Launches the loading screen against three backend states and checks which screen it opens. With
 * no stored session it opens QR sign-in, and with a stored session it opens home. With an
 * unreachable server it shows a retry dialog, and the retry succeeds once the server can be
 * reached again.
 */
package israel14.androidradio;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.server.ServerConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void withoutSessionOpensQrSignIn() {
        LoadingActivity loading = launch(LoadingActivity.class, null);
        assertStarted(LoginQrActivity.class, awaitStarted(5000));
        assertEquals(server().hostPort(), ServerConstants.baseLink.get(0));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void withSessionOpensHome() {
        signIn("dana@example.com");
        launch(LoadingActivity.class, null);
        assertStarted(HomeActivity.class, awaitStarted(5000));
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndTriesAgain() {
        // Nothing listens on port 1 of the loopback address, so the first request fails.
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        launch(LoadingActivity.class, null);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Error!", shadowOf(dialog).getTitle().toString());

        pointAtStandIn();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(LoginQrActivity.class, awaitStarted(5000));
    }
}
