/*
 * Receives the result of a cloud-save condition check: a pass flag and a message.
 */
package app.flow.check;

/***
 *  云存：条件检测回调
 */
public interface CheckCallback {
    void onResult(boolean result, String msg);
}
