/*
 * The game menu's paths of the server stand-in (see SdkServer): recommended games, feedback, the game's welfare
 * list with joining, and the captcha that some welfare asks for. Messages are AccountRoutes' (combine/msg/v1/*).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class MenuRoutes {
    /** The captcha's picture: a plain 64x64 square, as a base64 PNG. */
    static final String PICTURE = Base64.getEncoder().encodeToString(square(64, 0x2F7DE1));
    /** How far (in degrees) a turned picture may be from the captcha's answer. */
    static final int TOLERANCE = 10;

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
        Map<String, Integer> answers = new ConcurrentHashMap<>(); // captcha token -> its angle, until answered
        AtomicInteger created = new AtomicInteger();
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
        // the menu entries' icons: a plain square each, its colour taken from its name
        s.rawRoute("pages/icon-", exchange -> SdkServer.serveBytes(exchange,
                square(48, exchange.getRequestURI().getPath().hashCode() & 0x7F7F7F), "image/png"));
        s.route("combine/feedback/v1/game/submit", r -> new JsonPrimitive(true));
        s.route("activity/v1/game/welfare/list", r -> "SVIP".equals(r.param("channel")) ? new JsonArray() : JsonParser.parseString(WELFARE));
        s.route("activity/v1/game/verify/judge", r -> new JsonPrimitive(CAPTCHA_ACTIVITY.equals(r.param("activityId"))));
        s.route("activity/template/verify/v1/create", r -> {
            String token = "cap" + created.incrementAndGet();
            captchas.put(token, "");
            int angle = (int) (Math.random() * 360);
            answers.put(token, angle);
            s.log("captcha " + token + " answer: " + angle);
            JsonObject param = new JsonObject();
            param.addProperty("revolveImage", PICTURE);
            JsonObject captcha = new JsonObject();
            captcha.addProperty("type", "revolve");
            captcha.addProperty("image", PICTURE);
            captcha.addProperty("token", token);
            captcha.addProperty("random", "0123456789abcdef");
            captcha.add("param", param);
            return captcha;
        });
        s.route("activity/template/verify/v1/verify", r -> {
            String token = r.param("token");
            Integer angle = token == null ? null : answers.remove(token);
            if (angle == null || !r.json.has("revolve") || !near(r.json.getAsJsonObject("revolve").get("theta").getAsString(), angle)) {
                captchas.remove(token == null ? "" : token);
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

    /** Whether the angle sent is within the tolerance of the answer, around the circle. */
    private static boolean near(String theta, int angle) {
        try {
            int off = Math.abs(Integer.parseInt(theta.trim()) - angle) % 360;
            return Math.min(off, 360 - off) <= TOLERANCE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A plain square of one colour, as PNG bytes. */
    private static byte[] square(int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The joins the server answered, by activity id (a test's own look). */
    public static long joins(SdkServer s, String activityId) {
        return s.received().stream().filter(r -> r.path.equals("activity/v1/common/join") && activityId.equals(r.param("activityId"))).count();
    }
}
