/*
 * Holds one pending auth callback in a singleton created through a holder class, and delivers a
 * response to that callback at most once.
 */
package app.meta.response;

import app.auth.AuthCallback;

import com.meta.sdk.open.model.AuthResp;

public class AuthManager {
    public AuthCallback listener;

    public abstract static class InstanceHolder {
        public static final AuthManager instance = new AuthManager();

        public static AuthManager getInstance() {
            return instance;
        }
    }

    public static AuthManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setListener(AuthCallback listener) {
        this.listener = listener;
    }

    // Delivers the result once, then clears the listener
    public void dispatchResult(AuthResp resp) {
        AuthCallback current = this.listener;
        if (current != null) {
            current.onAuthResult(resp);
        }

        // The listener is cleared even when none was set, so a later result arriving before a new
        // setListener call is dropped.
        this.listener = null;
    }
}
