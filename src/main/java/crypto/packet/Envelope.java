/*
 * Pairs a header string with a payload string; PacketCodec.encodePayload consumes it and
 * decodePayload produces it.
 */
package crypto.packet;

import android.text.TextUtils;

import com.alipay.sdk.m.u.e;

import org.json.JSONObject;

public final class Envelope {
    public final String header;
    public final String payload;

    public Envelope(String header, String payload) {
        this.header = header;
        this.payload = payload;
    }

    public String getPayload() {
        return this.payload;
    }

    /**
     * Returns null when the payload is null or empty, and when the text is not a JSON object,
     * after passing the exception to e.d.
     */
    public JSONObject getPayloadJson() {
        JSONObject jsonObject;
        if (TextUtils.isEmpty(this.payload)) {
            return null;
        }
        try {
            jsonObject = new JSONObject(this.payload);
        } catch (Exception ex) {
            e.d(ex);
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getHeader() {
        return this.header;
    }

    @Override
    public String toString() {
        return String.format("<Letter envelop=%s body=%s>", new Object[]{this.header, this.payload});
    }
}
