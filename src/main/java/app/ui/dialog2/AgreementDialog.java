/*
 * Shows a centered popup that asks the player to accept the game user agreement, the game privacy
 * policy and the SDK privacy policy. The body text is built from clickable segments. Each segment
 * opens its document in the web activity when the init config gives a URL for it. Both buttons
 * dismiss the popup first and then tell the optional listener whether the player accepted or
 * rejected.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.popup.BasePopup;
import app.util3.ClickableText;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ProtocolInfo;
import com.meta.android.mpg.web.MpgWebActivity;

import sdk.core.SdkCore;

public class AgreementDialog extends BasePopup {

    /**
     * 弹出游戏用户协议
     */
    public static void show(Activity activity, AgreementListener listener) {
        // The static entry point sets the listener before showing, because the listener is only
        // read when a button is clicked.
        AgreementDialog popup = new AgreementDialog(activity);
        popup.listener = listener;
        popup.showPopup();
    }

    public AgreementDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutResId() {
        // The layout is looked up by resource name at runtime instead of through a compiled R id.
        return ResourceUtil.getLayoutId("mpg_view_user_agreement");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    public AgreementListener listener;

    @Override
    public void onViewCreated() {
        TextView contentView = this.contentView
                .findViewById(ResourceUtil.getViewId("tv_content"));
        TextView agreeView = this.contentView
                .findViewById(ResourceUtil.getViewId("tv_agree"));
        TextView notAgreeView = this.contentView
                .findViewById(ResourceUtil.getViewId("tv_not_agree"));

        // content view
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = buildAgreementText();
        contentView.setText(text);

        // agree view
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the accept handler acts with the
                // dialog already gone.
                dismiss();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });
        notAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting follows the same order: dismiss first, then notify the listener if one
                // is set.
                dismiss();
                if (listener != null) {
                    listener.onReject();
                }
            }
        });
    }

    private CharSequence buildAgreementText() {

        // Each bracketed title is appended and then immediately given its color and click handler,
        // so each title keeps its own styling and target.
        ClickableText.Builder builder = new ClickableText.Builder();
        // 正式协议内容
        builder.append("感谢使用本游戏，您使用本游戏应当仔细阅读并同意");
        String gameUserProtocol = "《游戏的用户协议》";
        builder.append(gameUserProtocol);
        builder.setForegroundColor("#FF7222");
        builder.setClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  // The protocol URLs are read from the init config at tap time. A
                                  // missing protocol object or an empty URL makes the tap do
                                  // nothing.
                                  ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocol;
                                  if (protocolInfo != null && !TextUtils.isEmpty(protocolInfo.gameUserProtocol)) {
                                      MpgWebActivity.start(AgreementDialog.this.activity,protocolInfo.gameUserProtocol,"游戏的用户协议");
                                  }
                              }
                          }, false);
        // Plain separators between titles are appended without color or click handling.
        builder.append(" , ");

        String gamePrivateProtocol = "《游戏的隐私协议》";
        builder.append(gamePrivateProtocol);
        builder.setForegroundColor("#FF7222");
        builder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocol;
                if (protocolInfo != null && !TextUtils.isEmpty(protocolInfo.gamePrivateProtocol)) {
                    MpgWebActivity.start(AgreementDialog.this.activity,protocolInfo.gamePrivateProtocol,"游戏的隐私协议");
                }
            }
        }, false);
        builder.append("及");

        String sdkPrivacyPolicyText = "《SDK隐私政策》";
        builder.append(sdkPrivacyPolicyText);
        builder.setForegroundColor("#FF7222");
        builder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocol;
                if (protocolInfo != null && !TextUtils.isEmpty(protocolInfo.sdkPrivateProtocol)) {
                    MpgWebActivity.start(AgreementDialog.this.activity,protocolInfo.sdkPrivateProtocol,"SDK隐私政策");
                }
            }
        }, false);
        // The closing notice text is appended last and is not clickable.
        builder.append("如您拒绝，将无法进入游戏.请点击同意开始接受我们的服务.为向您提供游戏服务，我们可能在您使用过程中获取一些权限及信息，届时您可选择接受或拒绝，如您拒绝则可能影响部分功能使用.");
        return builder.build();
    }

    /**
     * Callback for the two buttons; each method is invoked after the popup has been dismissed.
     */
    public interface AgreementListener {

        void onReject();

        void onAccept();
    }
}
