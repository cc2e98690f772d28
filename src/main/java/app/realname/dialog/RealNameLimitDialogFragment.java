/*
 * Shows a non-cancelable notice telling minor players they may only log in during set holiday
 * evening hours, with buttons to switch account or quit the game. showDialog sets the listeners
 * and content straight on the instance and shows it under the same tag RealNameDialogFragment
 * uses. onCreate listens for verification broadcasts when real-name verification is required.
 * initViews wires the two buttons and picks the text.
 */
package app.realname.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.login2.LoginListener;
import app.meta.realname.RealNameReceiver;
import app.gardero.SdkLocator;
import app.services.ServiceProvider;
import app.click.ClickListener;
import app.ui.dialog.BaseDialogFragment;
import app.util3.ClickableText;
import app.util3.ExitHelper;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class RealNameLimitDialogFragment extends BaseDialogFragment {

    /**
     * Both listeners are set only by showDialog; limitListener is null-checked before use.
     */
    public LimitListener limitListener;
    public LoginListener authListener;
    private String content;

    public static void showDialog(FragmentManager fm, String content, LoginListener authListener, LimitListener limitListener) {
        RealNameLimitDialogFragment dialogFragment = new RealNameLimitDialogFragment();
        dialogFragment.authListener = authListener;
        dialogFragment.limitListener = limitListener;
        dialogFragment.content = content;
        dialogFragment.show(fm, "RealNameDialogFragment");
    }

    @Override
    protected String getPageName() {
        return "RealNameLimitDialogFragment";
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    protected void initViews() {
        TextView switchAccountView = ResourceUtil.findView(getView(), "tv_switch_account");
        TextView contentView = ResourceUtil.findView(getView(), "tv_content");
        TextView quitGameView = ResourceUtil.findView(getView(), "tv_quit_game");
        switchAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.reportRealNameLimitDialogResult("switch account");
                // This dismisses, then restarts login with scene code 4 and passes authListener
                // on.
                RealNameLimitDialogFragment.this.dismiss();
                ServiceProvider.getAuthService().loginWithScene(getActivity(), 4, false, authListener);
            }
        });
        quitGameView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.reportRealNameLimitDialogResult("cancel");
                // Quitting exits the game and then, if a listener is present, fails the pending
                // login with code 19.
                ExitHelper.exitGame();
                if (authListener != null) {
                    authListener.loginFail(19, "need real name");
                }
            }
        });
        // The built notice is used only when no custom content was passed.
        ClickableText.Builder builder = new ClickableText.Builder();
        builder.append("亲爱的玩家，根据政策要求，由于您是未成年玩家，仅能在");
        builder.append("周五、周六、周日和法定节假日每日20时至21时");
        builder.setColor("#FF7222");
        builder.append("登录游戏，在上述时间段之外无法游戏,请注意休息");
        CharSequence sequence = builder.build();
        contentView.setText(TextUtils.isEmpty(content) ? sequence : content);
        // Switch account is hidden whenever real-name verification is required.
        switchAccountView.setVisibility(SdkLocator.getHelper().isRealNameRequired() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_fragment_real_name_limit");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkMinorLimit();
    }

    /**
     * A verified age above zero notifies limitListener, but this dialog does not dismiss itself
     * here, so lifting the limit is left to the listener. Non-positive ages are ignored, and
     * nothing is registered when verification is not required.
     */
    private void checkMinorLimit() {
        if (isRealNameRequired()) {
            RealNameReceiver.register(getActivity(), new RealNameReceiver.RealNameListener() {
               @Override
               public void onRealNameVerified(String name, int age) {
                  if (age > 0) {
                      if (limitListener != null) {
                          limitListener.onLimitLifted();
                      }
                  }
               }
           });
        }
    }
    private boolean isRealNameRequired() {
        return SdkLocator.getHelper().isRealNameRequired();
    }

    //解除限制
    public interface LimitListener {
        void onLimitLifted();
    }
}
