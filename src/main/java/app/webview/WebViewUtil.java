/*
 * Static helpers the SDK's web screens call on a WebView. configureSettings turns on JS and DOM
 * storage and fits pages to the view, loadJsWithArgs builds a call expression and runs it on the
 * view's thread, and destroyWebView detaches and frees the view. Each method that takes a WebView
 * returns quietly when it is null.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView helpers: settings of the SDK's pages, calls into the page's JS, and the WebView's
 * pause/resume/destroy.
 */
public class WebViewUtil {

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void configureSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an https page load some http content that the default
            // setting blocks.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Calls the page's global function without arguments.
     */
    public static void loadJs(WebView webView, String function) {
        // With no arguments this builds the plain call "function()".
        loadJsWithArgs(webView, function);
    }

    /**
     * Calls the page's global function. Numbers and booleans are passed as they are, every other
     * value as a JS string.
     */
    public static void loadJsWithArgs(final WebView webView, String function, Object... args) {
        if (webView == null || function == null || function.isEmpty()) {
            return;
        }
        StringBuilder script = new StringBuilder(function).append("(");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    script.append(",");
                }
                Object arg = args[i];
                // For example, loadJsWithArgs(w, "onPay", 3, true, "ok") builds
                // onPay(3,true,"ok"), and a null argument becomes "".
                if (arg instanceof Number || arg instanceof Boolean) {
                    script.append(arg);
                } else {
                    // JSONObject.quote escapes quotes, backslashes and control characters, so a
                    // value cannot end the JS string literal early.
                    script.append(JSONObject.quote(arg == null ? "" : String.valueOf(arg)));
                }
            }
        }
        script.append(")");
        final String js = script.toString();
        // evaluateJavascript must run on the WebView's thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19 on. Older versions run the script as a
                // javascript: URL, and neither path asks for a result.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // The view is removed from its parent before destroy, which is called last; after that the
        // WebView must not be used.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
