package com.meta.android.mpg.assistant.feature.welfare.home;

import app.ui.mvp.MvpView;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;

/**
 * Actions the welfare page requests; results return through WelfareView.
 */
public interface WelfarePresenter extends MvpView {

    /**
     * 获取福利列表
     */
    void loadWelfareList();

    /**
     * 检查是否需要验证码，如果不需要则直接参与福利
     *
     * @param item 福利信息
     */
    void checkCaptchaAndJoin(WelfareInfo item);

    /**
     * 验证码，参与福利
     *
     * @param item    福利信息
     * @param captcha 验证码，不需要时为 null
     */
    void joinWelfare(WelfareInfo item,String captcha);

}
