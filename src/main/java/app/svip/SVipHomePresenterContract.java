/*
 * Operations SVipHomeFragment calls on its presenter to start loading.
 */
package app.svip;

import app.ui.mvp.MvpView;

public interface SVipHomePresenterContract extends MvpView {
    void loadWelfare();

    void loadVipInfo();
}
