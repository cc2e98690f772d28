/*
 * Shows an update dialog for the update info held in the SDK's init config. The update button runs
 * a small state machine kept in buttonLabel: update-now starts a download, and after
 * DownloadManager reports success or failure the label becomes install-now or download-again,
 * which startDownloadOrInstall maps to installing or downloading. The activity registers with
 * DownloadManager in onCreate and unregisters in onDestroy, so progress and results reach its
 * views only while it exists. A mandatory update hides the close and cancel buttons, and back
 * presses are always ignored.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.core.SdkCore;
import app.sdk.init.InitEvents;
import app.ui.dialog.CommonDialogFragment;
import app.ui.dialog.EmptyDialogListener;
import app.util3.ScreenUtils;
import app.util3.StringUtil;
import app.util3.ToastUtil;
import app.util3.Logger;
import app.util3.NetworkMonitor;

import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.MgsScrollView;
import com.meta.android.mpg.shared.data.model.GameUpdateInfo;

import java.io.File;

public class UpdateDialogActivity extends Activity implements DownloadManager.DownloadListener {

    /**
     * Static so that show() can hand it over before the activity exists; cleared in onDestroy.
     */
    private static EnterGameListener enterGameListener;

    private ImageView closeView;
    private MgsScrollView scrollView;
    private TextView titleView;
    private TextView contentView;
    private TextView updateButton;
    private TextView progressText;
    private View spaceView;
    private TextView cancelView;
    private ProgressBar progressBar;
    private View progressLayout;
    private View downloadButtons;

    private GameUpdateInfo updateInfo;

    /**
     * Also the label reported in click events and compared in startDownloadOrInstall, so these
     * exact strings matter.
     */
    private String buttonLabel = "立即更新";

    private void updateWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Using 90% of the shorter screen side keeps the width the same in both orientations, e.g.
        // 1080 by 1920 gives 972.
        int windowWidth = (int) (Math.min(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this)) * 0.9f);
        int dialogWidth = windowWidth;
        layoutParams.width = dialogWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public static void show(final Context context, EnterGameListener listener) {
        enterGameListener = listener;
        if (context != null) {
            Intent intent = new Intent(context, UpdateDialogActivity.class);
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private void showProgressView() {
        downloadButtons.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        downloadButtons = findViewById(ResourceUtil.getViewId("rl_download_btns"));
        progressLayout = findViewById(ResourceUtil.getViewId("ll_progress_layout"));
        closeView = (ImageView) findViewById(ResourceUtil.getViewId("iv_dialog_close"));
        scrollView = (MgsScrollView) findViewById(ResourceUtil.getViewId("scroll_content"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId("tv_title"));
        contentView = (TextView) findViewById(ResourceUtil.getViewId("tv_update_content"));
        spaceView = findViewById(ResourceUtil.getViewId("view_space"));
        cancelView = (TextView) findViewById(ResourceUtil.getViewId("btn_cancel"));
        updateButton = (TextView) findViewById(ResourceUtil.getViewId("btn_update"));
        progressText = (TextView) findViewById(ResourceUtil.getViewId("tv_download_progress"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId("pb_download_progress"));
        // DownloadManager reports percentages, so the bar runs from 0 to 100.
        progressBar.setMax(100);

        final boolean hideCancel = updateInfo.isMandatoryUpdate(); //强制更新则隐藏暂不更新的按钮
        closeView.setVisibility(hideCancel ? View.GONE : View.VISIBLE); //强制更新则隐藏右上角的关闭按钮
        spaceView.setVisibility(hideCancel ? View.GONE : View.VISIBLE); //强制更新则隐藏左右两个按钮中间的空白
        cancelView.setVisibility(hideCancel ? View.GONE : View.VISIBLE); //强制更新则隐藏暂不更新的按钮

        if (!StringUtil.isEmpty(updateInfo.gameVersionName)) {
            titleView.setText("发现新版本" + " - " + updateInfo.gameVersionName);
        }
        contentView.setText(updateInfo.updateIntro);

        float maxContentHeightDp = ScreenUtils.isLandscape(this) ? 103.0F : 158.0F; //竖屏158 横屏 103
        int maxContentHeight = ScreenUtils.dp2px(this, maxContentHeightDp);
        scrollView.setMaxHeight(maxContentHeight);

        // Lets links inside the intro text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        ClickListener exitListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Finishes before notifying, so the listener runs while this activity is closing.
                UpdateDialogActivity.this.finish();
                if (enterGameListener != null) {
                    enterGameListener.onEnterGame();
                }
                InitEvents.reportUpdateDialogClick("进入游戏");
            }
        };
        closeView.setOnClickListener(exitListener);
        cancelView.setOnClickListener(exitListener);

        DownloadManager downloadManager = DownloadManager.getInstance();
        // A valid file from an earlier run switches the button straight to install.
        if (downloadManager.isDownloaded(updateInfo)) {
            buttonLabel = "立即安装";
            updateButtonText();
        } else {
            // The button keeps its layout text here; only the label used for reporting and
            // branching is set.
            buttonLabel = "立即更新";
        }
        updateButton.setOnClickListener(new ClickListener() { //点击更新或安装
            @Override
            public void onViewClick(View v) {
                // The current label is reported before any check, so blocked attempts are recorded
                // too.
                InitEvents.reportUpdateDialogClick(buttonLabel);
                // The network check applies to every label, including install.
                if (!NetworkMonitor.getInstance(UpdateDialogActivity.this).isNetworkAvailable()) {
                    ToastUtil.showDefault("网络连接异常，请先检查网络");
                    return;
                }
                if (hasStoragePermission()) {
                    startDownloadOrInstall();
                } else {
                    // Below level 23 hasStoragePermission already returned true, so this branch
                    // only runs on newer platforms; the answer arrives in
                    // onRequestPermissionsResult with code 10002.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10002);
                    }
                }
            }
        });
    }

    private void startDownloadOrInstall() {
        // Only the install label installs; update-now and download-again both download.
        if (buttonLabel.equals("立即安装")) {
            File file = DownloadManager.getInstance().getApkFile(updateInfo);
            DownloadManager.getInstance().installApk(file);
        } else {
            try {
                // The progress view is shown first so that an exception thrown by startDownload
                // can restore the buttons in the catch.
                showProgressView();
                InitEvents.reportUpdateDownloadStart();
                DownloadManager.getInstance().startDownload(updateInfo);
            } catch (Exception e) {
                e.printStackTrace();
                showDownloadButtons();
            }
        }
    }

    private boolean hasStoragePermission() {
        // Runtime permissions start at level 23; on earlier levels the manifest grants them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; one denial gives -1, two give -2.
        return writePermission + readPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void updateButtonText() {
        updateButton.setText(buttonLabel);
    }

    private void showDownloadButtons() {
        downloadButtons.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadStarted() {
        // Resets the bar when the first size report arrives.
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadSuccess(File apkFile) {
        // The new label makes the next click install the downloaded file.
        buttonLabel = "立即安装";
        InitEvents.reportUpdateDownloadResult("success", "下载成功");
        updateButtonText();
        showDownloadButtons();
    }

    @Override
    public void onDownloadFailed(long errorCode, String errorMsg) {
        // The retry label sends the next click to a new download.
        buttonLabel = "重新下载";
        InitEvents.reportUpdateDownloadResult("failed", String.format("code:%s,msg:%s", errorCode, errorMsg));
        updateButtonText();
        showDownloadButtons();
        ToastUtil.showDefault("下载失败");
        CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
        builder.setTitle("提示");
        builder.setMessage("由于网络异常下载失败，请检查网络正常后重试");
        builder.setNegativeButton("取消", true);
        builder.setPositiveButton("重新下载", true);
        builder.setListener(new EmptyDialogListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                InitEvents.reportUpdateDialogClick("重新下载-确定");
                // Goes straight to startDownloadOrInstall with the retry label, so it downloads
                // and skips the network and permission checks of the button handler.
                startDownloadOrInstall();
            }

            @Override
            public void onCancel() {
                InitEvents.reportUpdateDialogClick("重新下载-取消");
                super.onCancel();
            }
        });
        builder.show(getFragmentManager());
    }

    @Override
    public void onDownloadProgress(int progress) {
        progressBar.setProgress(progress);
        // Shows the percent as text, e.g. 25%.
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // 返回键 屏蔽掉
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("onConfigurationChanged", "config=" + newConfig.orientation);
        // Called only when the manifest lets the activity handle configuration changes itself; the
        // width is recomputed for the new orientation.
        updateWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "mpg_account_view_upgrade_game"));
        // Without update info there is nothing to show, so the activity closes before any view is
        // touched.
        updateInfo = SdkCore.getInstance().getInitConfig().gameUpdate;
        if (updateInfo == null) {
            finish();
            return;
        }

        InitEvents.reportUpdateDialogShow(updateInfo.isMandatoryUpdate());
        updateWindowSize();
        initViews();
        // Registered after the views exist, since the callbacks write to them.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so it does not outlive this dialog.
        enterGameListener = null;
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request sent from the update button is handled.
        if (requestCode == 10002) {
            // Checks both permissions again instead of reading grantResults.
            if (hasStoragePermission()) {
                Logger.e("有存储权限操作");
                startDownloadOrInstall();
            } else {
                ToastUtil.showDefault("未开存储权限，无法进行游戏下载更新");
            }
        }

    }
}
