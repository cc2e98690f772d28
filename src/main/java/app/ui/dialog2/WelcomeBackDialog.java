/*
 * Shows a short-lived, top-centered banner that welcomes back the current account by nickname. The
 * banner is 90% as wide as the shorter screen side and sits just below the status bar.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import app.account.AccountManager;
import app.popup.BasePopup;
import app.util3.AppContext;
import app.util3.ScreenUtils;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public final class WelcomeBackDialog extends BasePopup {
    private WelcomeBackDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity) {
        // Only a private constructor exists, so this is the only way to create the banner, and it
        // always uses showTransient.
        new WelcomeBackDialog(activity).showTransient();
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }

    @Override
    public void onViewCreated() {
        TextView loadingTextView = contentView.findViewById(
                ResourceUtil.getViewId("contentTv"));
        // The nickname is read from the current account when the view is built and formatted into
        // a string resource.
        loadingTextView.setText(ResourceUtil.formatString("mpg_welcome_back",
                AccountManager.getInstance().getAccount().nickname));
    }

    @Override
    public int getWidth() {
        // Using the shorter side keeps the width the same in either orientation; for example,
        // 1080x2340 gives min 1080 and a width of 972.
        int screenWidth = Math.min(ScreenUtils.getScreenWidth(AppContext.get()), ScreenUtils.getScreenHeight(AppContext.get()));
        return (int) (screenWidth * 0.9);
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutId("mpg_account_view_loading");
    }

    @Override
    public int getYOffset() {
        // Offsetting by the status bar height keeps the top-aligned banner from sitting under the
        // bar.
        return ScreenUtils.getStatusBarHeight(AppContext.get());
    }
}
