/*
 * Hands callers the account service through the AccountService interface, backed by the
 * AccountLoginManager singleton.
 */
package account.dialog;

import account.service.AccountService;

/**
 * 账号管理器提供者
 * 用于获取账号管理服务实例
 */
public class AccountManagerProvider
{
    /**
     * 获取账号管理服务
     * @return 账号服务实例
     */
    public static AccountService getAccountManager()
    {
        return AccountLoginManager.getInstance();
    }
}
