package app.webview;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the SDK's web pages: a page's file input opens the system picker from the
 * fragment, and the picked files come back through the fragment's onActivityResult.
 */
public class FileChooserClient extends WebChromeClient {

    private static final int REQUEST_CODE_FILE_CHOOSER = 9527;

    private final Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public FileChooserClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A picker still open is answered with nothing before the new one starts.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException | IllegalStateException e) {
            this.filePathCallback = null;
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
