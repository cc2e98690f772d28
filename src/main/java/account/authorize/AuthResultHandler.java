/*
 * Rebuilds an AuthResp from the fields of the Bundle a command delivers. It passes that response
 * straight to the supplied ResponseListener.
 */
package account.authorize;

import android.os.Bundle;

import app.meta.response.CommandHandler;
import app.meta.response.ResponseListener;

import com.meta.sdk.open.model.AuthResp;

public class AuthResultHandler implements CommandHandler {

    @Override
    public void handle(int type, Bundle data, ResponseListener listener) {
        AuthResp authResp = new AuthResp();
        authResp.fromBundle(data);
        listener.onResult(authResp);
    }
}
