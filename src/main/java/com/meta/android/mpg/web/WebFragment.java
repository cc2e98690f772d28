/*
 * Shows either inline HTML or a remote page in a RoundedWebView, with a title bar and a
 * load-status overlay, and reacts to app-wide event codes. The factory methods store parameters as
 * arguments. onCreate reads them back and reports a page view, and onCreateView registers five
 * event codes. onViewCreated binds the views, sizes the title bar, wires the web clients and
 * JavaScript bridge, then starts loading. Page callbacks switch between the loading, error and
 * content states through the shared loadError flag. The source type chosen at creation drives
 * layout, back handling and analytics, and onDestroyView unregisters the codes and destroys the
 * web view.
 */
package com.meta.android.mpg.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.analytics.EventReporter;
import app.analytics.PageTimer;
import app.web.bridge.JsBridge;
import app.web.bridge.WebNavigator;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;
import b.b.a.a.d.server.NetworkConfig;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.NetworkUtils;
import app.util3.ScreenUtils;
import app.webview.FileChooserClient;
import app.webview.PageWebViewClient;
import game.sdk.core.api.internal.webview.WebDownloadListener;
import app.webview.WebViewUtil;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.RoundedWebView;

import java.util.HashMap;

public class WebFragment extends Fragment implements EventListener {

  public static final String TAG = "WebviewFragment";

  public static final String EXTRA_URL = "extra_url";
  private static final String EXTRA_SHOW_TITLE_LAYOUT = "EXTRA_SHOW_TITLE_LAYOUT";
  private static final String EXTRA_MENU_TITLE = "extra_menu_title";
  private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
  private static final String EXTRA_TYPE_FROM = "EXTRA_TYPE_FROM";
  private static final String EXTRA_MENU_TYPE = "EXTRA_MENU_TYPE";
  /**
   * Source types set the title height (42dp only for type 1, otherwise 50dp). Type 1 also hides
   * the back button, types 2 and 3 use the overlay styling, and type 3 gets a zero top margin.
   * handleBack closes the page differently for types 1 and 4.
   */
  public static final int TYPE_FROM_WEB_FRAGMENT = 1;
  public static final int TYPE_FROM_ASSIST_EXPLAIN_PAGE = 2;
  public static final int TYPE_FROM_CUSTOMER_ACTIVITY = 3;
  public static final int TYPE_FROM_HOST_FRAGMENT = 4;
  /**
   * This flag is set by the error callback and cleared when a page starts. While it is true,
   * progress and page-finished callbacks leave the error view in place.
   */
  private boolean loadError = false;
  private FrameLayout webContainer;

  private FileChooserClient activityResultHandler;
  private String url;

  private int sourceType = TYPE_FROM_WEB_FRAGMENT;

  private String menuType = MenuType.H5.getType();
  private boolean showTitleLayout;
  private String title;
  private String content;
  private LoadStatusView loadStatusView;
  private CommonTitleLayout titleLayout;
  private RoundedWebView webView;
  /**
   * Holds the title visibility recorded by event 1006 for each URL, which shouldShowTitle consults
   * when a page finishes. The map is created lazily and dropped in onDestroyView.
   */
  private HashMap<String, Boolean> urlTitleFlags;
  /**
   * This is set only when the parent fragment implements CutGuideListener, and is used to close
   * the page for the host-fragment type.
   */
  private CutGuideListener host;


  /**
   * jsEvent is stored in the content slot, so a non-empty value is loaded as inline HTML instead
   * of the URL.
   */
  public static WebFragment newInstance(String url, String jsEvent, String title) {
    return buildInstance(url, jsEvent, title, TYPE_FROM_HOST_FRAGMENT, null, true);
  }

  public static WebFragment create(String url, String content, String title, int typeFrom) {
    return buildInstance(url, content, title, typeFrom, null, true);
  }

  public static WebFragment newInstanceWithTitle(String url, String title, String menuType) {
    return buildInstance(url, null, title, WebFragment.TYPE_FROM_WEB_FRAGMENT, menuType, true);
  }

  /**
   * Empty strings are left out of the bundle so that readArguments falls back to its defaults.
   * Every factory passes showTitle as true.
   */
  private static WebFragment buildInstance(String url, String content, String title,
      int typeFrom, String menuType, boolean showTitle) {
    WebFragment fragment = new WebFragment();
    Bundle args = new Bundle();
    if (!TextUtils.isEmpty(url)) {
      args.putString(EXTRA_URL, url);
    }
    if (!TextUtils.isEmpty(title)) {
      args.putString(EXTRA_MENU_TITLE, title);
    }

    if (!TextUtils.isEmpty(content)) {
      args.putString(EXTRA_CONTENT, content);
    }

    if (!TextUtils.isEmpty(menuType)) {
      args.putString(EXTRA_MENU_TYPE, menuType);
    }

    args.putInt(EXTRA_TYPE_FROM, typeFrom);
    args.putBoolean(EXTRA_SHOW_TITLE_LAYOUT, showTitle);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getParentFragment() instanceof CutGuideListener) {
      host = (CutGuideListener) getParentFragment();
    }
    // Arguments must be read before reportPageView, because that method branches on sourceType.
    readArguments();
    reportPageView();
  }

  private void readArguments() {
    Bundle args = getArguments();
    if (args == null) {
      return;
    }
    // Only http URLs go through NetworkConfig domain resolution. Any other value is kept
    // unchanged.
    this.url = resolveUrl(args.getString(EXTRA_URL));
    showTitleLayout = args.getBoolean(EXTRA_SHOW_TITLE_LAYOUT, true);
    title = args.getString(EXTRA_MENU_TITLE, "");
    content = args.getString(EXTRA_CONTENT, "");
    // There is no default here, so a missing type reads as 0, which matches none of the source
    // constants.
    sourceType = args.getInt(EXTRA_TYPE_FROM);
    menuType = args.getString(EXTRA_MENU_TYPE, MenuType.H5.getType());
  }

  private String resolveUrl(String url) {
    if (WebViewUtil.isHttpUrl(url)) {
      return NetworkConfig.getInstance().resolveDomain(url);
    } else {
      return url;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // These codes must match the unregister calls in onDestroyView. Because registration follows
    // the view's lifetime, a fragment without a view receives no events.
    EventBus.getInstance().register(1001, this);
    EventBus.getInstance().register(1006, this);
    EventBus.getInstance().register(1007, this);
    EventBus.getInstance().register(1100, this);
    EventBus.getInstance().register(3020, this);
    return inflater.inflate(ResourceUtil.getLayout("mpg_assistant_fragment_free_skin"), container,
        false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews();
    updateTitleBar();
    loadStatusView.setOnActionCallBack(new LoadStatusView.OnActionCallBack() {
      @Override
      public void onRetry() {
        retryLoad();
      }

      @Override
      public void onReload() {
        webView.loadUrl(url);
      }
    });
    setupWebView();
    loadContent();
  }

  private void updateTitleBar() {
    titleLayout.setTitle(title);
    // Overlay types 2 and 3 get a plain white shape, and the other types get rounded top corners.
    titleLayout.setBackgroundResource(
        ResourceUtil.getDrawableId(
            isOverlayType() ? "mpg_shape_white" : "mpg_shape_white_top_corner_14"));
    titleLayout.setBackBtnVisible(sourceType != TYPE_FROM_WEB_FRAGMENT);
    // A hidden title bar gets height 0. That also removes the web container's top margin and
    // changes the padding values passed to the web view.
    updateLayoutMargins(showTitleLayout ? getTitleHeight() : 0, isCustomerServiceType());
  }

  private int getTitleHeight() {
    return ScreenUtils.dpToPx(getActivity(),
        sourceType == TYPE_FROM_WEB_FRAGMENT ? 42.0F : 50.0F);
  }

  private void updateLayoutMargins(int titleHeight, boolean isCustomerServiceType) {
    ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
    ((FrameLayout.LayoutParams) layoutParams).height = titleHeight;
    titleLayout.setLayoutParams(layoutParams);

    ViewGroup.LayoutParams webViewLayoutParams = webContainer.getLayoutParams();
    ((FrameLayout.LayoutParams) webViewLayoutParams).topMargin =
        isCustomerServiceType ? 0 : titleHeight;
    webContainer.setLayoutParams(webViewLayoutParams);

    updateWebViewPadding(titleHeight);
  }

  private void updateWebViewPadding(int titleHeight) {
    // Example with h = 14dp: a non-overlay type with the title hidden passes (h, h). With the
    // title shown it passes (0, h). Overlay types always pass (0, 0).
    int h = ScreenUtils.dpToPx(getActivity(), 14.0F);
    int horizontalPadding = isOverlayType() ? 0 : (titleHeight == 0 ? h : 0);
    int topPadding = isOverlayType() ? 0 : h;
    webView.setRadius(horizontalPadding, topPadding);
  }

  private boolean isOverlayType() {
    return sourceType == TYPE_FROM_ASSIST_EXPLAIN_PAGE || sourceType == TYPE_FROM_CUSTOMER_ACTIVITY;
  }

  private void bindViews() {
    // This needs the inflated view, so it must run from onViewCreated or later. getView returns
    // null before that.
    View rootView = getView();

    titleLayout = rootView.findViewById(ResourceUtil.getId("title_layout"));
    titleLayout.setActionCallback(new CommonTitleLayout.ActionCallback() {
      @Override
      public void onActionClick() {
      }

      @Override
      public void onBackClick() {
        handleBack();
      }
    });

    loadStatusView = rootView.findViewById(ResourceUtil.getId("load_status_view"));
    webView = rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "wv_webview"));
    webContainer = rootView.findViewById(ResourceUtil.getId("fL_parent_web"));
  }

  private void setupWebView() {
    WebViewUtil.configureSettings(webView);
    // The client is kept in a field so that onActivityResult can forward file-chooser results to
    // it.
    activityResultHandler = new FileChooserClient(this) {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Content is revealed at 80% progress rather than waiting for page-finished, unless an
        // error has been flagged.
        if (newProgress >= 80 && !loadError) {
          showContent();
        }
      }
    };
    webView.setWebChromeClient(activityResultHandler);
    PageWebViewClient pageWebViewClient =
        new PageWebViewClient(new PageWebViewClient.PageCallback() {
          @Override
          public void notifyPageFinished(String url) {
            // The title visibility is re-evaluated for each finished URL, so in-page navigation
            // can toggle it.
            updateTitleVisibility(shouldShowTitle(url));
            if (!loadError) {
              showContent();
            }
          }

          @Override
          public void notifyPageStarted(String url) {
            // Clearing the flag on each new navigation lets later progress or finish callbacks
            // show content again after an error.
            loadError = false;
            showLoading();
          }

          @Override
          public void notifyError(String url) {
            loadError = true;
            showLoadError();
            // This passes the fragment's url field, not the failing url given to the callback.
            NetworkConfig.getInstance().checkOldUrl(WebFragment.this.url);
          }
        });
    webView.setWebViewClient(pageWebViewClient);
    webView.setDownloadListener(new WebDownloadListener());
    WebNavigator navigator = new WebNavigator(getActivity(), webView);
    // Pages call the JsBridge through the global name MetaX.
    webView.addJavascriptInterface(new JsBridge(webView, navigator), "MetaX");
  }

  private void loadContent() {
    if (!TextUtils.isEmpty(content)) {
      Logger.log("content:%s", content);
      // The loading view is not shown for inline HTML. The page-started and progress callbacks
      // still drive the overlay. The UTF-8 encoding matches the charset meta tag that wrapHtml
      // adds.
      webView.loadDataWithBaseURL(null, wrapHtml(content), "text/html", "UTF-8", null);
    } else if (!TextUtils.isEmpty(url)) {
      Logger.log("url:%s", url);
      webView.loadUrl(url);
      loadStatusView.showLoading();
    } else {
      Logger.log("content和url都为空");
    }
  }

  private String wrapHtml(String html) {
    // Input that already contains a literal <body> tag is used as is. The check is case-sensitive,
    // so <BODY> would still be wrapped in the template.
    if (TextUtils.isEmpty(html) || html.contains("<body>")) {
      return html;
    }
    return String.format(
        "<!DOCTYPE html><html lang=\"en\"><head>"
            + "    <meta charset=\"UTF-8\">"
            + "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">"
            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
            + "    <title>Document</title></head><body>%s</body></html>",
        html);
  }

  private void showContent() {
    webView.setVisibility(View.VISIBLE);
    loadStatusView.setVisibility(View.GONE);
  }

  private void showLoading() {
    loadStatusView.showLoading();
    loadStatusView.setVisibility(View.VISIBLE);
  }

  private void retryLoad() {
    // Cancelling the pending error first keeps repeated retry taps from stacking delayed
    // callbacks.
    MainThreadHandler.get().removeCallbacks(errorRunnable);
    boolean isNetWorkConnected = NetworkUtils.isConnected();
    showLoading();
    if (isNetWorkConnected) {
      webView.loadUrl(url);
    } else {
      // When offline, the loading view shows for 200 ms before the error view returns, so the tap
      // gives visible feedback.
      MainThreadHandler.get().postDelayed(errorRunnable, 200L);
    }
  }

  private Runnable errorRunnable = new Runnable() {
    @Override
    public void run() {
      showLoadError();
    }
  };

  private void showLoadError() {
    loadStatusView.showError();
    loadStatusView.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.logWithTag("WebFragment", "onActivityresult.......");
    // The handler is still null if the view was never set up, and then the result is dropped.
    if (activityResultHandler != null) {
      activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }
  }


  @Override
  public void onDestroyView() {
    clearUrlFlags();
    EventBus.getInstance().unregister(1001, this);
    EventBus.getInstance().unregister(1006, this);
    EventBus.getInstance().unregister(1007, this);
    EventBus.getInstance().unregister(1100, this);
    EventBus.getInstance().unregister(3020, this);
    // The web view is destroyed only after the listeners are unregistered. The code values mirror
    // the ones in onCreateView.
    WebViewUtil.destroyWebView(webView);
    Logger.logWithTag("WebFragment", "onDestroyView.......", webView, url);
    super.onDestroyView();
  }

  private boolean isCustomerServiceType() {
    return sourceType == TYPE_FROM_CUSTOMER_ACTIVITY;
  }

  @Override
  public void onResume() {
    super.onResume();
    WebViewUtil.resumeWebView(webView);
    PageTimer.getInstance().startPage(title);
    Logger.logWithTag("WebFragment", "onResume.......", webView, url);
    // This runs on every resume, including the first one right after onViewCreated started
    // loading.
    reloadForMenuType();
  }

  private void reloadForMenuType() {
    // Only the LECOIN menu type reloads. The default H5 type never does.
    if (menuType.equals(MenuType.LECOIN.getType())) {
      webView.reload();
    }
  }

  @Override
  public void onPause() {
    // The web view is paused before the superclass call, and the page timer stops with the same
    // title key that onResume started.
    WebViewUtil.pauseWebView(webView);
    super.onPause();
    Logger.logWithTag("WebFragment", "onPause.......", webView, url);
    PageTimer.getInstance().endPage(title);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.logWithTag("WebFragment", "onDestroy......." + url);
  }

  /**
   * Returns false when the web view is absent or has no history, which lets callers fall back to
   * closing the page.
   */
  public boolean tryGoBack() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  private void reportPageView() {
    if (sourceType == TYPE_FROM_WEB_FRAGMENT) {
      EventReporter.reportBoxWebShow(title);
    } else if (sourceType == TYPE_FROM_CUSTOMER_ACTIVITY) {
      EventReporter.reportCustomerServiceCenterShow();
    }
  }

  @Override
  public void onEvent(Event event) {
    int type = event.getCode();
    Object payload = event.getData();
    Logger.log("webFragment event id:" + type);
    if (type == 1001) {
      if (webView != null) {
        WebViewUtil.loadJs(webView, "realNameAuthCallBack");
      }
    } else if (type == 1006) {
      if (payload != null && payload instanceof Bundle) {
        Bundle bundle = (Bundle) payload;
        boolean showTitle = bundle.getBoolean(EXTRA_SHOW_TITLE_LAYOUT, true);
        String targetUrl = bundle.getString("EXTRA_URL");
        // Events 1006 and 1007 carry a target URL and are ignored unless it equals the page
        // currently shown. Pages shown by other fragments are therefore left alone.
        if (TextUtils.isEmpty(targetUrl) || !TextUtils.equals(targetUrl, webView.getUrl())) {
          return;
        }
        if (webView != null) {
          // Storing the flag lets shouldShowTitle reapply it when this URL finishes loading again,
          // for example after navigating back to it.
          putUrlTitleFlag(webView.getUrl(), showTitle);
        }
        updateTitleVisibility(showTitle);

      }
    } else if (type == 1007) {
      if (payload != null && payload instanceof Bundle) {
        Bundle bundle = (Bundle) payload;
        String targetUrl = bundle.getString("EXTRA_URL");
        if (TextUtils.isEmpty(targetUrl) || !TextUtils.equals(targetUrl, webView.getUrl())) {
          return;
        }
        handleBack();
      }
    } else if (type == 1100) {
      // Event 1100 calls the same page callback as 1001 but passes the argument close.
      WebViewUtil.loadJsWithArgs(webView, "realNameAuthCallBack", "close");
    } else if (type == 3020) {
      WebViewUtil.loadJs(webView, "refreshUI");
    }
  }

  public void updateTitleVisibility(boolean show) {
    if (titleLayout != null) {
      updateLayoutMargins(show ? getTitleHeight() : 0, isCustomerServiceType());
    }
  }

  /**
   * Steps are tried in order. Web history comes first, then a hosting MpgWebActivity is finished.
   * Otherwise type 1 closes through PurchaseManager and type 4 asks the host to close with code
   * 100. Types 2 and 3 outside MpgWebActivity do nothing once history is exhausted.
   */
  private void handleBack() {
    boolean intercept = tryGoBack();
    if (!intercept) {
      Activity activity = getActivity();
      boolean isWebActivity = getActivity() instanceof MpgWebActivity;
      if (isWebActivity) {
        activity.finish();
        return;
      }
      if (sourceType == TYPE_FROM_WEB_FRAGMENT) {
        PurchaseManager.getInstance().close();
      } else if (sourceType == TYPE_FROM_HOST_FRAGMENT && host != null) {
        host.closePage(100);
      }
    }
  }

  private void putUrlTitleFlag(String url, boolean show) {
    // The map is created lazily because most pages never receive event 1006.
    if (urlTitleFlags == null) {
      urlTitleFlags = new HashMap<>();
    }
    urlTitleFlags.put(url, show);
  }

  private void clearUrlFlags() {
    if (urlTitleFlags != null) {
      urlTitleFlags.clear();
      urlTitleFlags = null;
    }
  }

  /**
   * URLs that are not network URLs, such as an inline-HTML load, always fall back to
   * showTitleLayout. So does a network URL with no recorded flag.
   */
  private boolean shouldShowTitle(String url) {
    // 优先使用事件1006为该url记录的标题显示状态
    if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
      if (urlTitleFlags != null && urlTitleFlags.containsKey(url)) {
        return urlTitleFlags.get(url);
      }
    }
    return showTitleLayout;
  }
}
