/*
 * Sends HTTP requests through an HttpRequester and hands parsed results to a ResponseCallback.
 * Each request merges the common headers with the caller's own, passes the URL through
 * NetworkConfig and wraps the callback in CallbackWrapper. On success, ParseTask parses the body
 * on the worker executor and delivers the result on the callback executor. On failure, an error
 * code is worked out, NetworkConfig is asked to check the URL for some failures, and onError is
 * called on the thread that reported the failure.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;

import b.b.a.a.d.server.NetworkConfig;
import app.util3.AppContext;
import app.util3.ExecutorProvider;
import app.util3.Logger;

import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpException;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpRequesterFactory;
import com.meta.android.mpg.foundation.http.third.HttpResponse;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责Http请求发送和把响应内容解析为Java对象
 */
public class HttpClient
{

    /**
     * Runs on the worker executor; parsing happens here, while every result or error is posted to
     * the callback executor.
     */
    private static class ParseTask<T> implements Runnable
    {

        private HttpResponse response;
        private ResponseCallback<T> callback;

        public ParseTask(HttpResponse response, ResponseCallback<T> callback)
        {
            this.response = response;
            this.callback = callback;
        }

        private void notifyError(ResponseCallback callback, final int code, final String msg)
        {
            if (callback != null)
            {
                // Moves the error onto the callback executor, so every error from ParseTask
                // arrives on the same executor as successful results.
                ExecutorProvider.getInstance().callbackExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onError(code, msg);
                    }
                });
            }
        }

        @Override
        public void run()
        {
            if (callback == null)
            {
                return;
            }

            // A missing response and an empty body are handled the same way: error code 566, and
            // nothing is parsed.
            String json = response == null ? null : response.getBody();
            if (TextUtils.isEmpty(json))
            {
                notifyError(callback, 566, "Http response is empty.");
                return;
            }

            try
            {
                // parseResponse runs on the worker thread; only dispatch, or the error for a null
                // result, runs on the callback executor.
                final T parsed = callback.parseResponse(json);
                ExecutorProvider.getInstance().callbackExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (parsed != null)
                        {
                            callback.dispatch(parsed);
                        }
                        else
                        {
                            // A null parse result is reported as 477, the same code used when
                            // parseResponse throws.
                            callback.onError(477, "parse json error");
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // Exceptions from parseResponse are caught here so the callback still gets an
                // error instead of silence.
                notifyError(callback, 477, "parse json error");
            }
        }
    }

    private static class CallbackWrapper<T> implements HttpCallback
    {
        private String url;
        private ResponseCallback<T> callback;

        public CallbackWrapper(String url, ResponseCallback<T> callback)
        {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onSuccess(HttpResponse response)
        {
            if (callback != null)
            {
                // A null callback skips parsing entirely, since no one would receive the result.
                ExecutorProvider.getInstance().workerExecutor().execute(new ParseTask<T>(response, callback));
            }
        }

        @Override
        public void onFailure(Exception e)
        {
            // 555 is used when no HTTP status is available, either because the exception is not an
            // HttpException or because it carries no response.
            int code = 555;
            if (e instanceof HttpException)
            {
                HttpException httpExcption = (HttpException) e;
                HttpResponse response = httpExcption.getHttpResponse();
                code = response != null ? response.getStatusCode() : 555;
                Logger.log("http exception: code = " + code);
            }

            Logger.log("http exception:", e.getMessage());

            // The URL is checked only for status 500 to 554 or an unknown host; for example, 503
            // triggers the check, while 404 and the default 555 do not.
            if (code >= 500 && code < 555
                    || e instanceof UnknownHostException/* 找不到host exception */)
            {
                Logger.log("http exception: start checkurl");
                NetworkConfig.getInstance().checkOldUrl(url);
            }


            // This onError runs on the thread that reported the failure, not on the callback
            // executor that ParseTask uses.
            if (callback != null)
            {
                callback.onError(code, toErrorMessage(e));
            }
        }

        private String toErrorMessage(Exception e)
        {
            return (e instanceof UnknownHostException) ? "网络请求失败，请检查网络" : e.getMessage();
        }
    }

    private static HttpClient instance;

    public static HttpClient getInstance()
    {
        if (instance == null)
        {
            synchronized (HttpClient.class)
            {
                if (instance == null)
                {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpRequester httpClient;

    private HttpClient()
    {
    }

    /**
     * A null context is rejected with an exception; a second call keeps the requester that already
     * exists.
     */
    public void init(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("call init method to init context");
        }

        if (httpClient == null)
        {
            httpClient = HttpRequesterFactory.create(context);
        }
    }

    public <T> void get(String url, Map<String, Object> data, ResponseCallback<T> callback)
    {
        getWithHeaders(url, null, data, callback);
    }

    public <T> void getWithHeaders(String url, Map<String, String> headers, Map<String, Object> data,
            ResponseCallback<T> callback)
    {
        // GET parameters go into the URL query string, and the request is sent without a body.
        url = UrlUtils.buildUrl(url, data);
        request(url, "GET", headers, null, callback);
    }

    public <T> void post(String url, Map<String, Object> data, ResponseCallback<T> callback)
    {
        postWithHeaders(url, null, data, callback);
    }

    public <T> void postWithHeaders(String url, Map<String, String> headers, Map<String, Object> data,
            ResponseCallback<T> callback)
    {
        Map<String, String> _headers = new HashMap<String, String>();
        {
            // The form content type is put first, so a Content-Type in the caller's headers
            // replaces it.
            _headers.put("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null && !headers.isEmpty())
            {
                _headers.putAll(headers);
            }
        }

        FormRequestBody body = new FormRequestBody(data);

        request(url, "POST", _headers, body, callback);
    }

    public <T> void postJson(String url, Map<String, Object> data, ResponseCallback<T> callback)
    {
        // No Content-Type is added on this path; only the common headers and the given map are
        // sent.
        postJsonWithHeaders(url, new HashMap<String, String>(), data, callback);
    }

    public <T> void postJsonWithHeaders(String url, Map<String, String> headers, Map<String, Object> data,
            ResponseCallback<T> callback)
    {
        JsonRequestBody body = new JsonRequestBody(data);
        request(url, "POST", headers, body, callback);
    }

    private <T> void request(String url, String method, Map<String, String> headers, HttpRequester.Body body,
            ResponseCallback<T> callback)
    {

        // The common headers form the base, and per-call headers with the same name replace them;
        // for example, a caller's Content-Type overrides one supplied by a provider.
        Map<String, String> newHeaders = CommonHeaders.getInstance().getHeaders();
        if (headers != null && !headers.isEmpty())
        {
            newHeaders.putAll(headers);
        }

        url = resolveUrl(url);

        // If init was never called, the requester is created here from the global context when
        // that context is available.
        if (null == httpClient && null != AppContext.getContext())
        {

            httpClient = HttpRequesterFactory.create(AppContext.getContext());

        }

        try
        {
            // A new wrapper is made for each request, so the resolved URL passed to NetworkConfig
            // on failure is the one that was actually sent.
            httpClient.execute(url, method, newHeaders, body, new CallbackWrapper<T>(url, callback));
        }
        catch (Exception e)
        {
            Logger.log("http exception:", e.getMessage());
            if (callback != null)
            {
                // Exceptions thrown while starting the request, including those from a missing
                // requester, are reported synchronously with code 555.
                callback.onError(555, e.getMessage());
            }
        }

    }

    /**
     * Every request URL passes through NetworkConfig.resolveDomain before it is sent.
     */
    private String resolveUrl(String url)
    {
        return NetworkConfig.getInstance().resolveDomain(url);
    }
}
