/*
 * Holds the asset shown on the detail page and carries out delete, share and download through
 * CutOutRepository and Glide, reporting results to the view, as toasts and to analytics. Share and
 * download use the asset's shareImageUrl when it is present. Otherwise they fetch the asset again
 * by id and replace the cached one, so later calls skip the fetch. A download is loaded by Glide
 * as a file and then copied into the shared Pictures collection by saveToAlbum.
 */
package app.dordarex.detail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import dordarex.CutOutRepository;
import app.analytics.EventReporter;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.LoadView;
import app.ui.mvp.MvpView;
import app.util3.AppContext;
import app.util3.FileHasher;
import app.util3.Logger;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

public class CutOutDetailPresenter extends BasePresenter<CutOutDetailView> implements MvpView {

    /**
     * Set by the fragment from its arguments before any action; every public action checks it for
     * null first.
     */
    private CutOutAssetInfo assetInfo;
    /**
     * True from the start of a download until its fetch or file load fails or the file arrives, so
     * a second tap in between only shows "下载中".
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);

    public CutOutDetailPresenter(CutOutDetailView view) {
        super(view);
    }

    /**
     * Called from the fragment's readArguments during onCreate.
     */
    public void setAssetInfo(CutOutAssetInfo assetInfo) {
        this.assetInfo = assetInfo;
    }

    /**
     * 删除资产
     */
    public void deleteAsset() {
        if (assetInfo == null) {
            Logger.error("detail deleteAsset eggAssetInfo is null");
            return;
        }
        // The loading view is hidden again in both the success and failure callbacks.
        showLoading();
        // The numeric assetId is passed to the repository as a string.
        CutOutRepository.getInstance().deleteAsset(String.valueOf(assetInfo.assetId), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                hideStatus();
                showToast("删除成功");
                EventReporter.trackModelDeleteSuccess("详情页");
                // The view is copied to a local and null-checked before the cast, since the
                // callback may arrive after the view is gone.
                LoadView loadView = view;
                if (loadView != null) {
                    ((CutOutDetailView) loadView).onDeleteSuccess();
                }

            }

            @Override
            public void onFailure(int code, String reason) {
                hideStatus();
                showToast("删除失败");
            }
        });
    }

    public CutOutAssetInfo getAssetInfo() {
        return assetInfo;
    }

    /**
     * 获取分享数据
     */
    public void share() {
        // Without an asset there is nothing to share, so it fails at once with a toast.
        if (assetInfo == null) {
            Logger.error("detail getShareData eggAssetInfo is null");
            showToast("分享失败");
            return;
        }
        // Uses the cached share image URL if there is one, without a network call.
        if (!TextUtils.isEmpty(assetInfo.shareImageUrl)) {
            doShare(assetInfo);
            return;
        }
        showLoading();
        // On success the fetched asset replaces the cached one, so the next share or download can
        // use its URL directly.
        CutOutRepository.getInstance().getAssetInfo(String.valueOf(assetInfo.assetId), true, new ResultCallback<CutOutAssetInfo>() {
            @Override
            public void onSuccess(CutOutAssetInfo assetInfo) {
                hideStatus();
                if (assetInfo != null) {
                    CutOutDetailPresenter.this.assetInfo = assetInfo;
                    doShare(assetInfo);
                } else {
                    showToast("分享失败");
                    EventReporter.trackModelShareDialog("详情页", "0", "获取分享链接失败");
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                hideStatus();
                EventReporter.trackModelShareDialog("详情页", "0", "获取分享链接失败：" + code + "," + reason);
                showToast("分享失败");
            }
        });
    }

    /**
     * 弹出分享弹框
     *
     * @param assetInfo 分享数据
     */
    private void doShare(CutOutAssetInfo assetInfo) {
        // The view is copied to a local before the null check and cast to CutOutDetailView, which
        // declares share.
        LoadView view = this.view;
        if (view != null) {
            ((CutOutDetailView) view).share(assetInfo);
        }
    }

    /**
     * The fragment's RequestManager is passed in, so the file load runs under the fragment's Glide
     * lifecycle.
     */
    public void downloadImage(RequestManager glideManager) {
        if (assetInfo == null) {
            Logger.error("detail getDownloadImageUrl eggAssetInfo is null");
            showToast("下载失败");
            return;
        }
        if (downloading.get()) {
            showToast("下载中");
            return;
        }

        // With a cached URL, downloadFile shows the loading view itself (showLoading true).
        if (!TextUtils.isEmpty(assetInfo.shareImageUrl)) {
            //下载文件
            downloading.set(true);
            downloadFile(glideManager, assetInfo.shareImageUrl, true);
            return;
        }

        showLoading();
        // The flag is set before the fetch, so taps during the fetch are also rejected.
        downloading.set(true);
        CutOutRepository.getInstance().getAssetInfo(String.valueOf(assetInfo.assetId), true, new ResultCallback<CutOutAssetInfo>() {
            @Override
            public void onSuccess(CutOutAssetInfo assetInfo) {
                hideStatus();
                // A missing asset or share URL counts as failure, so the flag is cleared to allow
                // a retry.
                if (assetInfo == null || TextUtils.isEmpty(assetInfo.shareImageUrl)) {
                    EventReporter.trackModelDetailDownloadResult("0", "获取下载链接失败");
                    downloading.set(false);
                    showToast("下载失败");
                    return;
                }
                // The fetched asset is cached; loading was already shown and hidden around the
                // fetch, so downloadFile is called with false.
                CutOutDetailPresenter.this.assetInfo = assetInfo;
                //下载文件
                downloadFile(glideManager, assetInfo.shareImageUrl, false);
            }

            @Override
            public void onFailure(int code, String reason) {
                hideStatus();
                EventReporter.trackModelDetailDownloadResult("0", "获取下载链接失败:" + code + "," + reason);
                downloading.set(false);
                showToast("下载失败");
            }
        });
    }

    private void downloadFile(RequestManager glideManager, String url, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // asFile makes Glide hand back the downloaded file, and submit starts the load without a
        // view target.
        glideManager.asFile().load(url).addListener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                hideStatus();
                downloading.set(false);
                EventReporter.trackModelDetailDownloadResult("0", "下载图片失败");
                showToast("下载失败");
                // Returning false lets Glide carry on with its own handling after the listener.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // The flag is cleared before saving, so a failed save still allows another
                // attempt.
                hideStatus();
                downloading.set(false);
                if (saveToAlbum(resource)) {
                    showToast("下载成功");
                } else {
                    EventReporter.trackModelDetailDownloadResult("0", "保存图片失败");
                    showToast("下载失败");
                }
                return false;
            }
        }).submit();
    }

    /**
     * Copies the downloaded image into the shared Pictures folder, where the gallery lists it.
     */
    private boolean saveToAlbum(File image) {
        Context context = AppContext.getContext();
        // Time-based file name with a fixed .png type, used on both storage paths.
        String name = "egg_" + System.currentTimeMillis() + ".png";
        // Below Android 10 the file goes straight into the public Pictures directory; from 10 on
        // it is written through MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            if (!FileHasher.copyFile(image, dest)) {
                return false;
            }
            // The scan lets the gallery list the new file.
            MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, new String[]{"image/png"}, null);
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // A null Uri means MediaStore made no entry, so the save fails.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // try-with-resources closes the output stream whether or not the copy succeeds.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(image.toPath(), out);
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            // Removes the entry inserted above, so a failed copy does not leave an empty image in
            // the gallery.
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
