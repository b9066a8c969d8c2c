package israel14.androidradio;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.server.ServerConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void withoutSessionOpensQrSignIn() {
        LoadingActivity loading = launch(LoadingActivity.class, null);
        Intent next = awaitStarted(5000);
        assertNotNull(next);
        assertEquals(LoginQrActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server().hostPort(), ServerConstants.baseLink.get(0));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void withSessionOpensHome() {
        signIn("dana@example.com");
        launch(LoadingActivity.class, null);
        Intent next = awaitStarted(5000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndTriesAgain() {
        System.setProperty("israeltv.server", "http://127.0.0.1:1/");
        launch(LoadingActivity.class, null);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Error!", shadowOf(dialog).getTitle().toString());

        pointAtStandIn();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(5000);
        assertNotNull(next);
        assertEquals(LoginQrActivity.class.getName(), next.getComponent().getClassName());
    }
}
