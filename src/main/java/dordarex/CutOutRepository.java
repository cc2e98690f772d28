/*
 * Adapts CutOutApi's JSON callbacks to ResultCallback through one lazily created shared instance.
 * Every public method forwards its arguments to the matching api call and supplies an anonymous
 * JsonResponseCallback. A successful response goes to dispatchResult, and a failure, with its code
 * and message, goes to notifyError; both are inherited from DefaultCallbackHandler. The class
 * keeps no state beyond its single CutOutApi, so calls are independent and may come in any order.
 */
package dordarex;

import app.http.JsonResponseCallback;

import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetListResult;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

public class CutOutRepository extends DefaultCallbackHandler {
    /**
     * Created on the first getInstance call and reused after that; the constructor is private, so
     * getInstance is the only way to obtain it.
     */
    private static CutOutRepository instance;
    /**
     * Built once in the constructor and used for every request of this instance.
     */
    private CutOutApi api;

    private CutOutRepository() {
        this.api = new CutOutApi();
    }

    public static CutOutRepository getInstance() {
        if (instance == null) {
            instance = new CutOutRepository();
        }
        return instance;
    }

    /**
     * The two ints pass through unchanged as page number and page size.
     */
    public void listAssets(int i, int i2, final ResultCallback<CutOutAssetListResult> resultCallback) {
        this.api.listAssets(i, i2, new JsonResponseCallback<ResponseResult<CutOutAssetListResult>>() {
            @Override
            public void onSuccess(ResponseResult<CutOutAssetListResult> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }

            @Override
            public void onError(int i, String str) {
                // The inner i and str shadow the outer parameters, so here they are the error code
                // and message from the api callback.
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }
        });
    }

    /**
     * Forwards the string, sent as originUrl, and hands the response to dispatchResult without
     * inspecting it here.
     */
    public void createAiTask(String str, final ResultCallback<EggTaskCreateResult> resultCallback) {
        this.api.createAiTask(str, new JsonResponseCallback<ResponseResult<EggTaskCreateResult>>() {
            @Override
            public void onSuccess(ResponseResult<EggTaskCreateResult> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }

            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }
        });
    }

    /**
     * Passes a fixed false for requiredSharingImage, so this path never requests it; getAssetInfo,
     * by contrast, lets the caller choose.
     */
    public void saveAi(String str, String str2, final ResultCallback<CutOutAssetInfo> resultCallback) {
        this.api.saveAi(str, str2, false, new JsonResponseCallback<ResponseResult<CutOutAssetInfo>>() {
            @Override
            public void onSuccess(ResponseResult<CutOutAssetInfo> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }

            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }
        });
    }

    /**
     * The boolean passes straight through as requiredSharingImage.
     */
    public void getAssetInfo(String str, boolean z, final ResultCallback<CutOutAssetInfo> resultCallback) {
        this.api.getAssetInfo(str, z, new JsonResponseCallback<ResponseResult<CutOutAssetInfo>>() {
            @Override
            public void onSuccess(ResponseResult<CutOutAssetInfo> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }

            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }
        });
    }

    /**
     * Here onError is declared before onSuccess; the order has no effect, because each override is
     * invoked separately by the api callback.
     */
    public void deleteAsset(String str, final ResultCallback<String> resultCallback) {
        this.api.deleteAsset(str, new JsonResponseCallback<ResponseResult<String>>() {
            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<String> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }
        });
    }

    /**
     * Same forwarding as createAiTask, with the same EggTaskCreateResult result type.
     */
    public void getAiTask(String str, final ResultCallback<EggTaskCreateResult> resultCallback) {
        this.api.getAiTask(str, new JsonResponseCallback<ResponseResult<EggTaskCreateResult>>() {
            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<EggTaskCreateResult> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }
        });
    }

    public void deleteAiTask(String str, final ResultCallback<String> resultCallback) {
        this.api.deleteAiTask(str, new JsonResponseCallback<ResponseResult<String>>() {
            @Override
            public void onError(int i, String str) {
                CutOutRepository.this.notifyError(resultCallback, i, str);
            }

            @Override
            public void onSuccess(ResponseResult<String> responseResult) {
                CutOutRepository.this.dispatchResult(resultCallback, responseResult);
            }
        });
    }
}
