package israel14.androidradio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the account part of the app's backend: registration with its capture image,
 * password change, invite codes, contact messages, star ratings of VOD items and recordings, the
 * proxy check and the billing hand-off (payment code and links; no payment is ever taken here).
 * Accounts are those of AuthApi, so a registered account signs in there once activated. The
 * mails the backend sends (activation, invitation, contact messages to support) are kept in a
 * mailbox that /mailbox?to=ADDRESS reads, and /captcha/read?sid=KEY gives what a person reads off
 * the last capture image of that key.
 * <p>
 * Error codes, in "error": 0 done, 99 no session, 11302 wrong old password, 11003 a required
 * field is empty or its repetition differs, 11004 the e-mail already has an account, 11005 wrong
 * capture text, 11006 an invite code that is unknown, not the user's or already used.
 */
class AccountApi {
    /** The mailbox that contact messages go to. */
    static final String SUPPORT = "support";
    /** Digits of the capture image, 3x5 pixels each, a row per string. */
    private static final String[][] DIGITS = {
            {"111", "101", "101", "101", "111"}, {"010", "110", "010", "010", "111"},
            {"111", "001", "111", "100", "111"}, {"111", "001", "111", "001", "111"},
            {"101", "101", "111", "001", "001"}, {"111", "100", "111", "001", "111"},
            {"111", "100", "111", "101", "111"}, {"111", "001", "001", "001", "001"},
            {"111", "101", "111", "101", "111"}, {"111", "101", "111", "001", "111"}};
    private static final int CAPTURE_LENGTH = 5;
    private static final String INVITE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int SCALE = 6;

    private final StandInServer server;
    private final Random random = new Random();
    /** The text of the last capture image served for each key (the sid the app sends). */
    private final Map<String, String> captures = new ConcurrentHashMap<>();
    /** Invite codes by code, in the order made; each names its owner's account id. */
    private final Map<String, JsonObject> invites = new LinkedHashMap<>();
    /** Stars given, by rated item, then by account id. */
    private final Map<String, Map<String, Integer>> stars = new ConcurrentHashMap<>();
    /** The last payment code handed to each account id. */
    private final Map<String, JsonObject> payments = new ConcurrentHashMap<>();
    private final List<JsonObject> mails = new ArrayList<>();

    private AccountApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        AccountApi api = new AccountApi(s);
        s.add(api);
        s.on("/capt.php", api::capture);
        s.on("/register.php", api::register);
        s.on("/resetpassword.php", api::changePassword);
        s.on("/getinvitecode.php", api::newInvite);
        s.on("/sendinvite.php", api::sendInvite);
        s.on("/listinvitecode.php", api::listInvites);
        s.on("/sendemail.php", api::contact);
        s.on("/star.php", call -> api.star(call, "vod:" + call.param("vodid"), "vodid"));
        s.on("/starrecord.php", call -> api.star(call, "record:" + call.param("channel") + "/" + call.param("rdatetime"), "channel", "rdatetime"));
        s.on("/proxycheck.php", api::proxyCheck);
        s.on("/user/auth/code/payment", api::payment);
        s.on("/user/payment/status", api::paymentStatus);
        s.on("/mailbox", api::mailbox);
        s.on("/captcha/read", call -> api.captures.getOrDefault(String.valueOf(call.param("sid")), ""));
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String code(String letters, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }

    private static String id(JsonObject account) {
        return account.get("id").getAsString();
    }

    synchronized void mail(String to, String subject, String text) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("text", text);
        mail.addProperty("time", System.currentTimeMillis() / 1000);
        mails.add(mail);
    }

    /** The mail with the activation code of an account not yet active. */
    void activationMail(JsonObject account) {
        mail(account.get("email").getAsString(), "Activation", "Your activation code: " + account.get("activekey").getAsString());
    }

    /** The mails sent to an address (case-insensitive), oldest first. */
    private synchronized JsonArray mailbox(StandInServer.Call call) {
        JsonArray box = new JsonArray();
        for (JsonObject mail : mails) {
            if (mail.get("to").getAsString().equalsIgnoreCase(String.valueOf(call.param("to")))) box.add(mail);
        }
        return box;
    }

    /** A new capture text for the key, drawn as a PNG: dark digits on a light, speckled ground. */
    private StandInServer.Media capture(StandInServer.Call call) throws IOException {
        String text = code("0123456789", CAPTURE_LENGTH);
        captures.put(String.valueOf(call.param("sid")), text);
        int width = (CAPTURE_LENGTH * 4 + 1) * SCALE;
        int height = 7 * SCALE;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(8) == 0 ? 0xC8C8C8 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < CAPTURE_LENGTH; i++) {
            String[] digit = DIGITS[text.charAt(i) - '0'];
            int left = (1 + 4 * i) * SCALE;
            int top = SCALE + random.nextInt(SCALE / 2);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if (digit[row].charAt(col) != '1') continue;
                    for (int dx = 0; dx < SCALE; dx++) {
                        for (int dy = 0; dy < SCALE; dy++) {
                            image.setRGB(left + col * SCALE + dx, top + row * SCALE + dy, 0x202050);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Media(png.toByteArray(), "image/png");
    }

    /**
     * A new account, not yet active: its activation key goes out by mail. The capture text must be
     * that of the last image served for the request's sid (which it uses up); a referral must be
     * an invite code not yet used, which then names the new account. Only a POST is answered: the
     * passwords come in its form.
     */
    private synchronized JsonObject register(StandInServer.Call call) {
        if (!call.method.equals("POST")) return null;
        String email = call.param("email");
        String password = call.param("password");
        for (String field : new String[]{"name", "email", "password", "phonearea", "phone", "captcha"}) {
            if (empty(call.param(field))) return StandInServer.error("11003");
        }
        if (!email.equalsIgnoreCase(String.valueOf(call.param("reemail"))) || !password.equals(call.param("repassword"))) {
            return StandInServer.error("11003");
        }
        Map<String, JsonObject> accounts = server.part(AuthApi.class).accounts;
        if (accounts.containsKey(email.toLowerCase())) return StandInServer.error("11004");
        String capture = captures.get(String.valueOf(call.param("sid")));
        if (capture == null || !capture.equals(call.param("captcha").trim())) return StandInServer.error("11005");
        JsonObject invite = empty(call.param("referral")) ? null : invites.get(call.param("referral").trim());
        if (!empty(call.param("referral")) && (invite == null || invite.has("registered"))) return StandInServer.error("11006");
        captures.remove(String.valueOf(call.param("sid")));

        long lastId = 0;
        for (JsonObject account : accounts.values()) lastId = Math.max(lastId, account.get("id").getAsLong());
        JsonObject account = new JsonObject();
        account.addProperty("id", String.valueOf(lastId + 1));
        account.addProperty("name", call.param("name"));
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("phonearea", call.param("phonearea"));
        account.addProperty("phone", call.param("phone"));
        account.addProperty("isactive", 0);
        String key;
        do {
            key = code("0123456789", 6);
        } while (keyInUse(accounts, key));
        account.addProperty("activekey", key);
        account.addProperty("status", 0);
        // No package bought yet, so no paid days.
        account.addProperty("expires_days", 0);
        account.addProperty("regtime", LocalDate.now().toString());
        account.addProperty("carousel", "0");
        account.addProperty("cookiekey", call.param("cookiekey"));
        if (invite != null) {
            account.addProperty("referral", invite.get("uniquekey").getAsString());
            invite.addProperty("registered", email);
        }
        accounts.put(email.toLowerCase(), account);
        activationMail(account);

        JsonObject answer = StandInServer.error("0");
        answer.add("id", account.get("id"));
        answer.addProperty("email", email);
        answer.addProperty("isactive", 0);
        return answer;
    }

    private static boolean keyInUse(Map<String, JsonObject> accounts, String key) {
        for (JsonObject account : accounts.values()) {
            if (account.get("activekey").getAsString().equals(key)) return true;
        }
        return false;
    }

    /** Sets the new password of the session's account once the old one is right. */
    private JsonObject changePassword(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        synchronized (account) {
            if (!account.get("password").getAsString().equals(call.param("oldpassword"))) return StandInServer.error("11302");
            if (empty(call.param("newpassword"))) return StandInServer.error("11003");
            account.addProperty("password", call.param("newpassword"));
        }
        return StandInServer.error("0");
    }

    /** A new invite code of the session's user. */
    private synchronized JsonObject newInvite(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        String code;
        do {
            code = code(INVITE_LETTERS, 8);
        } while (invites.containsKey(code));
        JsonObject invite = new JsonObject();
        invite.addProperty("uniquekey", code);
        invite.addProperty("owner", id(account));
        invite.addProperty("created", System.currentTimeMillis() / 1000);
        invites.put(code, invite);
        JsonObject answer = StandInServer.error("0");
        answer.addProperty("uniquekey", code);
        return answer;
    }

    /** Mails one of the user's unused invite codes to a friend (name is the friend's). */
    private synchronized JsonObject sendInvite(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        JsonObject invite = invites.get(String.valueOf(call.param("uniquekey")));
        if (invite == null || !invite.get("owner").getAsString().equals(id(account)) || invite.has("registered")) {
            return StandInServer.error("11006");
        }
        if (empty(call.param("emailto"))) return StandInServer.error("11003");
        invite.addProperty("name", call.param("name"));
        invite.addProperty("emailto", call.param("emailto"));
        invite.addProperty("sent", System.currentTimeMillis() / 1000);
        mail(call.param("emailto"), "Invitation", (empty(call.param("name")) ? "" : call.param("name") + ", ")
                + account.get("name").getAsString() + " invites you. Your invite code: " + invite.get("uniquekey").getAsString());
        JsonObject answer = StandInServer.error("0");
        answer.add("uniquekey", invite.get("uniquekey"));
        answer.add("emailto", invite.get("emailto"));
        return answer;
    }

    /** The user's invite codes, oldest first, each with whom it was sent to and who registered with it. */
    private synchronized JsonObject listInvites(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        JsonArray results = new JsonArray();
        for (JsonObject invite : invites.values()) {
            if (!invite.get("owner").getAsString().equals(id(account))) continue;
            JsonObject row = invite.deepCopy();
            row.remove("owner");
            results.add(row);
        }
        JsonObject answer = StandInServer.error("0");
        answer.add("results", results);
        return answer;
    }

    /** A contact message to support, from the session's account or else the name and e-mail given. */
    private JsonObject contact(StandInServer.Call call) {
        JsonObject account = server.user(call);
        String email = account != null ? account.get("email").getAsString() : call.param("email");
        String name = !empty(call.param("name")) ? call.param("name") : account != null ? account.get("name").getAsString() : "";
        if (empty(email) || empty(call.param("message"))) return StandInServer.error("11003");
        mail(SUPPORT, empty(call.param("subject")) ? "Contact" : call.param("subject"),
                "From " + name + " <" + email + ">: " + call.param("message"));
        JsonObject answer = StandInServer.error("0");
        answer.addProperty("email", email);
        return answer;
    }

    /**
     * The user's stars (tostar, 1 to 5) for one item, replacing any they gave before; answers with
     * the item's average and number of votes. The item's fields are echoed back.
     */
    private JsonObject star(StandInServer.Call call, String item, String... fields) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        int given;
        try {
            given = Integer.parseInt(String.valueOf(call.param("tostar")).trim());
        } catch (NumberFormatException e) {
            return StandInServer.error("11003");
        }
        for (String field : fields) {
            if (empty(call.param(field))) return StandInServer.error("11003");
        }
        if (given < 1 || given > 5) return StandInServer.error("11003");
        Map<String, Integer> votes = stars.computeIfAbsent(item, key -> new ConcurrentHashMap<>());
        votes.put(id(account), given);
        JsonObject answer = StandInServer.error("0");
        for (String field : fields) answer.addProperty(field, call.param(field));
        answer.addProperty("stars", given);
        answer.addProperty("votes", votes.size());
        answer.addProperty("average", String.format(java.util.Locale.ROOT, "%.1f",
                votes.values().stream().mapToInt(Integer::intValue).average().orElse(0)));
        return answer;
    }

    /**
     * Whether the request came through a proxy, as the forwarding headers a proxy adds tell: error
     * 58403 then (the code sign-in uses for a VPN or proxy), else 0; with the address seen.
     */
    private JsonObject proxyCheck(StandInServer.Call call) {
        String forwarded = null;
        for (String header : new String[]{"Via", "X-Forwarded-For", "Forwarded"}) {
            if (call.header(header) != null) forwarded = call.header(header);
        }
        JsonObject answer = StandInServer.error(forwarded == null ? "0" : "58403");
        answer.addProperty("ip", call.exchange.getRemoteAddress().getAddress().getHostAddress());
        answer.addProperty("proxy", forwarded == null ? 0 : 1);
        return answer;
    }

    /**
     * A new payment code for the session's account, replacing its last one, with the links a phone
     * opens to sign in and pay for it (qrCode is the text of the QR code to show).
     */
    private JsonObject payment(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        String code = code("0123456789", 8);
        JsonObject payment = new JsonObject();
        payment.addProperty("code", code);
        payment.addProperty("type", "payment");
        payment.addProperty("loginLink", server.base() + "pay/login?code=" + code);
        payment.addProperty("authLink", server.base() + "pay/auth?code=" + code);
        payment.addProperty("qrCode", server.base() + "pay/auth?code=" + code);
        payment.addProperty("created", System.currentTimeMillis() / 1000);
        payments.put(id(account), payment);
        return payment;
    }

    /** Payments of the session's account since fromTime: this stand-in takes none, so always unpaid. */
    private JsonObject paymentStatus(StandInServer.Call call) {
        JsonObject account = server.user(call);
        if (account == null) return StandInServer.error("99");
        JsonObject payment = payments.get(id(account));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", payment == null ? "" : payment.get("code").getAsString());
        answer.addProperty("fromTime", call.param("fromTime"));
        answer.addProperty("paid", 0);
        answer.addProperty("status", "unpaid");
        return answer;
    }
}
