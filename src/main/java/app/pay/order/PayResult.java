/*
 * Parses a payment result JSON string into a success flag and a message, and tolerates malformed
 * or partial input.
 */
package app.pay.order;

import app.util3.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    public boolean success;
    public String message;

    public PayResult(boolean success, String message, String cpOrderId) {
        this.success = success;
        this.message = message;
    }

    public static PayResult parseResult(String resultJson) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(resultJson);
        } catch (JSONException e) {
            Logger.error("InMetaAppPayResult", "json exception", e);
            // Malformed JSON is logged and replaced by an empty object, so the call never throws
            // and yields success false with the default message.
            jsonObject = new JSONObject();
        }
        String message = jsonObject.optString("message", "未知的支付结果");
        JSONObject data = jsonObject.optJSONObject("jsonData");
        if (data == null) {
            data = new JSONObject();
        }
        // optBoolean defaults to false, so a missing jsonData object or result key counts as
        // failure.
        boolean success = data.optBoolean("result");
        String cpOrderId = data.optString("cpOrderId");

        return new PayResult(success, message, cpOrderId);
    }
}
