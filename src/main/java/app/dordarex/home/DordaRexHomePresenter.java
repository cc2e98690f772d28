/*
 * Actions the home view asks for: full reload and next page.
 */
package app.dordarex.home;

import app.ui.mvp.MvpView;

public interface DordaRexHomePresenter extends MvpView {
    void refresh();

    void loadMore();
}
