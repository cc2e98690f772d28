/*
 * Singleton that uploads one local file by HTTP PUT to the URL in an OssToken. upload only queues
 * the work on the IO executor; put opens the connection, streams the file, reads the status and
 * reports onSuccess with token.url for any 2xx code or onFailure with that code otherwise. Any
 * exception along the way reports -1 with its message.
 */
package app.cloudsave;

import android.content.Context;

import app.util3.ExecutorProvider;
import app.util3.Logger;

import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;

import sdk.core.base.impl.module.callback.UploadCallback2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把本地文件传到存储：在后台线程以 HTTP PUT 把文件内容发到凭证给出的地址（token.url），
 * 成功后回调该地址。回调在后台线程。
 */
public class CloudStorageUploader {

    /**
     * Used for both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private static final CloudStorageUploader INSTANCE = new CloudStorageUploader();

    public static CloudStorageUploader getInstance() {
        return INSTANCE;
    }

    private CloudStorageUploader() {
    }

    public void upload(Context context, final OssToken token, final String path, final UploadCallback2 callback) {
        ExecutorProvider.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                put(token, new File(path), callback);
            }
        });
    }

    private void put(OssToken token, File file, UploadCallback2 callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(token.url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Sends the file size as the body length and streams without buffering the whole file;
            // a missing file reports length 0 and then fails when opened, which ends in
            // onFailure(-1).
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The security-token header is added only when the token carries one.
            if (token.securityToken != null) {
                connection.setRequestProperty("x-oss-security-token", token.securityToken);
            }
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Copies in 8 KB chunks until read returns -1 at end of file.
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                in.close();
                out.close();
            }
            // Blocks until the server answers the completed body.
            int code = connection.getResponseCode();
            Logger.info("upload " + file.getName() + " to storage, code = " + code);
            // For example 200 or 204 counts as success, while 403 reports onFailure(403).
            if (code >= 200 && code < 300) {
                callback.onSuccess(token.url);
            } else {
                callback.onFailure(code, "upload file failed");
            }
        } catch (Exception e) {
            Logger.error("upload file error", e.getMessage());
            callback.onFailure(-1, e.getMessage());
        } finally {
            if (connection != null) {
                // Disconnects on every outcome, including exceptions.
                connection.disconnect();
            }
        }
    }
}
