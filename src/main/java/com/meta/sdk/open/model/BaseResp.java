/*
 * Base for responses holding an error code and message, where code 200 means success.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {

    private static final String META_RESP_ERROR_CODE = "meta_resp_error_code";
    private static final String META_RESP_ERROR_MESSAGE = "meta_resp_error_message";

    public int errorCode;
    public String errorMessage;

    public abstract int getType();

    public boolean isOk() {
        return this.errorCode == 200;
    }

    public void fromBundle(Bundle bundle) {
        // Keys absent from the Bundle give 0 and null, so such a response is not ok.
        this.errorCode = bundle.getInt(META_RESP_ERROR_CODE);
        this.errorMessage = bundle.getString(META_RESP_ERROR_MESSAGE);
    }
}
