/*
 * The SVIP paths of the server stand-in (see SdkServer): the player's SVIP info and the SVIP welfare list. Like
 * all membership here, an account is no SVIP member unless a test's own call makes it one (makeSvip); these
 * paths replace the answers of AccountRoutes (svip info) and MenuRoutes (welfare list, SVIP channel). A test's own
 * call can also make the SVIP info of one account be refused (refuseSvipInfo).
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class VipRoutes {
    /** The SVIP welfare: one gift bag for members. */
    static final String SVIP_WELFARE = "[{\"groupText\":\"金钻专属\",\"activityList\":["
            + "{\"activityId\":\"sv1\",\"actType\":\"cdkey\",\"name\":\"金钻礼包\",\"activityStatus\":3,\"actDesc\":\"钻石x50\","
            + "\"awardList\":[{\"leftLimit\":10,\"totalLimit\":100,\"brieflyDescOne\":\"钻石x50\"}]}]}]";

    private VipRoutes() {
    }

    static void install(SdkServer s) {
        if (!s.data.has("svips")) {
            s.data.add("svips", new JsonObject());
        }
        s.route("user/v1/svip/info", r -> {
            JsonObject out = new JsonObject();
            JsonObject member = svip(s, r.headers.get("uuid"));
            if (member != null && member.has("refused")) {
                throw new SdkServer.ApiError(member.get("code").getAsInt(), member.get("refused").getAsString());
            }
            out.addProperty("total", member == null ? 0 : member.get("total").getAsInt());
            out.addProperty("svip", member != null);
            out.addProperty("exclusiveCode", member == null ? "" : member.get("exclusiveCode").getAsString());
            return out;
        });
        s.route("activity/v1/game/welfare/list", r -> JsonParser.parseString(
                "SVIP".equals(r.param("channel")) ? SVIP_WELFARE : MenuRoutes.WELFARE));
    }

    /**
     * Makes the account with this uuid, or the one that logs in with this phone, an SVIP member having recharged
     * {@code total} (cents) and holding this exclusive code, as recharges would (a test's own call).
     */
    public static void makeSvip(SdkServer s, String uuidOrPhone, int total, String exclusiveCode) {
        JsonObject member = new JsonObject();
        member.addProperty("total", total);
        member.addProperty("exclusiveCode", exclusiveCode);
        synchronized (s.data) {
            s.data.getAsJsonObject("svips").add(uuidOrPhone, member);
        }
    }

    /** Makes every later SVIP info call of this account (uuid or phone) answer this code and message. */
    public static void refuseSvipInfo(SdkServer s, String uuidOrPhone, int code, String message) {
        JsonObject refusal = new JsonObject();
        refusal.addProperty("code", code);
        refusal.addProperty("refused", message);
        synchronized (s.data) {
            s.data.getAsJsonObject("svips").add(uuidOrPhone, refusal);
        }
    }

    private static JsonObject svip(SdkServer s, String uuid) {
        synchronized (s.data) {
            JsonObject svips = s.data.getAsJsonObject("svips");
            JsonObject account = AccountRoutes.find(s, "uuid", uuid);
            JsonElement phone = account == null ? null : account.get("phone");
            if (uuid != null && svips.has(uuid)) {
                return svips.getAsJsonObject(uuid);
            }
            return phone != null && svips.has(phone.getAsString()) ? svips.getAsJsonObject(phone.getAsString()) : null;
        }
    }
}
