/*
 * The paths of the game SDK's server stand-in (see SdkServer): each answers from the in-memory state that
 * starts as data.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Routes {
    private Routes() {
    }

    static void install(SdkServer s) {
        // start-up: the init config, and the entry list asked for by code
        s.route("combine/sdk/v1/verification", r -> s.data.getAsJsonObject("initConfig"));
        s.route("protocol/v1/query/batch", r -> {
            JsonArray wanted = SdkServer.array(r.json.get("codeList"));
            JsonArray out = new JsonArray();
            for (JsonElement entry : SdkServer.array(s.data.get("entries"))) {
                if (wanted.contains(entry.getAsJsonObject().get("code"))) {
                    out.add(entry);
                }
            }
            return out;
        });
        // analytics: the push path of the event uploader
        s.route("in_purchase/intermodal", r -> push(s, r));
        AccountRoutes.install(s);
        MenuRoutes.install(s);
        SaveRoutes.install(s);
        PayRoutes.install(s);
        RealNameRoutes.install(s);
        ToolRoutes.install(s);
        VipRoutes.install(s);
    }

    /** Records the analytics events of a push body {"log":[...]}. */
    static JsonElement push(SdkServer s, SdkServer.Request r) {
        JsonElement body = r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body);
        JsonElement log = body.isJsonObject() ? body.getAsJsonObject().get("log") : body;
        if (log != null && log.isJsonObject()) {
            JsonArray one = new JsonArray();
            one.add(log);
            log = one;
        }
        for (JsonElement e : SdkServer.array(log)) {
            if (e.isJsonObject()) {
                s.addEvent(e.getAsJsonObject());
            }
        }
        return null;
    }
}
