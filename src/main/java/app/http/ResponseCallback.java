/*
 * Base for HTTP callbacks: parseResponse turns the body into a T, and dispatch decides between
 * onSuccess and onError. A parsed ResponseResult that reports failure goes to onError, and an
 * unauthorized one also posts event 4001 when shouldReportError allows it.
 */
package app.http;

import app.event.EventBus;

import com.meta.android.mpg.shared.data.model.ResponseResult;

/**
 * HTTP返回回调
 */
public abstract class ResponseCallback<T>
{
    public abstract T parseResponse(String response);


    protected void dispatch(T response)
    {
        // Only ResponseResult values are checked for a success flag; any other parsed type goes
        // straight to onSuccess.
        if (response instanceof ResponseResult)
        {
            ResponseResult result = (ResponseResult) response;
            if (!result.isSuccess())
            {
                onError(result.code, result.message);
                // onError is called before the event is posted, and onSuccess is never called for
                // a failed result.
                if (shouldReportError()) {
                    // 未授权登录由http上报
                    if(result.isUnauthorized()) {
                        EventBus.getInstance().post(4001);
                    }
                }
                return;
            }
        }
        onSuccess(response);
    }

    /**
     * Subclasses return false to stop the unauthorized event from being posted; onError is still
     * called either way.
     */
    public boolean shouldReportError() {
        return true;
    }

    public abstract void onSuccess(T response);

    public abstract void onError(int code, String message);
}
