/*
 * Declares real-name checks, optionally cached, an interactive auth flow and name plus ID card
 * verification, each reporting through a callback.
 */
package account.service;

import android.content.Context;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;

public interface RealNameService {
    void checkRealName(boolean checkCache, RealNameAuthenticationCallback callback);

    void startRealNameAuth(Context context, RealNameAuthenticationCallback callback);

    void verifyIdCard(String name, String idCard, RealNameAuthenticationCallback callback);
}
