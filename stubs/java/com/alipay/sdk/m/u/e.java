// Stand-in for a small logging helper of the payment SDK (not available here): only the member the
// project calls. e.d(Throwable) logs the throwable with android.util.Log.
package com.alipay.sdk.m.u;

import android.util.Log;

public class e {

    public static void d(Throwable throwable) {
        if (throwable != null) {
            Log.w("mspl", throwable);
        }
    }
}
