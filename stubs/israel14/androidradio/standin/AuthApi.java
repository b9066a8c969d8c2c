package israel14.androidradio.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the sign-in part of the app's backend: QR codes for the TV, the phone's approval
 * of a code, password sign-in and sign-out, forgotten password and account activation. It works
 * on its own copy of the accounts in users.json, so activations are state of this server.
 */
class AuthApi {
    /** How long a QR code can be used. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    /** A QR code shown on one device; account is set once a phone has approved it. */
    private static class QrCode {
        final String code;
        final String device;
        final String dName;
        final String os;
        final long created = System.currentTimeMillis();
        JsonObject account;

        QrCode(String code, String device, String dName, String os) {
            this.code = code;
            this.device = device;
            this.dName = dName;
            this.os = os;
        }
    }

    private final StandInServer server;
    /** The accounts by lower-case e-mail, shared with the areas that make or change accounts. */
    final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, QrCode> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private AuthApi(StandInServer server) {
        this.server = server;
        for (JsonElement user : server.data("users").getAsJsonArray()) {
            JsonObject account = user.getAsJsonObject().deepCopy();
            accounts.put(account.get("email").getAsString().toLowerCase(), account);
        }
    }

    static void register(StandInServer s) {
        AuthApi api = new AuthApi(s);
        s.add(api);
        s.on("/user/auth/code/login", api::newCode);
        s.on("/user/auth/code/check/status", api::codeStatus);
        s.on("/qr/approve", api::approve);
        s.on("/slogin.php", api::slogin);
        s.on("/forgetpassword.php", call -> api.mailTo(call, false));
        s.on("/reactivemail.php", call -> api.mailTo(call, true));
        s.on("/active.php", api::activate);
    }

    private JsonObject account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** A new code for the calling device, which replaces the one it had before. */
    private synchronized JsonObject newCode(StandInServer.Call call) {
        String device = String.valueOf(call.header("X-Fingerprint"));
        codes.values().removeIf(old -> old.device.equals(device));
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (codes.containsKey(code));
        QrCode qr = new QrCode(code, device, call.param("dName"), call.param("os"));
        codes.put(code, qr);
        return describe(qr);
    }

    private static JsonObject describe(QrCode qr) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", qr.code);
        answer.addProperty("dName", qr.dName);
        answer.addProperty("os", qr.os);
        answer.addProperty("type", "login");
        return answer;
    }

    /** A code still in use, or null when unknown or expired (an expired code is dropped). */
    private synchronized QrCode live(String code) {
        QrCode qr = code == null ? null : codes.get(code);
        if (qr != null && System.currentTimeMillis() - qr.created > CODE_LIFETIME_MS) {
            codes.remove(code);
            return null;
        }
        return qr;
    }

    /**
     * Pending until a phone approves the code; then, once, a new session with the account. An
     * unknown or expired code gets errorcode 99, which the app's QR screen takes as "get a new code".
     */
    private synchronized JsonObject codeStatus(StandInServer.Call call) {
        QrCode qr = live(call.param("code"));
        if (qr == null) return StandInServer.sessionEnded();
        JsonObject answer = describe(qr);
        if (qr.account != null) {
            codes.remove(qr.code);
            JsonObject session = session(qr.account);
            for (String key : session.keySet()) answer.add(key, session.get(key));
        }
        return answer;
    }

    /**
     * The phone's part of a QR sign-in: the signed-in user approves the code shown on the TV; an
     * account whose subscription has run out gets 999 and the code stays unused.
     */
    private synchronized JsonObject approve(StandInServer.Call call) {
        QrCode qr = live(call.param("code"));
        if (qr == null) return StandInServer.error("99");
        JsonObject account = account(call.param("email"));
        if (account == null) return StandInServer.error("11009");
        if (!account.get("password").getAsString().equals(call.param("password"))) return StandInServer.error("11302");
        if (StandInServer.expired(account)) return StandInServer.error("999");
        qr.account = account;
        JsonObject answer = StandInServer.error("0");
        answer.addProperty("code", qr.code);
        answer.addProperty("dName", qr.dName);
        return answer;
    }

    /** Opens a session and gives it with the account's fields, as a sign-in answers. */
    private JsonObject session(JsonObject account) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "phone", "regtime", "carousel", "isactive", "activekey", "status"}) {
            answer.add(key, account.get(key));
        }
        long expires = System.currentTimeMillis() / 1000 + account.get("expires_days").getAsLong() * 86400;
        answer.addProperty("expires", String.valueOf(expires));
        answer.add("package", account.get("package"));
        answer.addProperty("sid", server.signIn(account));
        return answer;
    }

    /**
     * Sign-in by e-mail and password (11009 unknown account, 11302 wrong password; an account not
     * yet active gets isactive 0 and no session, one whose subscription has run out 999 and no
     * session), or with act (e.g. "logout") sign-out of the sid.
     */
    private JsonObject slogin(StandInServer.Call call) {
        if (call.param("act") != null) {
            boolean closed = call.param("sid") != null && server.sessions.remove(call.param("sid")) != null;
            return StandInServer.error(closed ? "0" : "99");
        }
        JsonObject account = account(call.param("user"));
        if (account == null) return StandInServer.error("11009");
        if (!account.get("password").getAsString().equals(call.param("pass"))) return StandInServer.error("11302");
        if (account.get("isactive").getAsInt() == 0) {
            JsonObject answer = new JsonObject();
            answer.add("id", account.get("id"));
            answer.add("email", account.get("email"));
            answer.addProperty("isactive", 0);
            return answer;
        }
        if (StandInServer.expired(account)) return StandInServer.error("999");
        return session(account);
    }

    /**
     * Sends the account a mail, kept in the mailbox: its password, or again the activation mail
     * (only to an account not yet active). 11009 when there is no such account to mail.
     */
    private JsonObject mailTo(StandInServer.Call call, boolean activation) {
        JsonObject account = account(call.param("email"));
        if (account == null || (activation && account.get("isactive").getAsInt() != 0)) return StandInServer.error("11009");
        AccountApi mails = server.part(AccountApi.class);
        if (activation) mails.activationMail(account);
        else mails.mail(account.get("email").getAsString(), "Password reset", "Your password: " + account.get("password").getAsString());
        JsonObject answer = StandInServer.error("0");
        answer.add("email", account.get("email"));
        return answer;
    }

    /** Activates the account waiting for this activation key; 11009 when none does. */
    private synchronized JsonObject activate(StandInServer.Call call) {
        String key = call.param("id");
        for (JsonObject account : accounts.values()) {
            if (account.get("isactive").getAsInt() == 0 && account.get("activekey").getAsString().equals(key)) {
                account.addProperty("isactive", 1);
                account.addProperty("activekey", "");
                JsonObject answer = StandInServer.error("0");
                answer.add("email", account.get("email"));
                return answer;
            }
        }
        return StandInServer.error("11009");
    }
}
