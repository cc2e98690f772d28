/*
 * Single result from a channel: success flag, numeric code and message.
 */
package pay.channel;

public interface PayCallback {
    void onResult(boolean success, int code, String message);

}
