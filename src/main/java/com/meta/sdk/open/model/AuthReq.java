/*
 * Carries the parameters of an authorization request of type 1, and writes the state and visitor
 * flag into a Bundle alongside the base command type.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

public class AuthReq extends BaseReq {

    public String state;

    public Boolean forceAppAuth = false;

    /**
     * 是否需要游客登录
     */
    public boolean needVisitor = false;

    @Override
    public int getType() {
        return 1;
    }


    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // The state key is the same one AuthResp.fromBundle reads back.
        bundle.putString("meta_auth_request_state", this.state);
        bundle.putBoolean("meat_auth_request_visitor", this.needVisitor);
    }

    @Override
    public String toString() {
        return "AuthReq{" +
                "state='" + state + '\'' +
                ", forceAppAuth=" + forceAppAuth +
                ", needVisitor=" + needVisitor +
                '}';
    }
}
