/*
 * Shows an age-limit dialog that offers the user two ways out: quit the game or switch account.
 * showAgeLimit packs title, content and type into an argument Bundle and sets the callback.
 * parseArguments reads the Bundle back into fields, and initViews binds the layout views before
 * filling in the text. The one LoginListener given at show time serves both buttons. Quitting
 * reports a login failure to it, while switching hands it to the new login so that result reaches
 * the same listener.
 */
package sdk.agelimit;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.services.ServiceProvider;
import app.analytics.EventReporter;
import app.ui.dialog.BaseDialogFragment;
import app.gardero.SdkLocator;
import app.login2.LoginListener;
import app.util3.ExitHelper;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 用户年龄限制弹框，提示用户退出游戏或切换账号
 */
public class AgeLimitDialog extends BaseDialogFragment {
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private String title, content;
    private TextView titleView;
    private TextView contentView;
    /**
     * Starts at 1, and parseArguments also falls back to 1 when EXTRA_TYPE is absent; showAgeLimit
     * always passes 1.
     */
    private int type = 1; // 用户锁定类型
    private LoginListener callback;

    /**
     * Sends failure code 21 with an age-limit message to the listener, if one was set, so the
     * caller learns why login ended.
     */
    private void onAgeLimitFail() {
        if (callback != null) {
            callback.loginFail(21, "login fail game age limit");
        }
    }

    private void initViews2() {
        titleView = ResourceUtil.findView(getView(), "tv_account_user_locked_title");
        contentView = ResourceUtil.findView(getView(), "tv_account_user_locked_content");
        TextView quitGame = ResourceUtil.findView(getView(), "tv_quit_game");
        TextView switchAccount = ResourceUtil.findView(getView(), "tv_switch_account");
        quitGame.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The failure is reported and the dialog dismissed before ExitHelper.exit() runs,
                // so the listener hears the outcome before the exit.
                onAgeLimitFail();
                dismiss();
                ExitHelper.exit();
            }
        });
        // When the helper disables switching, the button is removed with GONE rather than hidden,
        // leaving quit as the only visible choice.
        switchAccount.setVisibility(SdkLocator.getHelper().isSwitchAccountEnabled() ? View.VISIBLE : View.GONE);
        switchAccount.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Starts a new login with the scene from getSwitchType() and the original
                // callback, then closes this dialog.
                ServiceProvider.getAuthService().loginWithScene(getActivity(), getSwitchType(), false, callback);
                dismiss();
            }
        });
    }

    private void bindContent() {
        titleView.setText(TextUtils.isEmpty(title) ? ResourceUtil.getString("mpg_prompt") : title);
        contentView.setText(content);
    }

    /**
     * Maps the lock type to a login scene; with the cases shown, every type, including the default
     * 1, yields 6.
     */
    private int getSwitchType() {
        switch (type) {
            case 1:
                return 6;
        }
        return 6;
    }

    private static void showWithArgs(FragmentManager fragmentManager, int gameAgeLimitType, String title, String content, LoginListener callback) {
        AgeLimitDialog dialog = new AgeLimitDialog();
        Bundle args = new Bundle();
        // A null or empty title is kept out of the Bundle, so parseArguments reads null and
        // bindContent shows the mpg_prompt string instead.
        if (!TextUtils.isEmpty(title)) {
            args.putString(EXTRA_TITLE, title);
        }
        args.putString(EXTRA_CONTENT, content);
        args.putInt(EXTRA_TYPE, gameAgeLimitType);
        dialog.setArguments(args);
        dialog.setCallback(callback);
        dialog.show(fragmentManager, "UserAgeLimitDialog");
    }

    public static void showAgeLimit(FragmentManager fragmentManager, String content, LoginListener callback) {
        showWithArgs(fragmentManager, 1, null, content, callback);
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "UserAgeLimitDialog";
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_view_user_locked");
    }

    @Override
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initViews() {
        // The views must be looked up first, because bindContent writes to titleView and
        // contentView, which are null until initViews2 assigns them.
        initViews2();
        bindContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type == 1) {
            EventReporter.reportAgeLimitShow();
        }
    }

    @Override
    public void parseArguments(Bundle arguments) {
        title = arguments.getString(EXTRA_TITLE);
        content = arguments.getString(EXTRA_CONTENT);
        type = arguments.getInt(EXTRA_TYPE, 1);
    }

    /**
     * 设置回调
     * @param callback 登录回调
     * @return 该类对象
     */
    public AgeLimitDialog setCallback(LoginListener callback) {
        this.callback = callback;
        return this;
    }
}
