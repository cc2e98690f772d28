/*
 * Uploads a game's save file: it checks that the file exists, then on a worker thread tries to
 * compress it into a cache file, falls back to the original when no type comes back, and requests
 * an upload token for the chosen file. On upload success it fills in the task's URL, size and MD5
 * and continues the chain; any failure shows a toast and is sent to the listener on the main
 * thread.
 */
package b.b.a.a.d.upload;

import sdk.core.base.impl.module.chain.BaseUploadHandler;
import app.cloudsave.CloudStorageUploader;
import app.alrenex.CloudSaveFiles;
import pelnovan.CloudEventReporter;
import sdk.core.base.impl.module.callback.UploadCallback2;
import app.util3.ExecutorProvider;
import app.util3.FileHasher;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.AppContext;
import app.util3.ToastUtil;

import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;

import java.io.File;

/**
 * 游戏存档文件上传 handler。
 *
 * 流程：
 *   1. 检查存档文件存在性
 *   2. 异步线程：压缩存档文件 → 获取 oss-token 并上传（BaseUploadHandler）
 */
public class GameFileUploadHandler extends BaseUploadHandler<UploadTask> {

    @Override
    public void handle(final UploadTask task) {
        Logger.info("run UploadGameFileHandler:" + task.saveInfo.gameFilePath);
        final String filePath = task.saveInfo.gameFilePath;
        File file = new File(filePath);
        if (!file.exists()) {
            CloudEventReporter.reportError("game archive file not exist");
            notifyFailure(task, -1, "存档文件不存在,错误路径：" + filePath);
            Logger.info("run UploadGameFileHandler: 文件不存在");
            return;
        }

        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The cache file is keyed by a hash of the source path, not of the file's
                // contents.
                String pathHash = FileHasher.hash(filePath);
                File newFile = CloudSaveFiles.getArchiveCacheFile(pathHash);
                File originalFile = new File(filePath);
                // A null result means compression did not happen; any other value marks success
                // and is kept on the task for the finish stage.
                String fileProcessType = CloudSaveFiles.compressArchive(originalFile, newFile);
                // 压缩失败时上传原文件
                File resultFile = fileProcessType == null ? originalFile : newFile;

                // Stored even when null, so the finish stage reads null for a failed compression.
                task.fileProcessType = fileProcessType;
                Logger.info("run UploadGameFileHandler: start get oosToken");
                requestOssToken(task, resultFile);
            }
        });
    }

    @Override
    protected void uploadToOss(UploadTask task, OssToken ossToken, File uploadFile) {
        CloudStorageUploader uploader = CloudStorageUploader.getInstance();
        uploader.upload(AppContext.get(), ossToken, uploadFile.getAbsolutePath(), new UploadCallback2() {
            @Override
            public void onSuccess(String url) {
                // Sent by UploadFinishHandler as fileUrl, fileSize and md5.
                task.fileUrl = url;
                // Size and MD5 are taken from the file that was actually uploaded, which is the
                // compressed copy when compression succeeded, and are computed here in the
                // callback before proceed.
                task.fileSize = uploadFile.length();
                task.fileMd5 = FileHasher.hashFile(uploadFile);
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
