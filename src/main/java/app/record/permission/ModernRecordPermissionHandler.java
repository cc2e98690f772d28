/*
 * Routes screen-record permission through ScreenRecordManager, and each method does nothing below
 * Lollipop (API 21), where the screen-capture API is absent. On a grant it records a success
 * event, notifies CapturePermissionHelper and hands the result to the manager. On a refusal it
 * only notifies cancellation. In both cases the hosting Activity is finished.
 */
package app.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.analytics.EventReporter;

import com.meta.android.mpg.assistant.feature.record.ScreenRecordManager;
import com.meta.android.mpg.assistant.feature.record.permission.CapturePermissionHelper;

/**
 * 新版录屏权限处理器（Android 5.0+）
 */
public class ModernRecordPermissionHandler implements RecordPermissionHandler
{
    @Override
    public void requestPermission(Activity activity)
    {
        // Below API 21 neither the show event nor the request happens, and the Activity stays
        // open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // 统计-录屏权限授权展示
            EventReporter.trackScreenCastingPermissionShow();

            // 申请录屏权限
            ScreenRecordManager.getInstance().requestPermission(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle options)
    {
        // Below API 21 nothing runs here, including activity.finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // ========== LOLLIPOP代码块开始 ==========
            if (resultCode == Activity.RESULT_OK)
            {
                // 统计-录屏权限授权成功
                EventReporter.trackScreenCastingPermissionSuccess();

                // 权限允许
                CapturePermissionHelper.notifyGranted();
                // Listeners are notified before the manager receives the result, and the
                // requestCode and options are passed through unchanged.
                ScreenRecordManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, options);
            } else
            {
                // 拒绝授权处理
                CapturePermissionHelper.notifyCanceled();
            }
            // 权限请求Activity的使命完成，兑现finish
            activity.finish();
            // ========== LOLLIPOP代码块结束 ==========
        }
    }

    @Override
    public void onServiceResult(int requestCode, int resultCode, Intent data, Bundle options)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Unlike the legacy handler, the caller's requestCode and options are forwarded as
            // given.
            ScreenRecordManager.getInstance().onServiceResult(requestCode, resultCode, data, options);
        }
    }
}
