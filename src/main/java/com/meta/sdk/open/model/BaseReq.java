/*
 * Base for requests: subclasses give a type, and toBundle writes it under the command type key.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("meta_command_type", getType());
    }

}
