/*
 * Reports that the agreement dialog is shown, shows it, and records the user's answer. Back
 * presses are ignored, so the only way out of the dialog is to choose. A reject stores false,
 * notifies the static callback and calls ExitHelper.exit; an accept stores true, finishes this
 * activity and then notifies.
 */
package com.meta.android.mpg.initialize.internal.feature.agreement;

import android.app.Activity;
import android.os.Bundle;

import app.analytics.EventReporter;
import app.storage.AgreementStore;
import app.ui.dialog2.AgreementDialog;
import app.util3.ExitHelper;

public class UserAgreementActivity extends Activity {

    /**
     * Static, so it outlives the activity; null is allowed and simply skips notification.
     */
    private static AgreementCallback agreementListener;

    @Override
    public void onBackPressed() {
        // 屏蔽返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.reportUserAgreementShow();
        showAgreementDialog();
    }

    private void showAgreementDialog() {
        AgreementDialog.show(this, new AgreementDialog.AgreementListener() {
            @Override
            public void onReject() {
                EventReporter.reportUserAgreementResult("不同意");
                // On both paths the choice is stored before the callback runs.
                AgreementStore.setAgreed(UserAgreementActivity.this, false);
                if (agreementListener != null) {
                    agreementListener.onAgreementResult(false);
                }
                ExitHelper.exit();
            }

            @Override
            public void onAccept() {
                EventReporter.reportUserAgreementResult("同意");
                AgreementStore.setAgreed(UserAgreementActivity.this, true);
                finish();
                if (agreementListener != null) {
                    agreementListener.onAgreementResult(true);
                }
            }
        });

    }

}
