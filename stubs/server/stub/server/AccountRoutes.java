/*
 * The sign-in paths of the game SDK's server stand-in (see SdkServer), plus the device upload and the player
 * messages pulled after login. A plain stand-in: accounts live in the in-memory "accounts" array of the data
 * (uuid, account, password, phone, sessionId, token, nickname, locked); an SMS code is "sent" by writing it to
 * the server's log, and a phone is accepted with the code last sent to it; an account with its password.
 * Membership answers "not a member". A test's own call can lock an account (lock) or add a message.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    private AccountRoutes() {
    }

    static void install(SdkServer s) {
        if (!s.data.has("accounts")) {
            s.data.add("accounts", new JsonArray());
        }
        if (!s.data.has("messages")) {
            s.data.add("messages", new JsonArray());
        }
        JsonObject sms = new JsonObject();

        s.route("user/v1/sms/send", r -> {
            String phone = plainPhone(r.param("phone"));
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            synchronized (sms) {
                sms.addProperty(phone, code);
            }
            s.log("SMS " + r.param("type") + " to " + phone + ": " + code);
            return new JsonPrimitive(true);
        });
        s.route("user/v1/login/phone", r -> {
            String phone = r.param("phone");
            checkCode(sms, phone, r.param("code"));
            synchronized (s.data) {
                JsonObject account = find(s, "phone", phone);
                boolean newUser = account == null;
                if (newUser) {
                    account = create(s, null, null);
                    account.addProperty("phone", phone);
                }
                return answer(unlocked(account), newUser);
            }
        });
        s.route("user/v1/login/account", r -> {
            synchronized (s.data) {
                JsonObject account = find(s, "account", r.param("account"));
                if (account == null || !r.param("password").equals(text(account, "password"))) {
                    throw new SdkServer.ApiError(400, "账号或密码错误");
                }
                return answer(unlocked(account), false);
            }
        });
        s.route("user/v1/account/register", r -> {
            synchronized (s.data) {
                if (find(s, "account", r.param("account")) != null) {
                    throw new SdkServer.ApiError(400, "账号已存在");
                }
                return answer(create(s, r.param("account"), r.param("password")), true);
            }
        });
        s.route("user/v1/login/token", r -> {
            synchronized (s.data) {
                JsonObject account = find(s, "token", r.param("token"));
                if (account == null) {
                    throw new SdkServer.ApiError(401, "授权已失效");
                }
                return answer(unlocked(account), false);
            }
        });
        s.route("user/v1/login/check", r -> {
            synchronized (s.data) {
                JsonObject account = find(s, "uuid", r.param("uuid"));
                if (account == null || !(text(account, "sessionId").equals(r.param("sessionId"))
                        || text(account, "token").equals(r.param("gameToken")))) {
                    throw new SdkServer.ApiError(401, "登录已失效，请重新登录");
                }
                return answer(unlocked(account), false);
            }
        });
        s.route("user/v1/phone/bind", r -> {
            checkCode(sms, r.param("phone"), r.param("code"));
            synchronized (s.data) {
                JsonObject account = find(s, "uuid", r.headers.get("uuid"));
                if (account == null) {
                    throw new SdkServer.ApiError(401, "未登录");
                }
                if (find(s, "phone", r.param("phone")) != null) {
                    throw new SdkServer.ApiError(400, "该手机号已绑定其他账号");
                }
                account.addProperty("phone", r.param("phone"));
                return answer(account, false);
            }
        });
        s.route("user/v1/account/phone/query", r -> {
            synchronized (s.data) {
                JsonObject account = find(s, "account", r.param("account"));
                if (account == null) {
                    throw new SdkServer.ApiError(400, "账号不存在");
                }
                String phone = text(account, "phone");
                JsonObject out = new JsonObject();
                out.addProperty("bindPhone", !phone.isEmpty());
                out.addProperty("phoneNumber", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                out.addProperty("phoneNumberEncrypt", phone.isEmpty() ? "" : encrypt(phone));
                return out;
            }
        });
        s.route("user/v1/password/code/verify", r -> {
            String phone = plainPhone(r.param("phoneNumberEncrypt"));
            checkCode(sms, phone, r.param("code"));
            synchronized (s.data) {
                JsonObject account = find(s, "phone", phone);
                if (account == null || text(account, "account").isEmpty()) {
                    throw new SdkServer.ApiError(400, "账号不存在");
                }
                String signCode = "sign-" + SEQUENCE.incrementAndGet();
                account.addProperty("signCode", signCode);
                JsonObject out = new JsonObject();
                out.addProperty("signCode", signCode);
                out.addProperty("account", text(account, "account"));
                return out;
            }
        });
        s.route("user/v1/password/reset", r -> {
            synchronized (s.data) {
                JsonObject account = find(s, "account", r.param("account"));
                if (account == null || !text(account, "signCode").equals(r.param("signCode"))) {
                    throw new SdkServer.ApiError(400, "校验已失效，请重新获取验证码");
                }
                account.remove("signCode");
                account.addProperty("password", r.param("password"));
                return answer(account, false);
            }
        });
        s.route("user/v1/account/random", r -> {
            synchronized (s.data) {
                String name;
                do {
                    name = "mg" + (100000 + (int) (Math.random() * 900000));
                } while (find(s, "account", name) != null);
                return new JsonPrimitive(name);
            }
        });
        s.route("user/v1/member/status/query", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement type : SdkServer.array(r.json.get("types"))) {
                JsonObject status = new JsonObject();
                status.addProperty("status", 0);
                status.add("type", type);
                out.add(status);
            }
            return out;
        });
        s.route("user/v1/svip/info", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("total", 0);
            out.addProperty("svip", false);
            out.addProperty("exclusiveCode", "");
            return out;
        });
        s.route("user/v1/device/upload", r -> null);
        s.route("combine/msg/v1/pull", r -> {
            JsonArray list = new JsonArray();
            synchronized (s.data) {
                list.addAll(s.data.getAsJsonArray("messages"));
            }
            JsonObject page = new JsonObject();
            page.addProperty("total", list.size());
            page.add("dataList", list);
            page.addProperty("end", true);
            return page;
        });
        s.route("combine/msg/v1/sync", r -> {
            synchronized (s.data) {
                for (JsonElement id : SdkServer.array(r.json.get("playerMsgIds"))) {
                    for (JsonElement m : s.data.getAsJsonArray("messages")) {
                        if (m.getAsJsonObject().get("playerMsgId").getAsString().equals(id.getAsString())) {
                            m.getAsJsonObject().addProperty("read", 1);
                        }
                    }
                }
            }
            return new JsonPrimitive(true);
        });
        s.route("combine/msg/v1/refresh", r -> null);
    }

    /** Makes every later sign-in of the account with this account name or phone answer 3009 (a test's own call). */
    public static void lock(SdkServer s, String accountOrPhone) {
        synchronized (s.data) {
            JsonObject account = find(s, "account", accountOrPhone);
            (account != null ? account : find(s, "phone", accountOrPhone)).addProperty("locked", true);
        }
    }

    /** Adds an unread player message delivered now (a test's own call). */
    public static void addMessage(SdkServer s, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("playerMsgId", SEQUENCE.incrementAndGet());
        message.addProperty("msgConfigId", 1);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("linkUrl", "");
        message.addProperty("deliveryTime", System.currentTimeMillis());
        message.addProperty("read", 0);
        synchronized (s.data) {
            s.data.getAsJsonArray("messages").add(message);
        }
    }

    private static void checkCode(JsonObject sms, String phone, String code) {
        synchronized (sms) {
            JsonElement sent = sms.get(phone);
            if (sent == null || !sent.getAsString().equals(code)) {
                throw new SdkServer.ApiError(400, "验证码错误");
            }
            sms.remove(phone);
        }
    }

    private static JsonObject create(SdkServer s, String name, String password) {
        int n = SEQUENCE.incrementAndGet();
        JsonObject account = new JsonObject();
        account.addProperty("uuid", "u" + n);
        account.addProperty("account", name == null ? "" : name);
        account.addProperty("password", password == null ? "" : password);
        account.addProperty("phone", "");
        account.addProperty("nickname", name == null ? "玩家" + n : name);
        account.addProperty("sessionId", "s" + n);
        account.addProperty("token", "t" + n);
        s.data.getAsJsonArray("accounts").add(account);
        return account;
    }

    private static JsonObject unlocked(JsonObject account) {
        if (account.has("locked") && account.get("locked").getAsBoolean()) {
            throw new SdkServer.ApiError(3009, "该账号已被锁定");
        }
        return account;
    }

    /** The MetaAccount answer of a sign-in. */
    private static JsonObject answer(JsonObject account, boolean newUser) {
        JsonObject info = new JsonObject();
        info.addProperty("uuid", text(account, "uuid"));
        info.addProperty("nickname", text(account, "nickname"));
        info.addProperty("avatar", "");
        info.addProperty("isGuest", false);
        info.addProperty("bindIdCard", account.has("age"));
        info.addProperty("sessionId", text(account, "sessionId"));
        info.addProperty("age", account.has("age") ? account.get("age").getAsInt() : 0);
        info.addProperty("bindPhone", !text(account, "phone").isEmpty());
        info.addProperty("phoneNumber", text(account, "phone"));
        info.addProperty("account", text(account, "account"));
        info.addProperty("metaNumber", text(account, "uuid").substring(1));
        JsonObject out = new JsonObject();
        out.add("myInfo", info);
        out.addProperty("combineToken", text(account, "token"));
        out.addProperty("gameNewUser", newUser);
        out.addProperty("uuid", text(account, "uuid"));
        return out;
    }

    static JsonObject find(SdkServer s, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            if (value.equals(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The server's own form of a phone number sent back as phoneNumberEncrypt. */
    private static String encrypt(String phone) {
        return "enc:" + Base64.getEncoder().encodeToString(phone.getBytes(StandardCharsets.UTF_8));
    }

    private static String plainPhone(String phone) {
        if (phone != null && phone.startsWith("enc:")) {
            return new String(Base64.getDecoder().decode(phone.substring(4)), StandardCharsets.UTF_8);
        }
        return phone;
    }
}
