/*
 * Turns text from a subclass into a request body; HttpRequester.request wraps a BodyProvider this
 * way.
 */
package com.meta.android.mpg.foundation.http.third;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body made of text, written as UTF-8.
 */
public abstract class StringRequestBody implements HttpRequester.Body
{
    public abstract String getContent();

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        // getContent is asked at write time on the sending thread, and again on each retry; null
        // content sends an empty body.
        String content = getContent();
        if (content != null)
        {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
