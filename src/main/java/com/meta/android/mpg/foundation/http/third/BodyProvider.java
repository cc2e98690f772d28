package com.meta.android.mpg.foundation.http.third;

/**
 * Supplies the body text of a request; asked on the worker thread just before sending.
 */
public interface BodyProvider
{
    String getBody();
}
