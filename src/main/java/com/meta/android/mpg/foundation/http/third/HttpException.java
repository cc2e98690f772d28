package com.meta.android.mpg.foundation.http.third;

/**
 * Reports an answer whose status is not 2xx. The response keeps the status and the body.
 */
public class HttpException extends Exception
{
    private final HttpResponse response;

    public HttpException(HttpResponse response)
    {
        super("http status " + (response != null ? response.getStatusCode() : 0));
        this.response = response;
    }

    public HttpResponse getHttpResponse()
    {
        return response;
    }
}
