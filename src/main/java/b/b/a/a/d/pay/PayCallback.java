/*
 * Reports a payment result: a message on success, a code and text on failure.
 */
package b.b.a.a.d.pay;

public interface PayCallback {

    void onSuccess(String msg);

    void onFailure(int code, String err);

}
