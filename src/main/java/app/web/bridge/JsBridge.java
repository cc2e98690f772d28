/*
 * Lets page JavaScript in a WebView call native code, either through individual
 * @JavascriptInterface methods or through exec, which takes a JSON request naming a method and its
 * parameters. exec parses the request with JsRequest. dispatch then looks the name up in a cache
 * of this class's declared methods and invokes it by reflection. When the request names an async
 * callback, dispatch runs on an IO executor and its result goes to that JS function on the main
 * executor. String results are JSON built by buildResult: 200 success, 501 bad request, 502
 * failure, 302 accepted for async. UI work is moved to the main thread, and navigation and payment
 * go to the WebNavigator.
 */
package app.web.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import app.account.AccountManager;
import app.lifecycle.ActivityTracker;
import app.analytics.EventBuilder;
import app.analytics.PlayEvents;
import app.purchase.PurchaseManager;
import app.event.EventBus;
import app.gardero.GardeRoProvider;
import app.gardero.SdkLocator;
import app.params.CommonParams;
import app.realname.RealNameItem;
import app.realname.dialog.RealNameDialogFragment;
import app.util3.AppContext;
import app.util3.BrowserLauncher;
import app.util3.CacheStore;
import app.util3.ClipboardUtil;
import app.util3.ExecutorProvider;
import app.util3.JsonUtil;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.StringUtil;
import app.webview.WebViewUtil;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.MemberPayRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sdk.core.SdkCore;

public class JsBridge {
    private WebView webView;
    private WebNavigator navigator;
    /**
     * Maps each declared method name, annotated or not, to its Method; no method here is
     * overloaded, so no name is shadowed.
     */
    private Map<String, Method> methodCache = new HashMap<>();
    private ExecutorProvider asyncExecutor;

    public JsBridge(WebView webView, WebNavigator navigator) {
        this.webView = webView;
        this.navigator = navigator;
        this.asyncExecutor = new ExecutorProvider();
        cacheMethods();
    }

    /**
     * Null params become an empty array so no-argument methods still match. A wrong argument count
     * or type makes invoke throw; that is caught and logged, and the call ends with a 502. A void
     * target such as saveValue yields null rather than an error.
     */
    private String dispatch(final JsRequest request) {
        String method = request.method;
        Object[] param = request.params;
        if (param == null) {
            param = new Object[]{};
        }
        if (StringUtil.isEmpty(method)) {
            return errorResponse();
        }
        // Refills the cache if it was somehow emptied, so a lookup never runs against an empty
        // map.
        if (methodCache.isEmpty()) {
            cacheMethods();
        }
        try {
            Method methodTarget = methodCache.get(method);
            if (methodTarget != null) {
                return (String) methodTarget.invoke(this, param);
            }
        } catch (Exception e) {
            Logger.error("MetaXJsInterface", "反射出错了.....", e);
        }
        return errorResponse();
    }

    private void cacheMethods() {
        Method[] methods = JsBridge.class.getDeclaredMethods();
        // Makes private methods invokable through dispatch as well.
        Method.setAccessible(methods, true);
        for (Method method : methods) {
            methodCache.put(method.getName(), method);
        }
    }

    public String errorResponse() {
        return buildResult(502, "error", null);
    }

    public <T> String buildResult(int code, String msg, T data) {
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            // Android's JSONObject drops a key put with null, so okResponse produces
            // {"code":200,"msg":"success"} with no data field.
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = jsonObject.toString();
        Logger.info("MetaXJsInterface", "result=" + result);
        return result;
    }

    @JavascriptInterface
    public String closeActivity() {
        // JavaScript interface calls arrive off the UI thread, and WebView methods such as getUrl
        // must run on it, so the event 1007 with the current URL is posted from there.
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                data.putString("EXTRA_URL", webView.getUrl());
                EventBus.getInstance().post(1007, data);
            }
        });
        return okResponse();
    }

    @JavascriptInterface
    public String closeFloatBallMenu() {
        PurchaseManager.getInstance().hideMenu();
        return okResponse();
    }

    @JavascriptInterface
    public String copyTextToClipboard(final String text) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardUtil.copyToClipboard(text);
            }
        });
        return okResponse();
    }

    /**
     * meta-x统一JS入口
     */
    @JavascriptInterface
    public String exec(final String request) {
        Logger.debug("MetaXJsInterface", request);
        // Both an empty request and one that fails to parse or lacks a method name end with code
        // 501 and differ only in msg.
        if (StringUtil.isEmpty(request)) {
            return buildResult(501, "current parameter is empty", null);
        }
        final JsRequest bridgeRequest = JsRequest.parse(request);
        if (bridgeRequest == null || StringUtil.isEmpty(bridgeRequest.method)) {
            return buildResult(501, "parameter parse error", null);
        }

        // For example, {"method":"getUserUUID","asyncCallback":"cb"} returns
        // {"code":302,"msg":"async"} at once, and cb later receives the success JSON on the main
        // thread.
        if (!StringUtil.isEmpty(bridgeRequest.asyncCallback)) {
            asyncExecutor.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String result = dispatch(bridgeRequest);
                    asyncExecutor.getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            WebViewUtil.loadJsWithArgs(webView, bridgeRequest.asyncCallback, result);
                        }
                    });
                }
            });
            return buildResult(302, "async", null);
        } else {
            return dispatch(bridgeRequest);
        }
    }

    public <T> String successResponse(T data) {
        return buildResult(200, "success", data);
    }

    @JavascriptInterface
    public String getAppChannel() {
        // A constant channel string, independent of the build.
        return successResponse("intermodal");
    }

    @JavascriptInterface
    public String getAppVersionCode() {
        int code = GardeRoProvider.getSdk().getVersionCode();
        // The code is clamped from below: 2500000 is reported as 3000000, while 3100000 passes
        // through unchanged.
        return successResponse(code < 3000000 ? 3000000 : code);
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return successResponse(GardeRoProvider.getSdk().getVersionName());
    }

    @JavascriptInterface
    public String getBaseParams() {
        Map<String, String> params = CommonParams.buildCommonParams();
        AccountInfo account = AccountManager.getInstance().getAccount();
        // uuid and Authorization are added only for a non-empty account uuid. data is the params
        // JSON serialised as a string, so the page must parse it a second time.
        if (!StringUtil.isEmpty(account.uuid)) {
            params.put("uuid", account.uuid);
            params.put("Authorization", app.account2.AccountManager.getInstance().getGameToken(account.uuid));
        }
        return successResponse(new JSONObject(params).toString());
    }

    @JavascriptInterface
    public String getCacheValue(String key) {
        // Returns the stored string as it is, not wrapped by buildResult; a missing key gives the
        // default "".
        return CacheStore.getString(AppContext.getContext(), key, "");
    }

    @JavascriptInterface
    public String getLeCoinsPrice() {
        return successResponse("");
    }

    @JavascriptInterface
    public String getSvipDesc() {
        InitConfig.SvipConfig svipConfig = SdkCore.getInstance().getInitConfig().svip;
        // Missing config or description falls back to "" inside a success result.
        String desc = svipConfig != null && svipConfig.descOfPrivileges != null ? svipConfig.descOfPrivileges : "";
        return successResponse(desc);
    }

    @JavascriptInterface
    public String getUserInfo() {
        AccountInfo account = AccountManager.getInstance().getAccount();
        Map<String, Object> info = account.toMap();
        // The account map is extended with the game token under "token" before it is serialised
        // into data.
        info.put("token", app.account2.AccountManager.getInstance().getGameToken(account.uuid));
        return successResponse(JsonUtil.toJson(info));
    }

    @JavascriptInterface
    public String getUserUUID() {
        return successResponse(AccountManager.getInstance().getAccount().uuid);
    }

    @JavascriptInterface
    public String goBack() {
        if (navigator != null) {
            navigator.goBack();
        }
        // Reports success before navigation runs; the real outcome reaches the page later through
        // the goBackResult JS callback.
        return successResponse(true);
    }

    @JavascriptInterface
    public String goDetail(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL is rejected with 502; a missing navigator still returns success.
            return errorResponse();
        }
        if (navigator != null) {
            navigator.goDetail(url);
        }
        return okResponse();
    }

    public String okResponse() {
        return successResponse(null);
    }

    @JavascriptInterface
    public String isGameInstall(String gameId, String packageName) {
        // Reports true whatever the arguments.
        return successResponse(true);
    }

    @JavascriptInterface
    public String isInstalledAliPay() {
        return successResponse(true);
    }

    @JavascriptInterface
    public String isInstalledWX() {
        return successResponse(BrowserLauncher.isAppInstalled(AppContext.getContext()));
    }

    @JavascriptInterface
    public String isLeCoinRechargeOpen() {
        return successResponse(0);
    }

    @JavascriptInterface
    public String isVirtualEnv() {
        return successResponse(SdkLocator.getHelper().isVirtualEnv());
    }

    @JavascriptInterface
    public String nativeAnalytics(String action, String category, String jsonExtra) {
        // A non-empty jsonExtra is decoded as a JSON object and all its fields become event
        // properties.
        if (action.isEmpty()) {
            return errorResponse();
        }
        EventBuilder builder = EventBuilder.create(action);
        if (!jsonExtra.isEmpty()) {
            builder.putAll((Map) JsonUtil.fromJson(jsonExtra, new TypeToken<Map<String, Object>>() {
            }.getType()));
        }
        builder.send();
        return successResponse(true);
    }

    @JavascriptInterface
    public String openNewWeb(String url, String tag) {
        if (navigator != null) {
            navigator.openNewWeb(tag, url);
        }
        return okResponse();
    }

    @JavascriptInterface
    public void saveValue(String key, String value) {
        // Void, so a call through exec gets null back.
        CacheStore.putString(AppContext.getContext(), key, value);
    }

    @JavascriptInterface
    public void sendStatsEvent(Map<String, String> map) {
        if (map == null || !map.containsKey("kind")) {
            return;
        }
        // "kind" is removed from the map and names the event; every remaining entry becomes a
        // property. The caller's map is modified.
        EventBuilder builder = PlayEvents.createEvent(map.remove("kind"));
        if (!map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }
        builder.send();
    }

    @JavascriptInterface
    public String setNativeTitleShow(final Object showTitle) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean show;
                try {
                    // Only "true" in any case gives true; null becomes "null" and yields false.
                    show = Boolean.parseBoolean(String.valueOf(showTitle));
                } catch (Exception e) {
                    show = true;
                }
                Bundle data = new Bundle();
                data.putBoolean("EXTRA_SHOW_TITLE_LAYOUT", show);
                data.putString("EXTRA_URL", webView.getUrl());
                EventBus.getInstance().post(1006, data);
            }
        });
        return successResponse(null);
    }

    @JavascriptInterface
    public String showRealNameAuthDialog(int type, String json) {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        // Without a top activity no dialog is shown, but success is still returned; unparseable
        // JSON shows the dialog with empty title and description.
        if (topActivity != null) {
            RealNameItem item = JsonUtil.fromJson(json, RealNameItem.class);
            String title = item != null ? item.title : "";
            String desc = item != null ? item.desc : "";
            Map props = item != null ? item.props : null;
            RealNameDialogFragment.showWithExtras(topActivity.getFragmentManager(), type, title, desc, props);
        }
        return successResponse(null);
    }

    @JavascriptInterface
    public String showTextTipsDialog(String content) {
        if (navigator != null) {
            navigator.showTextTips(content);
        }
        return okResponse();
    }

    @JavascriptInterface
    public String startCommonPay(String jsonString) {
        MemberPayRequest request = JsonUtil.fromJson(jsonString, MemberPayRequest.class);
        if (request == null) {
            // JSON that fails to parse is answered with 502 "params error" before any order is
            // created.
            return buildResult(502, "params error", null);
        }
        navigator.startCommonPay(request);
        return okResponse();
    }

    @JavascriptInterface
    public String startPay(int payChannel, String productCode, int price, String productName, String memberType, String happyCoin, String sceneCode, String extra) {
        MemberParam memberParam = new MemberParam();
        memberParam.payChannel = payChannel;
        memberParam.productCode = productCode;
        memberParam.price = price;
        // The count is fixed at 1, and an empty sceneCode defaults to "150".
        memberParam.productCount = 1;
        memberParam.productName = productName;
        memberParam.memberType = memberType;
        memberParam.happyCoin = happyCoin;
        memberParam.sceneCode = TextUtils.isEmpty(sceneCode) ? "150" : sceneCode;
        memberParam.cpExtra = extra;
        navigator.startPay(memberParam);
        return okResponse();
    }

    @JavascriptInterface
    public void toast(final String text) {
        // Void and posted to the main handler, so a call through exec returns null at once and the
        // toast appears later.
        MainThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
