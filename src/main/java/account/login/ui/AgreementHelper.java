/*
 * Builds the consent line for the login form: plain text plus two bracketed titles. Each title
 * gets its own click listener, which reads the protocol URL from the SDK init config when it is
 * clicked and opens that page in MpgWebActivity. A title does nothing when the config has no
 * protocol info or its URL is empty.
 */
package account.login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.util3.ClickableText;

import com.meta.android.mpg.shared.data.model.ProtocolInfo;
import com.meta.android.mpg.web.MpgWebActivity;

import sdk.core.SdkCore;

/**
 * 协议确认
 */
public class AgreementHelper {
    /**
     * The context is captured by both listeners and later used to start the web page, so it must
     * stay usable for as long as the returned text can be clicked.
     */
    public static CharSequence buildAgreementText(final Context context) {
        ClickableText.Builder builder = new ClickableText.Builder();
        builder.append("我已同意");
        builder.append("《用户协议》");
        builder.endClickable();
        builder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore sdkCore = null;
                // The URL is looked up on each click rather than while the text is built, so a
                // protocol config that arrives after building is still used.
                ProtocolInfo protocolInfo = sdkCore.getInstance().getInitConfig().protocol;
                if (protocolInfo != null &&
                        !TextUtils.isEmpty(protocolInfo.gameUserProtocol)) {
                    MpgWebActivity.start(context, protocolInfo.gameUserProtocol, "用户协议");
                }
            }
        }, true);
        builder.append("和");
        builder.append("《隐私政策》");
        builder.endClickable();
        builder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore sdkCore = null;
                // Same lookup as the user-agreement listener, but it reads gamePrivateProtocol and
                // titles the page with the privacy-policy name.
                ProtocolInfo protocolInfo = sdkCore.getInstance().getInitConfig().protocol;
                if (protocolInfo != null &&
                        !TextUtils.isEmpty(protocolInfo.gamePrivateProtocol)) {
                    MpgWebActivity.start(context, protocolInfo.gamePrivateProtocol, "隐私政策");
                }
            }
        }, true);

        return builder.build();
    }
}
