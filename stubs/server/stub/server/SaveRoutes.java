/*
 * The cloud-save paths of the game SDK's server stand-in (see SdkServer): the upload check, the storage token,
 * the storage itself (files/<id>: a PUT stores the bytes, a GET serves them, with Range), registering a stored
 * save, its list by pages, its info, rename and delete. Saves live in the in-memory "saves" array of the data
 * (id, uuid, gameId, fileName, fileUrl, md5, fileSize, imgUrl, expand, brand, createTime), the stored files in
 * memory beside it. Membership (the VIP that cloud saves need) answers "not a member" unless a test's own call
 * makes the account one (makeMember); this path replaces the account routes' answer. An account has SLOTS
 * save slots: the upload check answers 1002 when they are full. A test's own call can add a save (addSave).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SaveRoutes {
    /** Save slots of an account. */
    public static final int SLOTS = 5;
    /** Saves in one page of the list: small, so a few saves make a second page. */
    public static final int PAGE_SIZE = 2;

    private static final AtomicLong SEQUENCE = new AtomicLong(100);
    /** The stored files by id (the storage behind the token's url). */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private SaveRoutes() {
    }

    static void install(SdkServer s) {
        if (!s.data.has("saves")) {
            s.data.add("saves", new JsonArray());
        }
        if (!s.data.has("members")) {
            s.data.add("members", new JsonArray());
        }

        s.route("user/v1/member/status/query", r -> {
            boolean member = member(s, uuid(r));
            JsonArray out = new JsonArray();
            for (JsonElement type : SdkServer.array(r.json.get("types"))) {
                JsonObject status = new JsonObject();
                status.addProperty("status", member ? 1 : 0);
                status.add("type", type);
                out.add(status);
            }
            return out;
        });
        s.route("cloud/v1/file/upload/check", r -> {
            synchronized (s.data) {
                if (count(s, uuid(r)) >= SLOTS) {
                    throw new SdkServer.ApiError(1002, "卡槽不足");
                }
            }
            return new JsonPrimitive(true);
        });
        s.route("cloud/v1/oss/token", r -> {
            String id = String.valueOf(SEQUENCE.incrementAndGet());
            JsonObject token = new JsonObject();
            token.addProperty("securityToken", "st-" + id);
            token.addProperty("accessKeyId", "ak-" + id);
            token.addProperty("accessKeySecret", "sk-" + id);
            token.addProperty("bucket", r.param("bucket"));
            token.addProperty("key", id + "/" + r.param("fileName"));
            token.addProperty("endPointDomain", s.baseUrl().replaceFirst("^http://", ""));
            token.addProperty("protocol", "http://");
            token.addProperty("url", s.baseUrl() + "files/" + id);
            return token;
        });
        s.rawRoute("files/", exchange -> serveFile(exchange));
        s.route("cloud/v1/file/upload", r -> {
            String fileUrl = r.param("fileUrl");
            byte[] bytes = fileUrl == null ? null : FILES.get(fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            if (bytes == null || !md5(bytes).equals(r.param("md5"))) {
                throw new SdkServer.ApiError(400, "存档文件未上传");
            }
            JsonObject fileExpand = r.json.has("fileExpand") ? r.json.getAsJsonObject("fileExpand") : new JsonObject();
            synchronized (s.data) {
                JsonObject save = save(uuid(r), text(fileExpand, "gameId"), r.param("fileName"), fileUrl, md5(bytes),
                        bytes.length, r.param("imgUrl"), r.param("expand"), text(fileExpand, "brand"));
                s.data.getAsJsonArray("saves").add(save);
                JsonObject out = new JsonObject();
                out.add("id", save.get("id"));
                return out;
            }
        });
        s.route("cloud/v1/file/list", r -> {
            String uuid = uuid(r);
            String after = r.param("lastFileId");
            JsonArray page = new JsonArray();
            boolean end = true;
            boolean started = after == null;
            int saves;
            synchronized (s.data) {
                saves = count(s, uuid);
                JsonArray all = s.data.getAsJsonArray("saves");
                // newest first
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject save = all.get(i).getAsJsonObject();
                    if (!uuid.equals(text(save, "uuid"))) {
                        continue;
                    }
                    if (!started) {
                        started = text(save, "id").equals(after);
                        continue;
                    }
                    if (page.size() == PAGE_SIZE) {
                        end = false;
                        break;
                    }
                    page.add(entry(save));
                }
            }
            // saves kept by an account that is no longer a member: membership expired
            JsonObject member = new JsonObject();
            member.addProperty("expire", !member(s, uuid) && saves > 0);
            member.addProperty("expiredDay", "1");
            member.addProperty("fileDeleteDay", "7");
            JsonObject out = new JsonObject();
            out.add("userMemberInfo", member);
            out.add("list", page);
            out.addProperty("end", end);
            return out;
        });
        s.route("cloud/v1/file/info", r -> {
            synchronized (s.data) {
                JsonObject save = find(s, uuid(r), r.param("fileId"));
                JsonObject out = new JsonObject();
                for (String key : new String[]{"id", "fileUrl", "md5", "expand"}) {
                    out.add(key, save.get(key));
                }
                out.addProperty("fileType", 2);
                out.addProperty("fileSourceMark", "");
                return out;
            }
        });
        s.route("cloud/v1/file/rename", r -> {
            synchronized (s.data) {
                find(s, uuid(r), r.param("fileId")).addProperty("fileName", r.param("fileName"));
            }
            return new JsonPrimitive(true);
        });
        s.route("cloud/v1/file/delete", r -> delete(s, uuid(r), r.param("fileId")));
        s.route("cloud/v1/file/remove", r -> delete(s, uuid(r), r.param("fileId")));
    }

    /**
     * Makes the account with this uuid, or the one that logs in with this phone, a member (the VIP cloud saves
     * need), as a purchase would (a test's own call).
     */
    public static void makeMember(SdkServer s, String uuidOrPhone) {
        synchronized (s.data) {
            s.data.getAsJsonArray("members").add(uuidOrPhone);
        }
    }

    private static boolean member(SdkServer s, String uuid) {
        synchronized (s.data) {
            JsonArray members = s.data.getAsJsonArray("members");
            JsonObject account = AccountRoutes.find(s, "uuid", uuid);
            return members.contains(new JsonPrimitive(uuid))
                    || account != null && members.contains(new JsonPrimitive(text(account, "phone")));
        }
    }

    /** Adds a stored save of the account holding the given bytes as it is (a test's own call); returns its id. */
    public static String addSave(SdkServer s, String uuid, String fileName, byte[] bytes) {
        String id = String.valueOf(SEQUENCE.incrementAndGet());
        FILES.put(id, bytes);
        JsonObject expand = new JsonObject();
        expand.addProperty("realFileName", fileName);
        expand.addProperty("cpExtra", "");
        synchronized (s.data) {
            JsonObject save = save(uuid, "", fileName, s.baseUrl() + "files/" + id, md5(bytes), bytes.length, "",
                    expand.toString(), "test");
            s.data.getAsJsonArray("saves").add(save);
            return save.get("id").getAsString();
        }
    }

    private static JsonObject save(String uuid, String gameId, String fileName, String fileUrl, String md5, int size,
                                   String imgUrl, String expand, String brand) {
        JsonObject save = new JsonObject();
        save.addProperty("id", SEQUENCE.incrementAndGet());
        save.addProperty("uuid", uuid);
        save.addProperty("gameId", gameId);
        save.addProperty("fileName", fileName);
        save.addProperty("fileUrl", fileUrl);
        save.addProperty("md5", md5);
        save.addProperty("fileSize", size);
        save.addProperty("imgUrl", imgUrl);
        save.addProperty("expand", expand);
        save.addProperty("brand", brand);
        save.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return save;
    }

    /** A save as the list shows it. */
    private static JsonObject entry(JsonObject save) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "fileName", "brand", "createTime", "fileSize", "imgUrl", "gameId"}) {
            out.add(key, save.get(key));
        }
        out.addProperty("fileType", 2);
        out.addProperty("fileSourceMark", "");
        return out;
    }

    private static JsonElement delete(SdkServer s, String uuid, String id) {
        synchronized (s.data) {
            s.data.getAsJsonArray("saves").remove(find(s, uuid, id));
        }
        return null;
    }

    private static JsonObject find(SdkServer s, String uuid, String id) {
        for (JsonElement e : s.data.getAsJsonArray("saves")) {
            JsonObject save = e.getAsJsonObject();
            if (text(save, "id").equals(id) && text(save, "uuid").equals(uuid)) {
                return save;
            }
        }
        throw new SdkServer.ApiError(404, "存档不存在");
    }

    private static int count(SdkServer s, String uuid) {
        int n = 0;
        for (JsonElement e : s.data.getAsJsonArray("saves")) {
            if (uuid.equals(text(e.getAsJsonObject(), "uuid"))) {
                n++;
            }
        }
        return n;
    }

    /** PUT stores the body under the id of the path; GET serves it (see SdkServer.serveBytes). */
    private static void serveFile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceFirst("^/files/", "");
        if ("PUT".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            FILES.put(id, body.toByteArray());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            SdkServer.serveBytes(exchange, FILES.get(id), "application/octet-stream");
        }
    }

    private static String uuid(SdkServer.Request r) {
        String uuid = r.headers.get("uuid");
        return uuid == null ? "" : uuid;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Lowercase hex MD5, as the SDK's FileHasher gives it. */
    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
