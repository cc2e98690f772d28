/*
 * Shrinks a save's cover image on a worker thread and uploads the shrunk copy or, if shrinking
 * fails, the original, then stores the resulting URL on the task and continues the chain. handle
 * checks that the file exists on the calling thread, compressAndUpload picks the file and always
 * calls requestOssToken, and uploadToOss and onTokenError deal with the token outcome. Every
 * failure path ends in notifyFailure, which reports on the main thread.
 */
package b.b.a.a.d.upload;

import android.graphics.Bitmap;

import sdk.core.base.impl.module.chain.BaseUploadHandler;
import app.cloudsave.CloudStorageUploader;
import app.alrenex.CloudSaveFiles;
import pelnovan.CloudEventReporter;
import sdk.core.base.impl.module.callback.UploadCallback2;
import app.util3.AppContext;
import app.util3.BitmapUtil;
import app.util3.ExecutorProvider;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.ScreenUtils;
import app.util3.ToastUtil;

import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;

import java.io.File;

/**
 * 封面图片压缩 + 上传 handler。
 *
 * <p>流程：
 *   1. 异步线程：按比例压缩封面图片 → 获取 oss-token 并上传（BaseUploadHandler）
 *
 * <p>输出：task.compressed（是否压缩成功）
 */
public class CoverImageHandler extends BaseUploadHandler<UploadTask> {

    /**
     * Pixel bound for both the width and the height of the decoded thumbnail, computed once from
     * 100 dp when the class loads.
     */
    private static final int THUMBNAIL_SIZE = ScreenUtils.dp2px(AppContext.get(), 100F);

    @Override
    public void handle(final UploadTask task) {
        Logger.info("run UploadCoverImageHandler" + task.saveInfo.coverFilePath);
        final File coverFile = new File(task.saveInfo.coverFilePath);
        // A missing cover fails the whole task before any background work starts, so no token is
        // requested.
        if (!coverFile.exists()) {
            CloudEventReporter.reportError("Image cover file not exist");
            notifyFailure(task, -1, "封面图片不存在," + task.saveInfo.coverFilePath);
            return;
        }

        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                compressAndUpload(task, coverFile);
            }
        });
    }

    private void compressAndUpload(UploadTask task, final File coverFile) {
        boolean compressed = false;
        File uploadFile = coverFile;
        String namekey = coverFile.getName();
        // The cache file is keyed by the cover's own file name.
        File newCoverFile = CloudSaveFiles.getCoverCacheFile(namekey);
        try {
            Bitmap thumbBitmap = BitmapUtil.decodeScaled(coverFile.getAbsolutePath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            boolean result = false;
            if (thumbBitmap != null) {
                result = BitmapUtil.saveToFile(AppContext.get(), thumbBitmap, newCoverFile.getAbsolutePath(), true);
            } else {
                Logger.warn("生成按比例压缩图片为空");
            }
            // Only a bitmap that was decoded and also written to the cache file counts as
            // compressed; a null bitmap or a failed save leaves uploadFile on the original.
            compressed = result;
            if (compressed) {
                uploadFile = newCoverFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!compressed) {
                Logger.warn("图片压缩失败，使用原图上传");
            }
            task.compressed = compressed; // 记录是否压缩成功
            requestOssToken(task, uploadFile);
        }
    }

    @Override
    protected void uploadToOss(UploadTask task, OssToken ossToken, File uploadFile) {
        CloudStorageUploader uploader = CloudStorageUploader.getInstance();
        uploader.upload(AppContext.get(), ossToken, uploadFile.getAbsolutePath(), new UploadCallback2() {
            @Override
            public void onSuccess(String url) {
                // Sent by UploadFinishHandler as imgUrl.
                task.coverUrl = url;
                proceed(task);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(task, code, message);
            }
        });
    }

    @Override
    protected void onTokenError(UploadTask task, int code, String message) {
        CloudEventReporter.reportError("get oss token error,code:" + code + "message:" + message);
        notifyFailure(task, code, message);
    }

    @Override
    protected String getTag() {
        return "sdk_save_file";
    }

    private void notifyFailure(final UploadTask task, final int code, final String message) {
        // Posting makes the toast and the listener callback run on the main thread, whichever
        // thread detected the failure.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showDefault("上传失败,请重试");
                if (task.listener != null) {
                    task.listener.onFailure(code, message);
                }
            }
        });
    }
}
