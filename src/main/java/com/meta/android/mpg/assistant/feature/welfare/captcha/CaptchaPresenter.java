/*
 * Holds the most recently loaded captcha and uses WelfareRepository to create and verify it,
 * forwarding results to CaptchaPresenterView. The stored captcha's type decides the answer format.
 * Word mode sends the clicked data encrypted with the captcha's random value. Rotate mode sends
 * the raw angle.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.text.TextUtils;

import app.util.AesUtil;
import app.model.request.ClickWordRequest;
import app.util3.Logger;
import app.welfare.WelfareRepository;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

import com.meta.android.mpg.shared.data.model.ResultCallback;

//验证码presenter
public class CaptchaPresenter extends BasePresenter<CaptchaPresenterView> implements MvpView {

    /**
     * Replaced on each successful load; a failed load keeps the previous captcha.
     */
    private ClickWordRequest captcha;
    private WelfareRepository verifyApi = new WelfareRepository();

    public CaptchaPresenter(CaptchaPresenterView view) {
        super(view);
    }


    public void verifyCaptcha(String data) {
        // With no loaded captcha or no token, nothing is sent and the view receives no callback.
        if (captcha == null || TextUtils.isEmpty(captcha.token)) {
            Logger.debug("checkCaptcha data error");
            return;
        }
        String encodeData = null;
        //点字模式
        if (!isRevolveMode() && !TextUtils.isEmpty(captcha.random)) {
            // If random is empty in word mode, encodeData stays null and is sent that way.
            encodeData = AesUtil.encryptAes(data, captcha.random);
        }
        String revolveData = isRevolveMode() ? data : null;
        Logger.debug("checkCaptcha encode data:" + encodeData + "revolve:" + revolveData);
        verifyApi.verifyTemplate(encodeData, revolveData, captcha.token, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideStatus();
                if (view != null) {
                    view.onCaptchaChecked(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                hideStatus();
                if (view != null) {
                    // Failures are reported as a null token, so the view treats them like a
                    // rejected answer.
                    view.onCaptchaChecked(null);
                }
            }
        });
    }

    public boolean hasCaptcha() {
        return captcha != null;
    }

    // 是否是旋转模式
    public boolean isRevolveMode() {
        // Only a loaded captcha whose type equals "revolve" counts as rotate mode; everything else
        // is word mode.
        return captcha != null && "revolve".equals(captcha.type);
    }

    public void loadCaptcha() {
        showLoading();
        verifyApi.createVerifyTemplate(new ResultCallback<ClickWordRequest>() {
            @Override
            public void onSuccess(ClickWordRequest result) {
                captcha = result;
                hideStatus();
                if (view != null) {
                    view.onCaptchaLoaded(result, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                hideStatus();
                if (view != null) {
                    view.onCaptchaLoaded(null, message);
                }
            }
        });
    }

}
