/*
 * Callbacks the welfare presenter uses to update the screen: the list, the captcha prompt, join
 * success with the item's activityId, and the real-name prompt.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;

import java.util.List;

public interface WelfareView extends LoadView {
    /**
     * May receive a null or empty list.
     */
    void showWelfareList(List<WelfareGroup> welfareInfoList);

    /**
     * 参与福利成功，用以更新 UI
     * @param joinData 领取成功后的信息
     */
    void onJoinSuccess(WelfareJoinInfo joinData, String activityId);

    void showCaptcha(WelfareInfo item);

    void showRealNameDialog(WelfareInfo item);
}
