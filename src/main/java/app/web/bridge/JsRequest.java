/*
 * Turns the JSON text handed to exec into a method name, an argument array taken from the "param"
 * array, and an optional async callback name.
 */
package app.web.bridge;

import app.util3.JsonArrayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsRequest {
    public String method;
    public Object[] params;
    public String asyncCallback;

    public static JsRequest parse(String request) {
        JsRequest bridgeRequest = null;
        try {
            JSONObject jsonObject = new JSONObject(request);
            // optString and optJSONArray supply "" or null for missing keys, so only malformed
            // JSON makes parse return null.
            String method = jsonObject.optString("method");
            JSONArray jsonArray = jsonObject.optJSONArray("param");
            String asyncCallback = jsonObject.optString("asyncCallback");

            bridgeRequest = new JsRequest();
            bridgeRequest.method = method;
            bridgeRequest.params = JsonArrayUtil.toObjectArray(jsonArray);
            bridgeRequest.asyncCallback = asyncCallback;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bridgeRequest;
    }
}
