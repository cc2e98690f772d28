// Stand-in for the analytics SDK's user-initialize callback (the SDK is not served here).
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {

    void onFailed(String error, JSONObject extra);

    void onSuccess(JSONObject data, JSONObject extra);
}
