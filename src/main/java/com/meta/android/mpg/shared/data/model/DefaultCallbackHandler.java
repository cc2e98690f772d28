/*
 * Concrete subclass that adds nothing, so it behaves exactly like BaseCallbackHandler.
 */
package com.meta.android.mpg.shared.data.model;

public class DefaultCallbackHandler extends BaseCallbackHandler {

}
