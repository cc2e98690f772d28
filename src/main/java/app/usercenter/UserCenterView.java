/*
 * Callbacks the presenter uses to hand the user-center fragment its menu list, account info and
 * message red-dot state.
 */
package app.usercenter;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;

import java.util.List;

public interface UserCenterView extends LoadView {
    void showItems(List<UserCenterPresenter.MenuItem> items);

    void showUserInfo(AccountInfo info);

    void setMessageRedDot(boolean show);
}
