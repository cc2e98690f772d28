/*
 * Handles screen-record permission through a dedicated Activity. requestPermission either reports
 * an existing grant and finishes that Activity, or asks ScreenRecordHelper to request permission.
 * The answer then arrives in onActivityResult, which notifies CapturePermissionHelper of grant or
 * cancel and finishes the Activity in both cases. Service results go straight to
 * ScreenRecordHelper.
 */
package app.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.EventReporter;
import app.util3.Logger;

import com.meta.android.mpg.assistant.feature.record.ScreenRecordHelper;
import com.meta.android.mpg.assistant.feature.record.permission.CapturePermissionHelper;

/**
 * 旧版录屏权限处理器（通过Activity）
 */
public class LegacyRecordPermissionHandler implements RecordPermissionHandler
{

    @Override
    public void requestPermission(Activity activity)
    {
        if (ScreenRecordHelper.hasPermission())
        {
            // 已有权限，通知成功并关闭当前Activity
            CapturePermissionHelper.notifyGranted();
            // Returns right after finishing, so no second permission request is made.
            activity.finish();
            return;
        }

        // 申请权限
        ScreenRecordHelper.requestPermission(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle options)
    {
        Logger.debug("有录音和存储权限回调，==onActivityResult=" + requestCode + ",resultCode" + resultCode);

        // Only RESULT_OK counts as granted. Any other result code counts as a refusal, which is
        // reported as an error event.
        if (resultCode == Activity.RESULT_OK)
        {
            // 权限允许
            CapturePermissionHelper.notifyGranted();
            // Waiting callers are told of the grant before the helper receives the result data.
            ScreenRecordHelper.onActivityResult(requestCode, resultCode, data);
        } else
        {
            // 拒绝授权处理
            CapturePermissionHelper.notifyCanceled();
            EventReporter.reportRecordError("拒绝录屏权限");

        }

        // 权限请求Activity的使命完成，兑现finish
        activity.finish();
    }

    @Override
    public void onServiceResult(int requestCode, int resultCode, Intent data, Bundle options)
    {
        // The requestCode argument is not passed on. ScreenRecordHelper always receives its REQUEST_CODE.
        ScreenRecordHelper.onServiceResult(ScreenRecordHelper.REQUEST_CODE, resultCode, data);
    }
}
