package com.meta.android.mpg.foundation.http.third;

import android.content.Context;

/**
 * Creates the requester used by the SDK's HTTP client: one try per request, no retry.
 */
public class HttpRequesterFactory
{
    public static HttpRequester create(Context context)
    {
        return HttpRequester.create(context, 0);
    }
}
