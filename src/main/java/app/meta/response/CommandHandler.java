/*
 * Handles the response bundle for one command type and reports the outcome to the listener.
 */
package app.meta.response;

import android.os.Bundle;

public abstract interface CommandHandler {
    void handle(int type, Bundle bundle, ResponseListener listener);
}
