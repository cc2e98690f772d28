/*
 * Fetches the SDK's init configuration with a POST that has no body, stores it in SdkCore on
 * success, preloads the menu icons it lists, then passes it to the optional callback. A reply the
 * server marks as unsuccessful goes down the same failure path as a transport error.
 */
package b.b.a.a.d.request;

import android.text.TextUtils;

import app.params.UrlUtils;
import app.http.HttpClient;
import app.http.JsonResponseCallback;
import sdk.core.SdkCore;
import app.util3.AppContext;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;

import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MenuItem;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class VerificationRequest {

    private static final String VERIFICATION_PATH =
            UrlUtils.prependBaseUrl("combine/sdk/v1/verification");

    /**
     * 预加载图标
     */
    private void cacheImages(InitConfig config) {
        if (config == null || config.menuList == null) return;

        // Both icon variants are preloaded at the same square size, 30 dp converted to pixels, and
        // null or empty URLs are skipped.
        int size = ScreenUtils.dp2px(AppContext.get(), 30.f);
        for (MenuItem item : config.menuList) {
            if (!TextUtils.isEmpty(item.iconSelected)) {
                ImageLoader.preload(item.iconSelected, size, size);
            }
            if (!TextUtils.isEmpty(item.icon)) {
                ImageLoader.preload(item.icon, size, size);
            }
        }
    }

    public void fetchVerification(ResultCallback<InitConfig> callback) {
        HttpClient.getInstance().postJson(
                VERIFICATION_PATH,
                null,
                new JsonResponseCallback<ResponseResult<InitConfig>>() {
                    @Override
                    public void onError(int httpCode, String message) {
                        if (callback != null) {
                            callback.onFailure(httpCode, message);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseResult<InitConfig> result) {
                        // A reply whose isSuccess is false reuses onError with the server's code
                        // and message, so the caller sees it like a network failure and the config
                        // is neither stored nor preloaded.
                        if (!result.isSuccess()) {
                            onError(result.code, result.message);
                            return;
                        }
                        // The config is stored before the callback runs, so code reached from
                        // onSuccess can already read it from SdkCore.
                        SdkCore.getInstance().setInitConfig(result.data);
                        cacheImages(result.data);
                        if (callback != null) {
                            callback.onSuccess(result.data);
                        }
                    }
                });
    }
}
