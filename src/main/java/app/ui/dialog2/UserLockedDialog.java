/*
 * Shows a full-screen, centered popup telling the player the account is locked. It offers a quit
 * button and an optional switch-account button. Quit reports login failure code 14 to the login
 * listener, dismisses the popup, then exits the game. Switch starts a new login that passes on the
 * same listener. The static show method sets the title, content and callback in one fluent chain
 * before display.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.click.ClickListener;
import app.login2.LoginListener;
import app.gardero.SdkLocator;
import app.popup.BasePopup;
import app.services.ServiceProvider;
import app.util3.ExitHelper;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class UserLockedDialog extends BasePopup {

    private TextView titleView;//标题
    private TextView contentView2; //内容
    private LoginListener callback;

    public UserLockedDialog(Activity activity) {
        super(activity);
    }

    /**
     * setTitle and setContent write to views looked up in onViewCreated, so those views must
     * already exist when this chain runs.
     */
    public static void show(Activity activity, String title, String content, LoginListener callback) {
        UserLockedDialog popup = new UserLockedDialog(activity);
        popup.setTitle(title).setContent(content).setCallback(callback);
        popup.showPopup();
    }

    @Override
    protected int getWindowFlags() {
        // These flags let the popup cover the status and navigation bar areas and lay out without
        // screen-edge limits.
        return WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * The listener is kept for both buttons; it may be null, and both paths tolerate that.
     */
    public UserLockedDialog setCallback(LoginListener callback) {
        this.callback = callback;
        return this;
    }

    public UserLockedDialog setContent(String content) {
        contentView2.setText(content);
        return this;
    }

    public UserLockedDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public void onViewCreated() {
        // Views are found by resource name; each later handler depends on these lookups
        // succeeding.
        titleView =
                (TextView) ResourceUtil.findViewByName(contentView, "tv_account_user_locked_title");
        contentView2 =
                (TextView) ResourceUtil.findViewByName(contentView, "tv_account_user_locked_content");
        TextView tvQuitGame =
                (TextView) ResourceUtil.findViewByName(contentView, "tv_quit_game");
        TextView tvSwitchAccount =
                (TextView) ResourceUtil.findViewByName(contentView, "tv_switch_account");

        // The title view is given the prompt string resource here, during view setup.
        titleView.setText(ResourceUtil.getString("mpg_prompt"));

        // 退出游戏
        tvQuitGame.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The login listener learns the login failed with code 14 before the game exits.
                if (callback != null) {
                    callback.loginFail(14,
                            "login fail blacklist");
                }
                // The popup is dismissed before the exit helper runs.
                UserLockedDialog.this.dismiss();
                ExitHelper.exit();
            }
        });

        // 切换账号
        tvSwitchAccount.setVisibility(SdkLocator.getHelper()
                .isSwitchAccountEnabled() ? View.VISIBLE : View.GONE);
        tvSwitchAccount.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The original listener is passed to the new login, so its result reaches whoever
                // opened this dialog; the popup is then dismissed.
                ServiceProvider.getAuthService().loginWithScene(getActivity(), 1, false, callback);
                UserLockedDialog.this.dismiss();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutId("mpg_account_view_user_locked");
    }
}
