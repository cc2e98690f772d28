/*
 * Exposes the package-private RealNameAuthenticator singleton to outside callers as a
 * RealNameService.
 */
package app.meta.realname;

import account.service.RealNameService;

/**
 * 对外提供实名认证能力
 */
public class RealNameCallbackProvider {

    /**
     * 获取实名认证单例
     *
     * @return 对外提供的实名认证
     */
    public static RealNameService getCallback() {
        return RealNameAuthenticator.getInstance();
    }
}
