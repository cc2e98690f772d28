/*
 * Optional result hooks for a storage upload; both do nothing unless overridden.
 */
package sdk.core.base.impl.module.callback;

/**
 * 文件传到存储的结果，按需覆写；url 为文件在存储上的地址
 */
public abstract class UploadCallback2 {

    public void onSuccess(String url) {
    }

    public void onFailure(int code, String message) {
    }
}
