/*
 * What the message list screen offers its presenter: show a page, either replaced or appended, and
 * a title bar spinner.
 */
package b.b.a.a.d.message;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import app.ui.mvp.LoadView;

import java.util.List;

public interface MessageView extends LoadView {

    void showMessages(List<PlayerMessage> messages, boolean append);

    void showTitleLoading();

    void hideLoading();
}
