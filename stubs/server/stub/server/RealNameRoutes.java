/*
 * The real-name paths of the game SDK's server stand-in (see SdkServer): the compliance switch asked for at login,
 * the real-name record of each account (kept on the account in the in-memory "accounts" array as realName, cardNo
 * and age), the child's play time left, and the re-check before a recharge. A plain stand-in: an ID number counts
 * when it is a valid mainland resident ID (18 characters with its check digit, or the old 15 digits) with a birth
 * date in the past; the age is taken from that date. By default real names are not asked for at login; a test's
 * own call turns that on (require) or sets the child's play time left (childTimeLeft).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

public final class RealNameRoutes {
    /** A minor's play time per day (ms) until a test's own call sets another. */
    private static final long CHILD_TIME = 60 * 60 * 1000L;
    private static final String CHILD_LIMIT_MESSAGE = "您今日的游戏时长已用完，请注意休息";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    private RealNameRoutes() {
    }

    static void install(SdkServer s) {
        if (!s.data.has("realName")) {
            JsonObject config = new JsonObject();
            config.addProperty("required", false);
            config.addProperty("childTimeLeft", CHILD_TIME);
            s.data.add("realName", config);
        }

        // the compliance switch: a hit sends the login through the real-name checks
        for (String path : new String[]{"control/v2/common/match", "combine/control/v2/common/match"}) {
            s.route(path, r -> {
                JsonArray results = new JsonArray();
                for (int i = 0; i < Math.max(1, SdkServer.array(r.json.get("keys")).size()); i++) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("isHit", config(s).get("required").getAsBoolean() ? 1 : 0);
                    results.add(hit);
                }
                JsonObject out = new JsonObject();
                out.add("results", results);
                return out;
            });
        }
        s.route("combine/realname/v1/game/time/surplus/query", r -> {
            synchronized (s.data) {
                JsonObject account = account(s, r);
                JsonObject out = new JsonObject();
                long left = config(s).get("childTimeLeft").getAsLong();
                String type = !account.has("age") ? "no_realname"
                        : account.get("age").getAsInt() >= 18 ? "adult_playing" : left > 0 ? "child_playing" : "child_limit";
                out.addProperty("type", type);
                out.addProperty("popup", type.startsWith("child") ? "child_limit_popup" : type.equals("no_realname") ? type : "no_popup");
                out.addProperty("message", type.equals("child_limit") ? CHILD_LIMIT_MESSAGE : "");
                out.addProperty("surplusGameTime", type.equals("child_playing") ? left : 0);
                return out;
            }
        });
        s.route("combine/realname/v1/auth/detail", r -> {
            synchronized (s.data) {
                JsonObject account = account(s, r);
                JsonObject out = new JsonObject();
                out.addProperty("uuid", account.get("uuid").getAsString());
                boolean verified = account.has("age");
                out.addProperty("realName", verified ? mask(account.get("realName").getAsString(), 1, 0) : "");
                out.addProperty("cardNo", verified ? mask(account.get("cardNo").getAsString(), 4, 4) : "");
                out.addProperty("age", verified ? account.get("age").getAsInt() : 0);
                out.addProperty("verifyStatus", verified ? 1 : 0);
                return out;
            }
        });
        s.route("combine/realname/v1/auth/save", r -> {
            synchronized (s.data) {
                JsonObject account = account(s, r);
                String name = r.param("realNameEncrypt");
                String cardNo = r.param("cardNoEncrypt");
                int age = check(name, cardNo);
                account.addProperty("realName", name);
                account.addProperty("cardNo", cardNo.toUpperCase());
                account.addProperty("age", age);
                s.log("real name of " + account.get("uuid").getAsString() + " saved, age " + age);
                return new JsonPrimitive(String.valueOf(age));
            }
        });
        // the re-check before a recharge: the name and ID number must be those the account was verified with
        s.route("order/v1/realname/check", r -> {
            synchronized (s.data) {
                JsonObject account = account(s, r);
                check(r.param("realName"), r.param("cardNo"));
                if (account.has("age") && !(account.get("realName").getAsString().equals(r.param("realName"))
                        && account.get("cardNo").getAsString().equalsIgnoreCase(r.param("cardNo")))) {
                    throw new SdkServer.ApiError(400, "实名信息与账号认证信息不一致");
                }
                return new JsonPrimitive(true);
            }
        });
    }

    /** Makes the login ask for real names (true) or not (a test's own call). */
    public static void require(SdkServer s, boolean required) {
        synchronized (s.data) {
            config(s).addProperty("required", required);
        }
    }

    /** Sets the play time (ms) a minor has left today; 0 or less: the limit is reached (a test's own call). */
    public static void childTimeLeft(SdkServer s, long millis) {
        synchronized (s.data) {
            config(s).addProperty("childTimeLeft", millis);
        }
    }

    private static JsonObject config(SdkServer s) {
        return s.data.getAsJsonObject("realName");
    }

    private static JsonObject account(SdkServer s, SdkServer.Request r) {
        JsonObject account = AccountRoutes.find(s, "uuid", r.headers.get("uuid"));
        if (account == null) {
            throw new SdkServer.ApiError(401, "未登录");
        }
        return account;
    }

    /** The age of a valid name and ID number; a refusal otherwise. */
    private static int check(String name, String cardNo) {
        if (name == null || name.trim().length() < 2) {
            throw new SdkServer.ApiError(400, "姓名不正确");
        }
        LocalDate birth = cardNo == null ? null : birthDate(cardNo.toUpperCase());
        if (birth == null || !birth.isBefore(LocalDate.now())) {
            throw new SdkServer.ApiError(400, "身份证号码不正确，请重新输入");
        }
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private static LocalDate birthDate(String no) {
        String date;
        if (no.matches("\\d{17}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (no.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_DIGITS.charAt(sum % 11) != no.charAt(17)) {
                return null;
            }
            date = no.substring(6, 14);
        } else if (no.matches("\\d{15}")) {
            date = "19" + no.substring(6, 12);
        } else {
            return null;
        }
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String mask(String text, int head, int tail) {
        StringBuilder out = new StringBuilder(text.substring(0, Math.min(head, text.length())));
        for (int i = head; i < text.length() - tail; i++) {
            out.append('*');
        }
        return out.append(text.substring(Math.max(head, text.length() - tail))).toString();
    }
}
