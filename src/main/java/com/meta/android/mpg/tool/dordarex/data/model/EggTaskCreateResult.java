/*
 * Carries a cut-out task's status, either read by Gson from a response or built locally by the
 * factory methods for the timeout, processing and queued cases. Callers classify a result with the
 * is* checks, each of which compares the status with fixed codes. getDisplayMessage falls back to
 * a fixed default text when no message was set. Equality looks only at the task id and the status.
 */
package com.meta.android.mpg.tool.dordarex.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 抠图任务创建返回结果
 */
public class EggTaskCreateResult {

    @SerializedName("status")
    private int status;

    @SerializedName("taskId")
    private String taskId;

    @SerializedName("cutoutUrl")
    private String cutoutUrl;

    @SerializedName("errorMsg")
    private String errorMsg;

    private String displayMessage;

    /**
     * Status 102 is the code that isTimeout checks for.
     */
    public static EggTaskCreateResult createTimeout(String taskId) {
        EggTaskCreateResult result = new EggTaskCreateResult(102);
        result.setTaskId(taskId);
        result.setDisplayMessage("请求超时，请重试");
        return result;
    }

    /**
     * Status 101 is the code that isProcessing checks for; the given message is shown as is.
     */
    public static EggTaskCreateResult createProcessing(String taskId, String displayMessage) {
        EggTaskCreateResult result = new EggTaskCreateResult(101);
        result.setTaskId(taskId);
        result.setDisplayMessage(displayMessage);
        return result;
    }

    /**
     * Status 10 is one of the codes isPending accepts; no message is set, so getDisplayMessage
     * returns the default text.
     */
    public static EggTaskCreateResult createQueued(String taskId) {
        EggTaskCreateResult result = new EggTaskCreateResult(10);
        result.setTaskId(taskId);
        return result;
    }

    public EggTaskCreateResult(int status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getCutoutUrl() {
        return cutoutUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getDisplayMessage() {
        return TextUtils.isEmpty(displayMessage) ? "请求失败，请重试" : displayMessage;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public boolean isProcessing() {
        return status == 101;
    }

    public boolean isTimeout() {
        return status == 102;
    }

    /**
     * Pending covers three codes: 10, which createQueued uses, plus 0 and 1.
     */
    public boolean isPending() {
        return status == 10 || status == 0 || status == 1;
    }

    public boolean isCompleted() {
        return status == 100;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EggTaskCreateResult) {
            EggTaskCreateResult other = (EggTaskCreateResult) o;
            // Compares by task id and status only; cutoutUrl and errorMsg are ignored.
            return other.getTaskId().equals(getTaskId()) && other.getStatus() == getStatus();
        }
        return false;
    }

    @Override
    public String toString() {
        return "EggTaskCreateResult{" +
                "status=" + status +
                ", taskId='" + taskId + '\'' +
                ", cutoutUrl='" + cutoutUrl + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
