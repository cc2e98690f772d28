package com.meta.android.mpg.foundation.http.third;

/**
 * Result of one request. Both methods are called on the requester's worker thread.
 */
public interface HttpCallback
{
    /**
     * The server answered with a 2xx status.
     */
    void onSuccess(HttpResponse response);

    /**
     * The request could not be sent or read, or the status was not 2xx (an {@link HttpException}
     * carrying the response).
     */
    void onFailure(Exception e);
}
