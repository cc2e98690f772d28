package b.b.a.a.d.upload;

import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;

import sdk.core.base.impl.module.callback.UploadCallback;

/**
 * 上传任务实体类，保存上传链路中的状态参数
 */
public class UploadTask {
    public String fileName;
    public String coverUrl;
    public LocalSaveInfo saveInfo;
    public UploadCallback listener;
    public String fileMd5;
    public String fileUrl;
    public long fileSize = 0;
    // 由 GameFileUploadHandler 填充：存档文件压缩结果
    public String fileProcessType;
    // 由 CoverImageHandler 填充：标记封面是否压缩成功
    public boolean compressed;

    /**
     * Only fileName, saveInfo and listener are set here. The handlers read the paths in saveInfo,
     * and the worker threads fill in fileProcessType and compressed later.
     */
    public UploadTask(String fileName, LocalSaveInfo saveInfo, UploadCallback listener) {
        this.fileName = fileName;
        this.saveInfo = saveInfo;
        this.listener = listener;
    }
}
