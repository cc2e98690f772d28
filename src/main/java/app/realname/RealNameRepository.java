/*
 * Wraps RealNameApi so that callers get ResultCallback results instead of raw HTTP replies. Each
 * method forwards to the matching API call through an anonymous JsonResponseCallback. Its errors
 * go to the inherited notifyError, and its successes go to the inherited dispatchResult. The
 * exception is checkRealNameRequired, which reduces the match reply to a single boolean itself.
 * The constructor creates one RealNameApi instance, and every call shares it.
 */
package app.realname;

import app.http.JsonResponseCallback;
import sdk.core.SdkCore;
import app.util3.LocationHelper;

import com.meta.android.mpg.account.internal.data.model.CheckResult;
import com.meta.android.mpg.account.internal.data.model.HitResult;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class RealNameRepository extends DefaultCallbackHandler {
    private final RealNameApi api;

    public RealNameRepository() {
        this.api = new RealNameApi();
    }

    /**
     * Asks the match endpoint whether the current location is a hit for the compliance config name
     * from the SDK init config.
     */
    public void checkRealNameRequired(final ResultCallback<Boolean> callback) {
        // Index 0 goes in as latitude and index 1 as longitude, following queryCommonMatch's
        // parameter order.
        final double[] location = LocationHelper.getLocation();
        final String queryKey = SdkCore.getInstance().getInitConfig().getComplianceConfigName();
        this.api.queryCommonMatch(location[0], location[1], queryKey, new JsonResponseCallback<ResponseResult<HitResult>>() {
            @Override
            public void onError(int i, String str) {
                RealNameRepository.this.notifyError(callback, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<HitResult> rr) {
                // Starts false, so a null reply, null data, or a null or empty result list all
                // report false. Only the first item counts, e.g. results whose first item is a hit
                // and whose second is a miss give true.
                boolean b = false;
                if (rr != null && rr.data != null) {
                    List<HitResult.HitItem> hitItemList = rr.data.getResults();
                    if (hitItemList != null && !hitItemList.isEmpty()) {
                        b = hitItemList.get(0).isHit();
                    }
                }
                // A null callback is skipped on success, while the error path passes it unchanged
                // to notifyError.
                if (callback != null) {
                    callback.onSuccess(b);
                }
            }
        });
    }

    public void saveAuth(String cardno, String realname, final ResultCallback<String> rc) {
        this.api.saveAuth(cardno, realname, new JsonResponseCallback<ResponseResult<String>>() {
            @Override
            public void onError(int i, String str) {
                RealNameRepository.this.notifyError(rc, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<String> rr) {
                // Unlike the check above, the whole ResponseResult is handed to the inherited
                // dispatchResult rather than inspected here.
                RealNameRepository.this.dispatchResult(rc, rr);
            }
        });
    }

    public void fetchAuthDetail(final ResultCallback<RealNameResult.AuthInfo> rc) {
        this.api.fetchAuthDetail(new JsonResponseCallback<ResponseResult<RealNameResult.AuthInfo>>() {
            @Override
            public void onError(int i, String str) {
                RealNameRepository.this.notifyError(rc, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<RealNameResult.AuthInfo> rr) {
                RealNameRepository.this.dispatchResult(rc, rr);
            }
        });
    }

    /**
     * Forwards in the same way as saveAuth and fetchAuthDetail, typed for the CheckResult reply.
     */
    public void querySurplusTime(final ResultCallback<CheckResult> rc) {
        this.api.querySurplusTime(new JsonResponseCallback<ResponseResult<CheckResult>>() {
            @Override
            public void onError(int i, String str) {
                RealNameRepository.this.notifyError(rc, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<CheckResult> rr) {
                RealNameRepository.this.dispatchResult(rc, rr);
            }
        });
    }
}
