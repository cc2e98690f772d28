/*
 * The tool paths of the game SDK's server stand-in (see SdkServer): the game's update packages (plain GET and
 * Range requests, served raw under "tool/package/"), and the AI cut-out tool. The cut-out AI is a plain stand-in:
 * a created task completes at its first poll with the uploaded image (its originUrl) as the cut-out, unless a
 * test's own call (failTasks) makes the tasks fail. Tasks and saved assets live in the in-memory "cutout" object
 * of the data.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ToolRoutes {
    private static final String PACKAGES = "tool/package/";
    private static final String CUTOUT = "combine/tool/v1/cutout/";
    private static final Map<SdkServer, Map<String, byte[]>> STORED = new ConcurrentHashMap<>();

    private ToolRoutes() {
    }

    static void install(SdkServer s) {
        Map<String, byte[]> packages = new ConcurrentHashMap<>();
        STORED.put(s, packages);
        s.rawRoute(PACKAGES, exchange -> SdkServer.serveBytes(exchange,
                packages.get(exchange.getRequestURI().getPath().substring(PACKAGES.length() + 1)), "application/vnd.android.package-archive"));

        JsonObject cutout = new JsonObject();
        cutout.add("tasks", new JsonObject());
        cutout.add("assets", new JsonArray());
        cutout.addProperty("nextId", 1);
        cutout.addProperty("failTasks", false);
        s.data.add("cutout", cutout);

        s.route(CUTOUT + "ai/task/create", r -> {
            synchronized (s.data) {
                JsonObject task = new JsonObject();
                task.addProperty("taskId", "t" + nextId(cutout));
                task.addProperty("status", 0);
                task.addProperty("originUrl", r.param("originUrl"));
                cutout.getAsJsonObject("tasks").add(task.get("taskId").getAsString(), task);
                return task.deepCopy();
            }
        });
        s.route(CUTOUT + "ai/task/get", r -> {
            synchronized (s.data) {
                JsonObject task = task(cutout, r.param("taskId"));
                if (task.get("status").getAsInt() < 100) {
                    if (cutout.get("failTasks").getAsBoolean()) {
                        task.addProperty("status", 101);
                        task.addProperty("errorMsg", "no figure in the picture");
                    } else {
                        task.addProperty("status", 100);
                        task.add("cutoutUrl", task.get("originUrl"));
                    }
                }
                return task.deepCopy();
            }
        });
        s.route(CUTOUT + "ai/task/delete", r -> {
            synchronized (s.data) {
                task(cutout, r.param("taskId"));
                cutout.getAsJsonObject("tasks").remove(r.param("taskId"));
                return new JsonPrimitive("");
            }
        });
        s.route(CUTOUT + "ai/save", r -> {
            synchronized (s.data) {
                JsonObject task = task(cutout, r.param("taskId"));
                if (task.get("status").getAsInt() != 100) {
                    throw new SdkServer.ApiError(400, "task not done");
                }
                int id = nextId(cutout);
                JsonObject asset = new JsonObject();
                asset.addProperty("assetId", id);
                asset.add("cutoutUrl", task.get("cutoutUrl"));
                asset.addProperty("bgCode", r.param("bgCode"));
                asset.add("shareImageUrl", task.get("cutoutUrl"));
                asset.addProperty("shareUrl", "{base}pages/cutout.html?assetId=" + id);
                asset.addProperty("uniqueCode", String.format("NO.%06d", id));
                cutout.getAsJsonArray("assets").add(asset);
                return shared(asset, r.param("requiredSharingImage"));
            }
        });
        s.route(CUTOUT + "asset/list", r -> {
            synchronized (s.data) {
                JsonArray assets = cutout.getAsJsonArray("assets");
                int size = Integer.parseInt(r.param("pageSize"));
                int from = (Integer.parseInt(r.param("pageNum")) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = Math.max(0, from); i < Math.min(assets.size(), from + size); i++) {
                    page.add(shared(assets.get(i).getAsJsonObject(), "false"));
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", assets.size());
                out.add("dataList", page);
                return out;
            }
        });
        s.route(CUTOUT + "asset/info", r -> {
            synchronized (s.data) {
                return shared(asset(cutout, r.param("assetId")), r.param("requiredSharingImage"));
            }
        });
        s.route(CUTOUT + "asset/delete", r -> {
            synchronized (s.data) {
                cutout.getAsJsonArray("assets").remove(asset(cutout, r.param("assetId")));
                return new JsonPrimitive("");
            }
        });
    }

    /**
     * Puts an update package (a small zip, as an APK is) under the given name; answers its URL.
     */
    public static String addPackage(SdkServer s, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[2048]);
            zip.closeEntry();
        }
        STORED.get(s).put(name, bytes.toByteArray());
        return s.baseUrl() + PACKAGES + name;
    }

    /** The bytes of a package put with addPackage. */
    public static byte[] packageBytes(SdkServer s, String name) {
        return STORED.get(s).get(name);
    }

    /** Makes every cut-out task polled from now on fail (status 101), or complete again (a test's own call). */
    public static void failTasks(SdkServer s, boolean fail) {
        synchronized (s.data) {
            s.data.getAsJsonObject("cutout").addProperty("failTasks", fail);
        }
    }

    /** The saved cut-out assets, oldest first. */
    public static JsonArray assets(SdkServer s) {
        synchronized (s.data) {
            return s.data.getAsJsonObject("cutout").getAsJsonArray("assets").deepCopy();
        }
    }

    /** The cut-out tasks by task id. */
    public static JsonObject tasks(SdkServer s) {
        synchronized (s.data) {
            return s.data.getAsJsonObject("cutout").getAsJsonObject("tasks").deepCopy();
        }
    }

    private static int nextId(JsonObject cutout) {
        int id = cutout.get("nextId").getAsInt();
        cutout.addProperty("nextId", id + 1);
        return id;
    }

    private static JsonObject task(JsonObject cutout, String taskId) {
        JsonElement task = taskId == null ? null : cutout.getAsJsonObject("tasks").get(taskId);
        if (task == null) {
            throw new SdkServer.ApiError(404, "no such task");
        }
        return task.getAsJsonObject();
    }

    private static JsonObject asset(JsonObject cutout, String assetId) {
        for (JsonElement asset : cutout.getAsJsonArray("assets")) {
            if (asset.getAsJsonObject().get("assetId").getAsString().equals(assetId)) {
                return asset.getAsJsonObject();
            }
        }
        throw new SdkServer.ApiError(404, "no such asset");
    }

    /** The asset as answered: the sharing image only when it was asked for. */
    private static JsonObject shared(JsonObject asset, String requiredSharingImage) {
        JsonObject out = asset.deepCopy();
        if (!"true".equals(requiredSharingImage)) {
            out.addProperty("shareImageUrl", "");
        }
        return out;
    }
}
