package app.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 录屏权限处理器
 */
public interface RecordPermissionHandler
{
    /**
     * 请求权限
     */
    void requestPermission(Activity activity);

    /**
     * Activity结果处理
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle options);

    /**
     * Service结果处理
     */
    void onServiceResult(int requestCode, int resultCode, Intent data, Bundle options);
}
