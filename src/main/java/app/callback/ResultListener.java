/*
 * Single-method callback interface that receives a String result.
 */
package app.callback;

public interface ResultListener {
    void onResult(String result);
}
