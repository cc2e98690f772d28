package com.meta.android.mpg.foundation.http.third;

/**
 * Status code and body text of an answered request.
 */
public class HttpResponse
{
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body)
    {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * The body decoded as UTF-8; empty when the server sent none.
     */
    public String getBody()
    {
        return body;
    }
}
