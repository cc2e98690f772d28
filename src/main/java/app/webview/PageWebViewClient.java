package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page client of the SDK's web pages: tells its callback when a page starts, finishes or fails to
 * load. Links that are not http(s) are handed to the app that opens them.
 */
public class PageWebViewClient extends WebViewClient {

    private final PageCallback callback;

    public PageWebViewClient(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebViewUtil.isHttpUrl(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            // no app opens this link
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.notifyPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.notifyPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a failed page counts; a failed image or script inside it does not.
        if (callback != null && request.isForMainFrame()) {
            callback.notifyError(request.getUrl().toString());
        }
    }

    public interface PageCallback {
        void notifyPageStarted(String url);

        void notifyPageFinished(String url);

        void notifyError(String url);
    }
}
