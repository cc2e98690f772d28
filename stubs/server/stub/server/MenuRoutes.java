/*
 * The game menu's paths of the server stand-in (see SdkServer): recommended games, feedback, the game's welfare
 * list with joining, and the captcha that some welfare asks for. Messages are AccountRoutes' (combine/msg/v1/*).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MenuRoutes {
    /** A 1x1 PNG: the captcha's pictures. */
    static final String PIXEL = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    /**
     * The welfare of the game: a cdkey gift bag anyone may claim, one that asks for a captcha first, one whose
     * last codes went before the list was refreshed (joining it is refused), and an event page.
     */
    static final String WELFARE = "[{\"groupText\":\"礼包\",\"activityList\":["
            + "{\"activityId\":\"w1\",\"actType\":\"cdkey\",\"name\":\"新手礼包\",\"activityStatus\":3,\"actDesc\":\"金币x100\","
            + "\"awardList\":[{\"leftLimit\":10,\"totalLimit\":100,\"brieflyDescOne\":\"金币x100\"}]},"
            + "{\"activityId\":\"w2\",\"actType\":\"cdkey\",\"name\":\"豪华礼包\",\"activityStatus\":3,\"actDesc\":\"钻石x10\","
            + "\"awardList\":[{\"leftLimit\":5,\"totalLimit\":50,\"brieflyDescOne\":\"钻石x10\"}]},"
            + "{\"activityId\":\"w4\",\"actType\":\"cdkey\",\"name\":\"限量礼包\",\"activityStatus\":3,\"actDesc\":\"皮肤x1\","
            + "\"awardList\":[{\"leftLimit\":1,\"totalLimit\":10,\"brieflyDescOne\":\"皮肤x1\"}]}]},"
            + "{\"groupText\":\"活动\",\"activityList\":["
            + "{\"activityId\":\"w3\",\"actType\":\"link\",\"name\":\"开服活动\",\"activityStatus\":3,\"actDesc\":\"限时\","
            + "\"jumpUrl\":\"{base}pages/event.html\"}]}]";

    /** Welfare that asks for a captcha before joining. */
    static final String CAPTCHA_ACTIVITY = "w2";
    /** Welfare whose codes are gone. */
    static final String GONE_ACTIVITY = "w4";

    private MenuRoutes() {
    }

    static void install(SdkServer s) {
        Map<String, String> captchas = new ConcurrentHashMap<>(); // captcha token -> verify token once solved
        s.route("combine/game_rec/v1/game/list", r -> {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject game = new JsonObject();
                game.addProperty("id", 500 + i);
                game.addProperty("displayName", "推荐游戏" + i);
                game.addProperty("packageName", "com.example.game" + i);
                game.addProperty("iconUrl", "{base}pages/game" + i + ".png");
                game.addProperty("imageUrl", "{base}pages/game" + i + "-big.png");
                game.addProperty("rating", 8.5);
                game.addProperty("offset", i);
                list.add(game);
            }
            JsonObject page = new JsonObject();
            page.add("dataList", list);
            page.addProperty("end", true);
            return page;
        });
        s.route("combine/feedback/v1/game/submit", r -> new JsonPrimitive(true));
        s.route("activity/v1/game/welfare/list", r -> "SVIP".equals(r.param("channel")) ? new JsonArray() : JsonParser.parseString(WELFARE));
        s.route("activity/v1/game/verify/judge", r -> new JsonPrimitive(CAPTCHA_ACTIVITY.equals(r.param("activityId"))));
        s.route("activity/template/verify/v1/create", r -> {
            String token = "cap" + (captchas.size() + 1);
            captchas.put(token, "");
            JsonObject param = new JsonObject();
            param.addProperty("revolveImage", PIXEL);
            JsonObject captcha = new JsonObject();
            captcha.addProperty("type", "revolve");
            captcha.addProperty("image", PIXEL);
            captcha.addProperty("token", token);
            captcha.addProperty("random", "0123456789abcdef");
            captcha.add("param", param);
            return captcha;
        });
        s.route("activity/template/verify/v1/verify", r -> {
            String token = r.param("token");
            if (token == null || !captchas.containsKey(token) || !r.json.has("revolve") && r.param("points") == null) {
                throw new SdkServer.ApiError(400, "验证失败");
            }
            captchas.put(token, "v-" + token);
            return new JsonPrimitive("v-" + token);
        });
        s.route("activity/v1/common/join", r -> {
            String id = r.param("activityId");
            if (CAPTCHA_ACTIVITY.equals(id) && !captchas.containsValue(String.valueOf(r.param("verifyToken")))) {
                throw new SdkServer.ApiError(400, "请先完成验证");
            }
            if (GONE_ACTIVITY.equals(id)) {
                throw new SdkServer.ApiError(1010, "已领完");
            }
            JsonObject joined = new JsonObject();
            joined.addProperty("goodsValue", "CDK-" + id + "-" + s.received().size());
            joined.addProperty("effEndTime", 0);
            return joined;
        });
    }

    /** The joins the server answered, by activity id (a test's own look). */
    public static long joins(SdkServer s, String activityId) {
        return s.received().stream().filter(r -> r.path.equals("activity/v1/common/join") && activityId.equals(r.param("activityId"))).count();
    }
}
