package com.meta.android.mpg.foundation.http.third;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests with HttpURLConnection on a worker thread and reports the answer to an
 * {@link HttpCallback}: a success on that thread, a failure on the main thread. A 2xx status goes to onSuccess; any other status goes to
 * onFailure as an {@link HttpException} holding the response; a connection or read error goes to
 * onFailure as it is, after the given number of retries.
 */
public class HttpRequester
{
    /**
     * The body of a request, written to the connection's output stream.
     */
    public interface Body
    {
        void writeTo(OutputStream out) throws IOException;
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory()
    {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread(r, "mpg-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int retryCount;

    private HttpRequester(int retryCount)
    {
        this.retryCount = Math.max(0, retryCount);
    }

    /**
     * @param retryCount how many more times a request is sent when the connection fails without
     *                   an answer; the context is not needed by HttpURLConnection
     */
    public static HttpRequester create(Context context, int retryCount)
    {
        return new HttpRequester(retryCount);
    }

    /**
     * Sends the text of the provider as the body (none when the provider is null).
     */
    public void request(String url, String method, Map<String, String> headers, final BodyProvider provider,
            HttpCallback callback)
    {
        Body body = null;
        if (provider != null)
        {
            body = new StringRequestBody()
            {
                @Override
                public String getContent()
                {
                    return provider.getBody();
                }
            };
        }
        execute(url, method, headers, body, callback);
    }

    public void execute(final String url, final String method, final Map<String, String> headers, final Body body,
            final HttpCallback callback)
    {
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HttpResponse response;
                try
                {
                    response = send(url, method, headers, body);
                }
                catch (Exception e)
                {
                    if (callback != null)
                    {
                        failOnMainThread(callback, e);
                    }
                    return;
                }
                if (callback == null)
                {
                    return;
                }
                int status = response.getStatusCode();
                if (status >= 200 && status < 300)
                {
                    callback.onSuccess(response);
                }
                else
                {
                    failOnMainThread(callback, new HttpException(response));
                }
            }
        });
    }

    /**
     * A failure reaches the callback on the main thread: HttpClient hands it straight to the caller, whose
     * failure paths update the screen.
     */
    private static void failOnMainThread(final HttpCallback callback, final Exception e)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFailure(e);
            }
        });
    }

    private HttpResponse send(String url, String method, Map<String, String> headers, Body body) throws IOException
    {
        IOException last = null;
        for (int i = 0; i <= retryCount; i++)
        {
            try
            {
                return sendOnce(url, method, headers, body);
            }
            catch (IOException e)
            {
                last = e;
            }
        }
        throw last;
    }

    private HttpResponse sendOnce(String url, String method, Map<String, String> headers, Body body)
            throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (headers != null)
            {
                for (Map.Entry<String, String> entry : headers.entrySet())
                {
                    if (entry.getKey() != null && entry.getValue() != null)
                    {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (body != null && !"GET".equalsIgnoreCase(method))
            {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try
                {
                    body.writeTo(out);
                }
                finally
                {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, readText(in));
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException
    {
        if (in == null)
        {
            return "";
        }
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1)
            {
                buffer.write(bytes, 0, n);
            }
            return buffer.toString("UTF-8");
        }
        finally
        {
            in.close();
        }
    }
}
