/*
 * Routes a response Intent to the CommandHandler registered for its command type, after validating
 * the extras against this app's state. handleIntent only logs when the listener is missing,
 * reports error 1 for a missing intent or extras and error 2 for a failed check, and ignores
 * unregistered types. checkArgs requires the SDK version, caller package, session ID, app key and
 * a checksum built from those four to match.
 */
package app.meta.response;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.authorize.AuthResultHandler;
import app.util2.AppLog;
import app.util2.BundleExtras;
import app.util2.Checksums;
import app.util2.SessionIds;

import java.util.HashMap;
import java.util.Map;

public final class ResponseDispatcher {
    public Map handlers;
    public static ResponseDispatcher instance;

    public ResponseDispatcher() {
        super();
        this.handlers = new HashMap();
        // Only type 1 has a handler, so handleIntent does nothing for any other type.
        this.handlers.put(Integer.valueOf(1), new AuthResultHandler());
    }

    public static ResponseDispatcher getInstance() {
        if (ResponseDispatcher.instance == null) {
            ResponseDispatcher.instance = new ResponseDispatcher();
        }

        return ResponseDispatcher.instance;
    }

    public void handleIntent(Intent intent, ResponseListener listener) {
        if (listener == null) {
            AppLog.logError("ResponseHandler", "handler is null!");
        } else if ((intent == null) || (intent.getExtras() == null)) {
            AppLog.logError("ResponseHandler", "intent is null!");
            listener.onError(1, "intent is null!");
        } else {
            Bundle extras = intent.getExtras();
            if (this.checkArgs(extras)) {
                int type = BundleExtras.getIntExtra(extras, "meta_command_type", -1);
                // An unknown type, including the -1 default when the extra is absent, reaches no
                // handler, and the listener is never called.
                if (this.handlers.containsKey(Integer.valueOf(type))) {
                    CommandHandler handler = ((CommandHandler) this.handlers.get(Integer.valueOf(type)));
                    handler.handle(type, extras, listener);
                }
            } else {
                listener.onError(2, "checkArgs failed");
            }
        }
    }

    public final boolean checkArgs(Bundle bundle) {
        int defaultVersion = 0;
        String message;
        String app_key;
        int version_code = BundleExtras.getIntExtra(bundle, "meta_req_sdk_version", defaultVersion);
        String callerPkgName = BundleExtras.getStringExtra(bundle, "meta_req_caller_package");
        app_key = BundleExtras.getStringExtra(bundle, "meta_req_app_key");
        String session = BundleExtras.getStringExtra(bundle, "meta_req_sessionId");
        byte[] checksum = BundleExtras.getByteArrayExtra(bundle, "meta_req_checksum");
        // Only version 10100 is accepted; any other value, including the default 0 when the extra
        // is missing, fails.
        if(version_code != 10100){
            message = "verioncode = " + version_code
                    + " is invalid";
        }else {
            String packageName = AppContext.getInstance().getPackageName();
            // If AppContext has no context, packageName is null and the caller-package check is
            // skipped.
            if (packageName != null && !packageName.equals(callerPkgName)) {
                message = "package is invalid";
            } else if (!SessionIds.getSessionId().equals(session)) {
                message = "Session is invalid";
            } else if (!(TextUtils.isEmpty(app_key))) {
                if (!app_key.equals(AppContext.getInstance().getAppKey())) {
                    message = "AppKey is invalid";
                } else {
                    // The checksum is rebuilt from the same four values and compared with the one
                    // sent using Checksums.equalBytes.
                    byte[] bytes = Checksums.buildChecksum(version_code, callerPkgName, app_key, session);
                    if (Checksums.equalBytes(checksum, bytes)) {
                        return true;
                    }
                    message = "check sum fail.";
                }
            } else {
                message = "AppKey is invalid";
            }
        }
        AppLog.logError("ResponseHandler", message);
        return false;
    }
}
