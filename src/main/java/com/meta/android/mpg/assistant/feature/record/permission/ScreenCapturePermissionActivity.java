/*
 * Full-screen, title-less activity that reads a scene code and an optional extra bundle from its
 * intent. It asks the factory for the RecordPermissionHandler for that scene and lets that handler
 * request permission. Activity results are forwarded to the same handler together with the extra
 * bundle.
 */
package com.meta.android.mpg.assistant.feature.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.record.permission.RecordPermissionHandler;
import app.record.permission.RecordPermissionHandlerFactory;
import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.CaptureRect;

public class ScreenCapturePermissionActivity extends Activity {

    /**
     * Defaults to 10001, the same fallback used when the intent carries no scene extra.
     */
    private int scene = 10001;
    private RecordPermissionHandler callback;

    private Bundle extendData;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once onCreate has created the handler.
        if (callback != null) {
            callback.onActivityResult(this, requestCode, resultCode, data, extendData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must be called before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        scene = getIntent().getIntExtra(CapturePermissionHelper.SCENE_KEY, 10001);

        extendData = getIntent().getBundleExtra(CapturePermissionHelper.EXTRA_EXTEND_DATA_KEY);


        if (extendData != null) {
            CaptureRect rect = extendData.getParcelable("capture_rect");
            Logger.e("111获取到了extra capture_x====" + rect.x);
            Logger.e("111获取到了extra capture_y====" + rect.y);
            Logger.e("111获取到了extr capture_widtha====" + rect.width);
            Logger.e("111获取到了extra capture_height====" + rect.height);
        }

        // The scene code from the intent selects which handler the factory builds.
        callback = RecordPermissionHandlerFactory.create(scene);
        callback.requestPermission(this);
    }

}
