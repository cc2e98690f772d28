/*
 * Runs a web authorization page in a WebView and turns its outcome into an AuthResp handed to
 * AuthManager.dispatchResult. Callers open it with start, and onCreate reads the URL extra before
 * initViews looks up the views, configures the WebView and loads the page. The WebViewClient
 * checks each navigation: a URL that AuthResultParser recognises as an auth result is parsed,
 * dispatched and closes the activity, while any other URL is loaded in place. The fields loading,
 * loadFailed and errorCode are shared between those callbacks and decide when the loading layout
 * hides and the WebView becomes visible; network failures show a dialog that dispatches a -6
 * failure.
 */
package com.meta.sdk.open.internal.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.meta.response.AuthManager;
import account.authorize.AuthorizeManager;
import auth.result.AuthResult;
import auth.result.AuthResultParser;
import app.util2.AppLog;
import app.util2.NetworkUtil;
import app.util2.ResourceUtil;

import com.meta.sdk.open.model.AuthResp;

public class AuthorizeWebActivity extends Activity {
    private static final String KEY_WEB_URL = "key_web_url";
    private static final String WEB_VIEW_TAG = "web_view";
    private static final String LOADING_LAYOUT_TAG = "loading_layout";

    public WebView webView;
    public String url;
    public LinearLayout loadingLayout;
    /**
     * True from the first onPageStarted until onPageFinished, so several page starts within one
     * load reset errorCode and show the loading layout only once.
     */
    public boolean loading;

    public AlertDialog errorDialog;
    /**
     * Set when a load cannot start while offline or when the WebView reports an error; while true,
     * onPageFinished keeps the WebView hidden.
     */
    public boolean loadFailed = false;
    /**
     * Last code from onReceivedError, cleared to 0 when a new load starts; any nonzero value keeps
     * the WebView from being shown.
     */
    public int errorCode;

    /**
     * The URL travels in the KEY_WEB_URL extra; a null or empty value makes onCreate finish
     * without loading anything.
     */
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, AuthorizeWebActivity.class).putExtra(KEY_WEB_URL, url));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.inflateLayout(this, "meta_open_activity_web"));

        url = getIntent().getStringExtra(KEY_WEB_URL);
        // An empty URL closes the activity before any view is set up, and no result is dispatched
        // in that case.
        if (TextUtils.isEmpty(url)) {
            AppLog.logInfo("AuthorizeWebActivity", "url is empty");
            finish();
            return;
        }

        AppLog.logInfo("AuthorizeWebActivity", "WebActivity:" + url);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is still null here when onCreate returned early on an empty URL.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // The clients are cleared before destroy, so callbacks arriving during teardown no
            // longer reach this activity's fields.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A showing dialog is dismissed whenever the activity pauses; showNetworkError builds a
        // fresh one on its next call.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    public final void initViews(){
        View backView = ResourceUtil.findViewByName(this, "iv_back");
        // Pressing back dispatches a -3 "user cancelled" failure before finishing, the same code
        // createErrorResp gives a cancelled result.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(AuthorizeManager.getInstance().failResponse(-3, "用户取消"));
                finish();
            }
        });

        // Both views must be found before initWebView and loadUrl run, since those dereference
        // them.
        loadingLayout = (LinearLayout) ResourceUtil.findViewByName(this, LOADING_LAYOUT_TAG);
        webView = (WebView) ResourceUtil.findViewByName(this, WEB_VIEW_TAG);
        initWebView();
        loadUrl();
    }

    public final void loadUrl() {
        // When offline the page is never requested: loadFailed is set and the error dialog shown,
        // so the WebView stays hidden.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoading();
            webView.loadUrl(url);
        } else {
            loadFailed = true;
            showNetworkError();
        }
    }

    public final void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page, while saved passwords and file access
        // are off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLog.logInfo("AuthorizeWebActivity", "onPageStarted: " + url);
                // Only the first start of a load resets errorCode and shows the loading layout;
                // further starts before onPageFinished are ignored.
                if(!loading){
                    errorCode = 0;
                    loading = true;
                    showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.logInfo("AuthorizeWebActivity", "onPageFinished: " + url);
                loading = false;
                if(webView != null){
                    int progress = webView.getProgress();
                    // The loading layout hides only when progress has reached 100, so a finish
                    // reported during a partial load leaves it visible.
                    if(progress == 100){
                        hideLoading();
                    }
                }

                // The WebView is made visible only after a load with no recorded error code and no
                // earlier failure.
                if(errorCode == 0 && !loadFailed){
                    if(webView != null){
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppLog.logInfo("AuthorizeWebActivity", "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
                // The parameter shadows the field, so the outer instance is named to store the
                // code.
                AuthorizeWebActivity.this.errorCode = errorCode;
                showNetworkError();
                loadFailed = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 授权结果地址带有令牌，不写入日志
                if (AuthResultParser.isAuthResultUrl(url)) {
                    // A result URL is never loaded: it is parsed and passed to completeAuth, and
                    // returning true tells the WebView the navigation is handled.
                    completeAuth(AuthResultParser.parseAuthResult(url));
                    return true;
                }
                AppLog.logInfo("AuthorizeWebActivity", "shouldOverrideUrlLoading: " + url);

                // Every other URL is loaded by this same WebView and true is returned, so links
                // stay inside it; when offline it fails the same way as loadUrl.
                if (NetworkUtil.isNetworkAvailable(AuthorizeWebActivity.this)) {
                    if(webView != null){
                        webView.loadUrl(url);
                    }
                } else {
                    loadFailed = true;
                    showNetworkError();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                AppLog.logInfo("AuthorizeWebActivity", "onReceivedSslError: " + sslError.toString());
                //证书错误时中止加载
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppLog.logInfo("AuthorizeWebActivity", "onProgressChanged: " + newProgress);
            }
        });
    }

    /**
     * A successful result carries its token into a success response; otherwise createErrorResp
     * maps its code. Either way the response is dispatched and the activity finishes.
     */
    public final void completeAuth(AuthResult authResult){
        AuthResp authResp;
        if (authResult.isSuccess()) {
            authResp = AuthorizeManager.getInstance().successResponse(authResult.token);
        } else {
            int errCode = authResult.errCode;
            String errMsg = authResult.errMsg;
            authResp = createErrorResp(errCode, errMsg);
        }
        sendResult(authResp);
        finish();
    }

    public final AuthResp createErrorResp(int errCode, String errMsg) {
        // 用户取消(-4)返回 -3，其余错误统一返回 -4
        int respCode = -4;
        // For example errCode -4 becomes respCode -3 with message "用户取消", while errCode -1 becomes
        // a -4 response that keeps its own errMsg.
        if (errCode == -4) {
            respCode = -3;
            errMsg = "用户取消";
        }
        return AuthorizeManager.getInstance().failResponse(respCode, errMsg);
    }

    public final void sendResult(AuthResp resp) {
        // Every response leaves this activity only through AuthManager.dispatchResult.
        AuthManager.getInstance().dispatchResult(resp);
    }

    public final void showNetworkError() {
        try {
            // Each call replaces errorDialog with a new dialog. Its button dispatches a -6 failure
            // but does not finish the activity; if building or showing the dialog throws, the
            // exception is printed and no result is sent.
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle("网络错误")
                    .setMessage("请检查网络连接是否正常")
                    .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendResult(AuthorizeManager.getInstance().failResponse(-6, "网络错误"));
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }
}
