/*
 * Polls the server for one cut-out task at a time on the main looper and forwards status changes
 * to a single listener. startLoop seeds a queued result and schedules the first tick. Each handler
 * tick spends one interval from the time budget and then either queries the task or reports a
 * timeout, and handleStatus schedules the next tick only while results stay pending. The last
 * result is kept so that a late listener and hasUsableResult can read it.
 */
package app.dordarex.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dordarex.CutOutRepository;

import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

import sdk.core.SdkCore;

/**
 * 抠图任务状态查询轮询循环
 */
public class TaskStatusLoop {
    private static TaskStatusLoop instance;
    private String taskId;
    /**
     * These defaults are in milliseconds; when the SDK tools config is present, the constructor
     * replaces both with its values, which are given in seconds.
     */
    private long timeoutMillis = 20000;
    private long pollIntervalMillis = 4000;
    private long remainingMillis;
    private EggTaskCreateResult lastResult;
    private StatusListener listener;
    private long listenerArg;
    private boolean requireDone = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example with 20000 and 4000: ticks leave 16000, 12000, 8000, 4000 and 0, and each of
            // them queries. The sixth tick leaves -4000 and reports a timeout, assuming every
            // answer stays pending.
            remainingMillis = remainingMillis - pollIntervalMillis;
            if (remainingMillis < 0) {
                Logger.log("loop task status timeout");
                handleStatus(EggTaskCreateResult.createTimeout(taskId));
            } else {
                queryTaskStatus();
            }
        }
    };

    private TaskStatusLoop() {
        InitConfig.ToolsConfig toolsConfig = SdkCore.getInstance().getInitConfig().tools;
        if (toolsConfig != null) {
            timeoutMillis = toolsConfig.pollingDuration * 1000L;
            pollIntervalMillis = toolsConfig.pollingInterval * 1000L;
        }
    }

    public static TaskStatusLoop getInstance() {
        if (instance == null) {
            synchronized (TaskStatusLoop.class) {
                if (instance == null) {
                    instance = new TaskStatusLoop();
                }
            }
        }
        return instance;
    }

    /**
     * 设置监听器
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
        // The new listener is called at once with the stored result, which is null before any loop
        // has started, so the listener must be non-null.
        this.listener.onStatusUpdate(lastResult, listenerArg);
    }

    /**
     * 开始轮询查询状态
     */
    public void startLoop(String taskId, long arg) {
        Logger.log("startLoopTask taskId=" + taskId + " mTaskId=" + this.taskId);
        // A repeat call for the current task is ignored; taskId is only reassigned here, so the
        // same id cannot restart a finished loop.
        if (this.taskId != null && this.taskId.equals(taskId)) {
            return;
        }
        if (this.taskId != null) {
            stopPolling();
        }
        this.remainingMillis = timeoutMillis;

        this.taskId = taskId;
        this.listenerArg = arg;
        this.lastResult = EggTaskCreateResult.createQueued(taskId);

        handler.sendEmptyMessageDelayed(1, pollIntervalMillis);
    }

    /**
     * 查询抠蛋任务的处理状态
     */
    private void queryTaskStatus() {
        CutOutRepository.getInstance().getAiTask(taskId, new ResultCallback<EggTaskCreateResult>() {
            @Override
            public void onSuccess(EggTaskCreateResult result) {
                if (result != null) {
                    Logger.log("loop requestTaskStatus result=" + result.getStatus());
                    result.setTaskId(taskId);
                    if (result.isProcessing()) {
                        result.setDisplayMessage("框选图片未识别形象，制作失败");
                    }
                    handleStatus(result);
                } else {
                    // A null body and a failed request both become a processing result carrying a
                    // message, which is then handled like any server answer.
                    handleStatus(EggTaskCreateResult.createProcessing(taskId, "result is null"));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                handleStatus(EggTaskCreateResult.createProcessing(taskId, "请求结果报错，请重试"));
            }
        });
    }

    /**
     * 处理轮询结果
     */
    private void handleStatus(EggTaskCreateResult result) {
        // Only a pending result schedules another tick; any other result ends the loop, because
        // nothing else posts a message for this task.
        if (result.isPending()) {
            // 等待下一次查询
            handler.sendEmptyMessageDelayed(1, pollIntervalMillis);
        }

        // This reads as lastResult == null, or the last result was pending and the new one is
        // processing, completed or timed out. So the listener hears only the first answer and a
        // move out of pending, and pending-to-pending repeats are only logged.
        if (lastResult == null || lastResult.isPending() && (result.isProcessing() || result.isCompleted() || result.isTimeout())) {
            Logger.log("onTaskStatusChanged called  pre result=" + lastResult + "result:" + result);

            if (listener != null) {
                listener.onStatusUpdate(result, listenerArg);
            }
        } else {
            Logger.log("AI生图，查询状态没变");
        }
        lastResult = result;
    }

    private void stopPolling() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setRequireDone(boolean requireDone) {
        this.requireDone = requireDone;
    }

    /**
     * 是否有可用的结果
     */
    public boolean hasUsableResult() {
        // True once a loop has started and a result exists; when requireDone is set, it is true
        // only while that result is still pending.
        return taskId != null && lastResult != null && (lastResult.isPending() || !requireDone);
    }

    public void clearListener() {
        listener = null;
    }

    public interface StatusListener {
        void onStatusUpdate(EggTaskCreateResult result, long arg);
    }
}
