/*
 * Wraps the cut-out tool's server endpoints. Each method packs its arguments into a fresh
 * parameter map and passes it, with a path under the base URL, to the shared HttpClient instance.
 * Listing, asset info and task lookup use GET with the map as query parameters. Task creation,
 * saving and both deletes post the map as a JSON body. The caller's typed callback is handed
 * straight through, and nothing is returned or kept, so each call hands over exactly one request.
 */
package dordarex;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetListResult;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

import java.util.HashMap;
import java.util.Map;

public class CutOutApi {
    /**
     * The first int is sent as pageNum and the second as pageSize, both boxed into the query map;
     * neither is range-checked here.
     */
    public void listAssets(int i, int i2, JsonResponseCallback<ResponseResult<CutOutAssetListResult>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("pageNum", Integer.valueOf(i));
        hashMap.put("pageSize", Integer.valueOf(i2));
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/asset/list"), hashMap, jsonResponseCallback);
    }

    /**
     * Sends the string as originUrl in a JSON body; the callback's result type is the same as
     * getAiTask's.
     */
    public void createAiTask(String str, JsonResponseCallback<ResponseResult<EggTaskCreateResult>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("originUrl", str);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/ai/task/create"), hashMap, jsonResponseCallback);
    }

    /**
     * Posts taskId, bgCode and the requiredSharingImage flag together in one JSON body.
     */
    public void saveAi(String str, String str2, boolean z, JsonResponseCallback<ResponseResult<CutOutAssetInfo>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("taskId", str);
        hashMap.put("bgCode", str2);
        hashMap.put("requiredSharingImage", Boolean.valueOf(z));
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/ai/save"), hashMap, jsonResponseCallback);
    }

    /**
     * Unlike saveAi this is a GET, so the flag travels as a query parameter alongside assetId.
     */
    public void getAssetInfo(String str, boolean z, JsonResponseCallback<ResponseResult<CutOutAssetInfo>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("assetId", str);
        hashMap.put("requiredSharingImage", Boolean.valueOf(z));
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/asset/info"), hashMap, jsonResponseCallback);
    }

    public void deleteAiTask(String str, JsonResponseCallback<ResponseResult<String>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("taskId", str);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/ai/task/delete"), hashMap, jsonResponseCallback);
    }

    public void getAiTask(String str, JsonResponseCallback<ResponseResult<EggTaskCreateResult>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("taskId", str);
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/ai/task/get"), hashMap, jsonResponseCallback);
    }

    public void deleteAsset(String str, JsonResponseCallback<ResponseResult<String>> jsonResponseCallback) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("assetId", str);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("combine/tool/v1/cutout/asset/delete"), hashMap, jsonResponseCallback);
    }
}
