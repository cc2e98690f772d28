/*
 * Callbacks the presenter uses to push svip state and welfare groups into the fragment.
 */
package app.svip;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;

import java.util.List;

public interface SVipHomeView extends LoadView {
    void setSvipState(boolean isSVip);

    void showWelfare(List<WelfareGroup> welfareGroups);
}
