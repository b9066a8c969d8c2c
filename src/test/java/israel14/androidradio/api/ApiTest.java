package israel14.androidradio.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import israel14.androidradio.AppTest;
import israel14.androidradio.activities.LoadingActivity;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.PaymentModel;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.others.IsraelTvApplication;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.ServerConstants;
import israel14.androidradio.server.model.request.RatingRequest;
import israel14.androidradio.server.model.request.RegistrationRequest;
import israel14.androidradio.server.model.request.SendContactRequest;
import israel14.androidradio.standin.StandInServer;
import israel14.androidradio.utils.Constant;

import okhttp3.ConnectionPool;

import static israel14.androidradio.StandInData.channel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The ServerApi calls no screen makes yet, each made from a started app and its answer read back. */
public class ApiTest extends AppTest {

    /** The app's first screen once the domain info is read: the context the calls are made from. */
    private Activity started() {
        // Waiting for the loading screen to start the next screen makes sure the domain info is
        // read before any call is made.
        LoadingActivity loading = launch(LoadingActivity.class, null);
        assertNotNull(awaitStarted(5000));
        return loading;
    }

    /** Makes one ServerApi call and returns what its listener got. */
    private static <T> T answer(Consumer<ServerApi.OnFinishedListener<T>> call) {
        List<T> answers = new ArrayList<>();
        // Each listener call appends to the list, so only the first answer is returned; a call
        // that never answers fails the assertion after five seconds.
        call.accept(answers::add);
        assertTrue(Host.until(() -> !answers.isEmpty(), 5000));
        return answers.get(0);
    }

    private static JSONObject json(Consumer<ServerApi.OnFinishedListener<String>> call) throws JSONException {
        // The explicit type argument makes the listener a String one, because JSONObject is built
        // from the raw text.
        return new JSONObject(ApiTest.<String>answer(call));
    }

    /** What the stand-in shows of the world outside the app: the text on a capture image. */
    private String standIn(String path) throws IOException {
        try (InputStream in = new URL(server().base() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A filled-in registration form whose capture text is the one on the image fetched for it. */
    private RegistrationRequest form(Activity app, String email, String password) throws Exception {
        String key = UUID.randomUUID().toString();
        // Fetching the image under a fresh key is what gives that key a capture text; the stream
        // is only closed here.
        answer((ServerApi.OnFinishedListener<InputStream> listener) -> ServerApi.General.refreshCapture(app, key, listener)).close();
        RegistrationRequest form = new RegistrationRequest();
        form.name = "Tal Ben-David";
        form.email = email;
        form.reEmail = email;
        form.password = password;
        form.rePassword = password;
        form.phoneArea = "052";
        form.phone = "5551234";
        form.cookieKey = Constant.getDeviceUUID(app);
        // The form's sid is the capture key, which ties the typed text to the image fetched above.
        form.sid = key;
        form.captcha = standIn("captcha/read?sid=" + key);
        return form;
    }

    private static JSONObject register(Activity app, RegistrationRequest form) throws JSONException {
        return json(listener -> ServerApi.Auth.registration(app, form, listener));
    }

    /** Activates the account with the code of the activation mail it got. */
    private JSONObject activate(Activity app, String email) throws Exception {
        // The code is every digit of the newest mail to that address, so the mail text must hold
        // no other digits.
        String key = lastMail(mailbox(email)).replaceAll("\\D", "");
        return json(listener -> ServerApi.Auth.verify(app, key, listener));
    }

    private static JSONObject login(Activity app, String email, String password) throws JSONException {
        String device = Constant.getDeviceUUID(app);
        return json(listener -> ServerApi.Auth.login(app, email, password, device, Constant.DEVICE_TYPE, device, listener));
    }

    @Test
    public void registeredAccountSignsInOnceActivated() throws Exception {
        Activity app = started();
        RegistrationRequest form = form(app, "tal@example.com", "tal12345");
        // A repeat password one character short is refused with 11003, before any account exists.
        form.rePassword = "tal1234";
        assertEquals("11003", register(app, form).getString("error"));
        form.rePassword = form.password;
        String captcha = form.captcha;
        // Any value other than the real text will do; picking between two values keeps it
        // different even when the real text is all zeros.
        form.captcha = captcha.equals("00000") ? "11111" : "00000";
        assertEquals("11005", register(app, form).getString("error"));
        form.captcha = captcha;
        JSONObject made = register(app, form);
        assertEquals("0", made.getString("error"));
        assertEquals(0, made.getInt("isactive"));
        // The same address in another letter case is answered as already registered.
        assertEquals("11004", register(app, form(app, "TAL@example.com", "other123")).getString("error"));

        JSONObject early = login(app, "tal@example.com", "tal12345");
        // Signing in before activation answers with isactive 0 and no session id.
        assertEquals(0, early.getInt("isactive"));
        assertFalse(early.has("sid"));
        assertEquals("0", activate(app, "tal@example.com").getString("error"));
        JSONObject session = login(app, "tal@example.com", "tal12345");
        assertEquals(1, session.getInt("isactive"));
        assertEquals(made.getString("id"), session.getString("id"));
        assertEquals("Tal Ben-David", session.getString("name"));
        assertTrue(server().sessions.containsKey(session.getString("sid")));
    }

    @Test
    public void changedPasswordIsTheOneSignInTakes() throws Exception {
        Activity app = started();
        // The answers of register and activate are not checked here; the first test covers them.
        register(app, form(app, "gil@example.com", "gil12345"));
        activate(app, "gil@example.com");
        String sid = login(app, "gil@example.com", "gil12345").getString("sid");

        // A wrong current password is refused with 11302, and the old password stays in force
        // until the next call.
        assertEquals("11302", json(listener -> ServerApi.Auth.changePassword(app, sid, "wrong", "gil67890", listener)).getString("error"));
        assertEquals("0", json(listener -> ServerApi.Auth.changePassword(app, sid, "gil12345", "gil67890", listener)).getString("error"));
        // After the change, the old password gets the same 11302 and the new one signs in as
        // active.
        assertEquals("11302", login(app, "gil@example.com", "gil12345").getString("error"));
        assertEquals(1, login(app, "gil@example.com", "gil67890").getInt("isactive"));
    }

    @Test
    public void inviteCodeIsTheUsersAndListedWithWhoUsedIt() throws Exception {
        String sid = signIn("dana@example.com");
        Activity app = started();
        // Every call here passes its sid explicitly, so the second signIn, which overwrites the
        // stored session, does not change whose code this is.
        String code = json(listener -> ServerApi.Invite.getInviteCode(app, sid, listener)).getString("uniquekey");
        String other = signIn("noa@example.com");
        // Another user sending this code is refused with 11006, while its owner may send it.
        assertEquals("11006", json(listener -> ServerApi.Invite.sendInvite(app, other, code, "Omer", "omer@example.com", listener)).getString("error"));
        assertEquals("0", json(listener -> ServerApi.Invite.sendInvite(app, sid, code, "Omer", "omer@example.com", listener)).getString("error"));
        // The invite mail names the sender and carries the code.
        assertTrue(lastMail(mailbox("omer@example.com")).contains("Dana Levi invites you. Your invite code: " + code));

        RegistrationRequest form = form(app, "omer@example.com", "omer1234");
        form.referral = code;
        assertEquals("0", register(app, form).getString("error"));
        RegistrationRequest again = form(app, "omer2@example.com", "omer1234");
        again.referral = code;
        // A code already used by one registration is refused with 11006 for a second one.
        assertEquals("11006", register(app, again).getString("error"));

        // The owner's list has one entry, holding the invited address and the address that
        // registered with it; the other user's list is empty.
        JSONArray list = json(listener -> ServerApi.Invite.getListInviteCode(app, sid, listener)).getJSONArray("results");
        assertEquals(1, list.length());
        assertEquals(code, list.getJSONObject(0).getString("uniquekey"));
        assertEquals("omer@example.com", list.getJSONObject(0).getString("emailto"));
        assertEquals("omer@example.com", list.getJSONObject(0).getString("registered"));
        assertEquals(0, json(listener -> ServerApi.Invite.getListInviteCode(app, other, listener)).getJSONArray("results").length());
    }

    @Test
    public void contactMessageReachesSupport() throws Exception {
        String sid = signIn("rina@example.com");
        Activity app = started();
        SendContactRequest message = new SendContactRequest();
        message.sid = sid;
        message.subject = "Renewal";
        // With a subject but no message, the send is refused with 11003.
        assertEquals("11003", json(listener -> ServerApi.General.sendContactUs(app, message, listener)).getString("error"));
        message.message = "My package ran out, how do I renew?";
        assertEquals("0", json(listener -> ServerApi.General.sendContactUs(app, message, listener)).getString("error"));
        // The newest mail to support is the one just sent, and its text is prefixed with the
        // sender's name and address.
        JSONObject mail = mailbox("support").getJSONObject(mailbox("support").length() - 1);
        assertEquals("Renewal", mail.getString("subject"));
        assertEquals("From Rina Katz <rina@example.com>: My package ran out, how do I renew?", mail.getString("text"));
    }

    @Test
    public void starsAreKeptPerUserAndAveraged() throws Exception {
        String dana = signIn("dana@example.com");
        String noa = signIn("noa@example.com");
        Activity app = started();
        RatingRequest rating = new RatingRequest();
        rating.vodid = "vod-77";
        rating.sid = dana;
        rating.toStar = "4";
        // Each user's stars count once: a single 4 averages 4.0, and a second user's 2 gives (4 +
        // 2) / 2 = 3.0.
        assertEquals("4.0", json(listener -> ServerApi.General.rating(app, rating, listener)).getString("average"));
        rating.sid = noa;
        rating.toStar = "2";
        assertEquals("3.0", json(listener -> ServerApi.General.rating(app, rating, listener)).getString("average"));
        rating.sid = dana;
        rating.toStar = "5";
        // The first user voting again replaces the 4, so votes stay at 2 and the average becomes
        // (5 + 2) / 2 = 3.5.
        JSONObject again = json(listener -> ServerApi.General.rating(app, rating, listener));
        assertEquals(2, again.getInt("votes"));
        assertEquals("3.5", again.getString("average"));
        rating.toStar = "9";
        // A value of 9 stars is refused with 11003, and the earlier votes stand.
        assertEquals("11003", json(listener -> ServerApi.General.rating(app, rating, listener)).getString("error"));

        // Stars on a recording are counted apart from the vod ratings: here one vote of 3 on
        // channel 12.
        JSONObject record = json(listener -> ServerApi.General.starRecord(app, noa, "3", "12", "2024-05-01 20:00", listener));
        assertEquals("12", record.getString("channel"));
        assertEquals(3, record.getInt("stars"));
        assertEquals(1, record.getInt("votes"));
    }

    @Test
    public void captureIsAnImage() throws Exception {
        Activity app = started();
        String key = UUID.randomUUID().toString();
        Bitmap image;
        // The capture stream is closed by try-with-resources once it has been decoded.
        try (InputStream stream = answer((ServerApi.OnFinishedListener<InputStream> listener) -> ServerApi.General.refreshCapture(app, key, listener))) {
            image = BitmapFactory.decodeStream(stream);
        }
        assertNotNull(image);
        // The image decodes wider than tall, and the text behind it has five characters.
        assertTrue(image.getWidth() > image.getHeight());
        assertEquals(5, standIn("captcha/read?sid=" + key).length());
    }

    @Test
    public void proxyCheckSeesADirectConnection() throws Exception {
        Activity app = started();
        JSONObject check = json(listener -> ServerApi.General.proxyCheck(app, listener));
        assertEquals("0", check.getString("error"));
        assertEquals(0, check.getInt("proxy"));
        assertEquals("127.0.0.1", check.getString("ip"));
    }

    @Test
    public void channelsInfoGivesEachChannelInTheOrderAsked() {
        String sid = signIn("dana@example.com");
        Activity app = started();
        // The ids are asked in the order 12 then 11, and the answers must keep that order.
        List<ChannelResponse> channels = answer(listener -> ServerApi.General.getChannelsInfo(app, sid, Arrays.asList("12", "11"), listener));
        assertEquals(2, channels.size());
        for (int i = 0; i < 2; i++) {
            JsonObject channel = channel(i == 0 ? "12" : "11");
            assertEquals(channel.get("id").getAsInt(), channels.get(i).result.id.intValue());
            assertEquals(channel.get("name").getAsString(), channels.get(i).result.name);
            assertEquals(server().media(channel.get("logo").getAsString()), channels.get(i).result.allLogos.general);
        }
    }

    @Test
    public void channelsInfoWithAChannelNoLongerOfferedEnds() {
        String sid = signIn("dana@example.com");
        Activity app = started();
        List<ChannelResponse> channels = answer(listener -> ServerApi.General.getChannelsInfo(app, sid, Arrays.asList("12", "99"), listener));
        assertTrue(channels.isEmpty());
    }

    @Test
    public void refusedCallsLeaveNoConnectionInUse() throws Exception {
        String sid = signIn("dana@example.com");
        Activity app = started();
        // A backend that answers these calls with 404.
        StandInServer down = new StandInServer(0);
        down.on("/channel/", call -> null);
        down.on("/slogin.php", call -> null);
        down.on("/user/reminders/", call -> null);
        try {
            // Switching the property sends the calls below to the refusing backend.
            System.setProperty("israeltv.server", down.base());
            // Each refused call still reaches its listener, with the string error.
            assertEquals("error", ApiTest.<String>answer(listener -> ServerApi.General.getChannelInfo(app, sid, "12", listener)));
            String device = Constant.getDeviceUUID(app);
            assertEquals("error", ApiTest.<String>answer(listener -> ServerApi.Auth.login(app, "dana@example.com", "dana1234", device, Constant.DEVICE_TYPE, device, listener)));
            assertEquals("error", ApiTest.<String>answer(listener -> ServerApi.Reminder.deleteReminder(app, false, sid, "12", "1714590000", listener)));
            ConnectionPool pool = ((IsraelTvApplication) app.getApplication()).getHttpClient().connectionPool();
            // When every pooled connection is idle, no refused response was left holding one.
            assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        } finally {
            down.stop();
        }
    }

    @Test
    public void cancelledSignInIsNotSentAgain() throws Exception {
        Activity app = started();
        // A backend with a second host, whose sign-in answers only once let.
        CountDownLatch let = new CountDownLatch(1);
        StandInServer slow = new StandInServer(0);
        // The handler blocks on the latch for up to five seconds and answers only if it is
        // released in time.
        slow.on("/slogin.php", call -> let.await(5, TimeUnit.SECONDS) ? StandInServer.error("0") : null);
        // With the slow server's host in the host list, a call sent again would show up as a
        // second request.
        ServerConstants.baseLink.add(slow.hostPort());
        try {
            System.setProperty("israeltv.server", slow.base());
            String device = Constant.getDeviceUUID(app);
            List<String> answers = new ArrayList<>();
            ServerApi.Auth.login(app, "dana@example.com", "dana1234", device, Constant.DEVICE_TYPE, device, answers::add);
            // Cancelling only after the request has reached the server tests a call that is
            // already in flight.
            assertTrue(Host.until(() -> slow.requests.contains("/slogin.php"), 5000));
            ServerApi.cancelAll(app);
            // The cancelled call still reaches its listener, with error.
            assertTrue(Host.until(() -> !answers.isEmpty(), 5000));
            assertEquals("error", answers.get(0));
            assertEquals(1, Collections.frequency(slow.requests, "/slogin.php"));
        } finally {
            // The host list outlives this test, so the added host is taken out again.
            ServerConstants.baseLink.remove(slow.hostPort());
            // Releasing the latch lets the blocked handler return before the server stops.
            let.countDown();
            slow.stop();
        }
    }

    @Test
    public void paymentCodeIsHandedOutAndStatusIsUnpaid() throws Exception {
        String sid = signIn("noa@example.com");
        Activity app = started();
        PaymentModel payment = new PaymentModel(json(listener -> ServerApi.User.loadPayment(app, sid, listener)));
        // The code handed out has eight characters, both links end with it as their code
        // parameter, and the QR code is the auth link.
        assertEquals(8, payment.getCode().length());
        assertEquals("payment", payment.getType());
        assertTrue(payment.getLoginLink().endsWith("code=" + payment.getCode()));
        assertTrue(payment.getAuthLink().endsWith("code=" + payment.getCode()));
        assertEquals(payment.getAuthLink(), payment.getQrCode());
        // created is in Unix seconds, within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - payment.getCreated()) < 60);

        // Checking with the payment's created time reports the same code, still unpaid.
        JSONObject status = json(listener -> ServerApi.User.checkPayment(app, sid, payment.getCreated(), listener));
        assertEquals("unpaid", status.getString("status"));
        assertEquals(0, status.getInt("paid"));
        assertEquals(payment.getCode(), status.getString("code"));
    }
}
