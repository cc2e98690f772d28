/*
 * Holds the result of an authorization, type 1 like AuthReq, built either by the success and fail
 * factories or read from a Bundle.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

public class AuthResp extends BaseResp {
    public String state;



    public String accessToken;

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Returns this so it can be chained onto the factories.
     */
    public AuthResp setState(String state) {
        this.state = state;
        return this;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        this.accessToken = bundle.getString("meta_auth_resp_access_token");
        this.state = bundle.getString("meta_auth_request_state");
    }

    public static AuthResp fail(int errCode, String errMsg) {
        AuthResp resp = new AuthResp();
        resp.errorCode = errCode;
        resp.errorMessage = errMsg;
        return resp;
    }

    public static AuthResp success(String accessToken) {
        AuthResp resp = new AuthResp();
        resp.accessToken = accessToken;
        // 200 is the code BaseResp.isOk checks, so only success responses report ok; fail leaves
        // accessToken null.
        resp.errorCode = 200;
        return resp;
    }
}
