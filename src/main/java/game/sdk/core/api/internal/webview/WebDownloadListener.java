package game.sdk.core.api.internal.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import app.util3.AppContext;

/**
 * A download link in an SDK web page is handed to the phone's browser, which downloads the file.
 */
public class WebDownloadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            // no app can open the link
        }
    }
}
