/*
 * Robolectric tests of sign-in flows starting from LoadingActivity, which opens LoginQrActivity
 * when no session is stored. The QR code shown is decoded from its image and approved from outside
 * with Host.approve, while the password screen is reached from a button on the QR screen. Steps
 * assert on the next started intent, on EditText errors, toasts or message texts, and a completed
 * sign-in is checked by assertSignedIn against the server's sessions and the stored login details.
 * Server calls are asynchronous, so outcomes are polled with Host.until for up to 5000 ms.
 */
package israel14.androidradio.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import israel14.androidradio.AppTest;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.activities.LoginActivity;
import israel14.androidradio.activities.LoginQrActivity;
import israel14.androidradio.activities.ResetPasswordActivity;
import israel14.androidradio.activities.VerifyCodeActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.server.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in by QR code and by password, forgotten password and account activation, from the app's start. */
public class LoginTest extends AppTest {

    /** The QR screen, reached from the app's start with no stored session, once it shows a code. */
    private LoginQrActivity openQr() {
        // The loading screen gets no intent, and with no stored sid it must route to the QR screen
        // within 5000 ms.
        launch(LoadingActivity.class, null);
        Intent next = awaitStarted(5000);
        assertStarted(LoginQrActivity.class, next);
        LoginQrActivity qr = launch(LoginQrActivity.class, next);
        // The code is fetched from the server after launch, so the screen is returned only once
        // its code text is not empty.
        assertTrue(Host.until(() -> text(qr, R.id.login_qr_code).length() > 0, 5000));
        return qr;
    }

    /** The password screen, opened by the QR screen's control. */
    private ActivityController<LoginActivity> openLogin() {
        // The control on the QR screen starts the password screen, which is then built from that
        // intent and brought through create, start and resume by setup.
        openQr().findViewById(R.id.btn_login_password).performClick();
        Intent next = nextStarted();
        assertStarted(LoginActivity.class, next);
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    /**
     * Puts text straight into the field with setText, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the e-mail and password on the password screen and presses its sign-in button. */
    private static void submit(LoginActivity login, String email, String password) {
        // Both fields are overwritten, so an empty string clears what an earlier step typed.
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Gives the field's error as a string, or null when none is set, so it compares directly with
     * a string resource.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Lets the QR screen's next check of its code run. */
    private static void nextCheck() {
        idle(3000);
    }

    /**
     * The next started activity must be the home screen, and the stored sid must belong to a
     * server session of this e-mail. Name, e-mail and an isactive of "1" must also be stored.
     */
    private void assertSignedIn(String email, String name) {
        assertStarted(HomeActivity.class, awaitStarted(5000));
        String sid = loginDetails().getString("sid", "");
        assertEquals(email, server().sessions.get(sid).get("email").getAsString());
        assertEquals(name, loginDetails().getString("name", ""));
        assertEquals(email, loginDetails().getString("email", ""));
        assertEquals("1", loginDetails().getString("isactive", ""));
    }

    @Test
    public void qrCodeSignsIn() throws Exception {
        // The code is read from the shown bitmap's pixels row by row, with a stride equal to the
        // width. It goes through an RGB luminance source, a hybrid binarizer and the QR reader
        // with the PURE_BARCODE hint, since the image holds a bare code, and the decoded text must
        // equal the code shown.
        LoginQrActivity qr = openQr();
        String code = text(qr, R.id.login_qr_code);
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.login_qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // An account whose subscription has run out can't approve it.
        assertTrue(Host.approve(server().base(), code, "rina@example.com", "rina1234").contains("\"error\":\"999\""));
        // Pending until the phone uses the code.
        int requests = server().requests.size();
        // Only requests made after the count taken above are searched, so the status check found
        // is this turn's, and the settle then shows that a pending code starts nothing.
        nextCheck();
        assertTrue(Host.until(() -> server().requests.subList(requests, server().requests.size())
                .contains("/user/auth/code/check/status"), 5000));
        Host.settle(500);
        assertNull(nextStarted());

        // An active account approves the code, answered with error "0", and the next check signs
        // the screen in.
        assertTrue(Host.approve(server().base(), code, "noa@example.com", "noa12345").contains("\"error\":\"0\""));
        nextCheck();
        assertSignedIn("noa@example.com", "Noa Mizrahi");
        assertEquals("3", loginDetails().getString("package_id", ""));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void unknownOrExpiredQrCodeIsReplaced() {
        LoginQrActivity qr = openQr();
        String code = text(qr, R.id.login_qr_code);
        // A new code for this device makes the shown one unknown to the server.
        String[] other = new String[1];
        // Asking for another code for this device makes the shown code unknown, and the reply is
        // kept to tell the two apart.
        ServerApi.Auth.loadQrLogin(context(), response -> other[0] = response);
        assertTrue(Host.until(() -> other[0] != null, 5000));

        nextCheck();
        // The replacement code differs both from the old one and from the one requested above, so
        // the screen fetched a code of its own.
        assertTrue(Host.until(() -> !text(qr, R.id.login_qr_code).equals(code)
                && !other[0].contains(text(qr, R.id.login_qr_code)), 5000));
        // errorcode 99 does not log out of this screen.
        assertNull(nextStarted());
        assertFalse(qr.isFinishing());
        assertEquals("", loginDetails().getString("sid", ""));
    }

    @Test
    public void passwordSignIn() {
        LoginActivity login = openLogin().get();
        // Empty e-mail and password set an error on each field and send nothing.
        submit(login, "", "");
        assertEquals(login.getString(R.string.enter_email), error(login, R.id.et_username));
        assertEquals(login.getString(R.string.enter_password), error(login, R.id.et_password));

        // With only the password filled, the e-mail field gets a different message, the one asking
        // for the user id.
        type(login, R.id.et_password, "dana1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.enter_userid), error(login, R.id.et_username));

        // A known e-mail with the wrong password is answered with that error's toast.
        submit(login, "dana@example.com", "wrong");
        assertTrue(Host.until(() -> login.getString(R.string.login_error_11302).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Only the e-mail changes here, so the wrong password is sent again for an unknown
        // account.
        type(login, R.id.et_username, "nobody@example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.until(() -> login.getString(R.string.account_not_exists).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", loginDetails().getString("sid", ""));

        // An account whose subscription has run out is refused: no session, no home screen.
        submit(login, "rina@example.com", "rina1234");
        // An account with a lapsed subscription goes somewhere other than the home screen, and no
        // sid is stored.
        assertNotEquals(HomeActivity.class.getName(), awaitStarted(5000).getComponent().getClassName());
        assertEquals("", loginDetails().getString("sid", ""));

        // The right password signs in, shows the success toast and finishes the password screen.
        submit(login, "dana@example.com", "dana1234");
        assertSignedIn("dana@example.com", "Dana Levi");
        assertEquals(login.getString(R.string.login_successfull), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPassword() throws Exception {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        Intent next = nextStarted();
        assertStarted(ResetPasswordActivity.class, next);
        // The password screen is paused while the reset screen runs, then resumed at the end to
        // see what it shows.
        controller.pause();
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, next);

        // Sending with an empty e-mail sets a field error without a request.
        reset.findViewById(R.id.btn_reset_send).performClick();
        assertEquals(reset.getString(R.string.enter_email), error(reset, R.id.et_reset_email));

        type(reset, R.id.et_reset_email, "nobody@example.com");
        reset.findViewById(R.id.btn_reset_send).performClick();
        assertTrue(Host.until(() -> text(reset, R.id.reset_message).equals(reset.getString(R.string.account_not_exists)), 5000));

        type(reset, R.id.et_reset_email, "rina@example.com");
        reset.findViewById(R.id.btn_reset_send).performClick();
        assertTrue(Host.until(() -> text(reset, R.id.reset_message)
                .equals(reset.getString(R.string.reset_password_sent, "rina@example.com")), 5000));
        // The server mails the account's password to its mailbox.
        assertEquals("Your password: rina1234", lastMail(mailbox("rina@example.com")));

        controller.resume();
        // Once resumed, the password screen fills its e-mail field with the address used for the
        // reset.
        assertEquals("rina@example.com", text(login, R.id.et_username));
    }

    @Test
    public void inactiveAccountIsActivatedAndSignsIn() throws Exception {
        LoginActivity login = openLogin().get();
        // An inactive account goes to the code screen, not home, and stores no session until
        // activated.
        submit(login, "avi@example.com", "avi12345");
        Intent next = awaitStarted(5000);
        assertStarted(VerifyCodeActivity.class, next);
        assertEquals("", loginDetails().getString("sid", ""));
        VerifyCodeActivity verify = launch(VerifyCodeActivity.class, next);
        assertEquals(verify.getString(R.string.verify_code_sent_to, "avi@example.com"), text(verify, R.id.verify_email));

        // An empty code is refused on the field itself, before any request.
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals(verify.getString(R.string.enter_activation_code), error(verify, R.id.et_verify_code));

        // A wrong code is answered by the server with a message on the screen.
        type(verify, R.id.et_verify_code, "111111");
        verify.findViewById(R.id.btn_verify).performClick();
        assertTrue(Host.until(() -> text(verify, R.id.verify_message).equals(verify.getString(R.string.wrong_activation_code)), 5000));

        // Sending the mail again reports the address it went to.
        verify.findViewById(R.id.btn_resend_email).performClick();
        assertTrue(Host.until(() -> text(verify, R.id.verify_message)
                .equals(verify.getString(R.string.activation_mail_sent, "avi@example.com")), 5000));

        // The code of the mail sent again.
        type(verify, R.id.et_verify_code, lastMail(mailbox("avi@example.com")).replaceAll("\\D", ""));
        // The code is the mail's text with every non-digit removed, and it activates the account
        // and signs in, finishing both the code and the password screens.
        verify.findViewById(R.id.btn_verify).performClick();
        assertSignedIn("avi@example.com", "Avi Cohen");
        assertTrue(verify.isFinishing());
        assertTrue(login.isFinishing());
    }
}
