/*
 * Maps server error codes 1001 to 1004 to user-facing toast messages. getToastMsg looks a code up
 * and falls back to a generic upload-failed message for any other code.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

public enum CloudSaveError {
    DISK_LIMIT(1001, "内存不足，请清理存档后重试"),
    COUNT_LIMIT(1002, "卡槽不足，请清理存档后重试"),
    FILE_SIZE_LIMIT(1003, "文件大小超过限制"),
    TRY_ANOTHER_NAME(1004, "换个名字试试吧~")
    ;

    private int code;
    private String message;

    CloudSaveError(int errorCode, String message) {
        this.code = errorCode;
        this.message = message;
    }

    /**
     * Scans the four constants in order and returns null when no code matches.
     */
    private static CloudSaveError getByCode(int code) {
        for (CloudSaveError e: values()) {
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }

    public static String getToastMsg(int code) {
        CloudSaveError e = getByCode(code);
        if (e != null) {
            return e.getMessage();
        }
        // For example, code 1005 matches nothing, so this generic retry text is returned.
        return "上传失败,请重试";
    }

    public String getMessage() {
        return message;
    }
}
