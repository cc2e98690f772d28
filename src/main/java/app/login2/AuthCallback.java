package app.login2;

/**
 * Receives whether the account changed, its uuid, session id and game token, or a failure code
 * and message.
 */
public interface AuthCallback {
    void onResult(boolean isChange, String uuid, String sid, String token);

    void onFailure(int code, String message);
}
