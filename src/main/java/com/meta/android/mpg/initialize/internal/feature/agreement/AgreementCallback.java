/*
 * Receives whether the user accepted the agreement shown by UserAgreementActivity.
 */
package com.meta.android.mpg.initialize.internal.feature.agreement;

public interface AgreementCallback {

    void onAgreementResult(boolean accept);
}
