/*
 * A popup that shows one player message's title near the top of the screen and opens its detail
 * page on tap. show builds the panel, stores the message, asks BasePopup to display it after 5000
 * ms, fills in the title and reports a show event. onViewCreated binds the title view and the
 * detail button. The button marks the message read, syncs read IDs, reports a click with the
 * message's config ID and opens the web activity with the message's link, content and title.
 */
package account.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.message.MessageManager;
import app.popup.BasePopup;
import app.util3.ScreenUtils;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.web.MpgWebActivity;

public class AccountPanel extends BasePopup {
    private PlayerMessage account;

    public AccountPanel(Activity context) {
        super(context);
    }

    private TextView messageView;

    private final MessageManager requester = new MessageManager();

    public static void show(Activity activity, PlayerMessage account) {
        AccountPanel panel = new AccountPanel(activity);
        panel.account = account;
        panel.showWithDelay(5000);
        // Requires onViewCreated to have set messageView before this point.
        panel.messageView.setText(account.title);
        EventReporter.reportMessagePanelShow();
    }


    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutId("mpg_panel_message_remind");
    }

    @Override
    public int getYOffset() {
        // Places the popup 54 dp below the top, converted to pixels for this activity.
        return ScreenUtils.dpToPx(activity, 54.0F);
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void onViewCreated() {
        messageView = (TextView) contentView.findViewById(ResourceUtil.getId("tv_message"));
        TextView textView = (TextView) contentView.findViewById(ResourceUtil.getId("tv_see_detail"));
        textView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Does nothing when no message is attached or the popup has no activity.
                if (account != null && getActivity() != null) {
                    //标记消息已读
                    requester.markRead(getActivity(), account);
                    //同步已读消息id
                    requester.syncReadIds();
                    EventReporter.reportMessagePanelClick(String.valueOf(account.msgConfigId));
                    MpgWebActivity.startWithContent(getActivity(), account.linkUrl, account.content, account.title);
                }
            }
        });
    }
}
