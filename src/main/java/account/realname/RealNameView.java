/*
 * Extends LoadView with one callback that displays a fetched real name and card number.
 */
package account.realname;

import app.ui.mvp.LoadView;

public interface RealNameView extends LoadView {

    void showAuthInfo(String name, String cardNo);
}
