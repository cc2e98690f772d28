package app.login2;

/**
 * Receives the auth method, token and openId, or a failure code and message.
 */
public interface AuthCallback {
    void onResult(boolean authFlag, String method, String token, String openId);

    void onFailure(int code, String message);
}
