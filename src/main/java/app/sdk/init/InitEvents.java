/*
 * Static helpers that each build one analytics event by name through EventBuilder, attach any
 * arguments as named fields and send it at once. They cover SDK init start, success and failure,
 * the maintenance notice dialog, and the update dialog's display, click, download start and
 * download result. Nothing is kept between calls, so each helper can be called from anywhere in
 * any order.
 */
package app.sdk.init;

import app.analytics.EventBuilder;

public class InitEvents {
    /**
     * These names are the event identifiers sent as they stand; renaming one changes the event the
     * analytics side receives.
     */
    private static final String EVENT_INIT_START = "event_intermodal_sdk_init";
    private static final String EVENT_INIT_SUCCESS = "event_intermodal_sdk_init_success";
    private static final String EVENT_INIT_FAIL = "event_intermodal_sdk_init_fail";
    /**
     * 停机公告弹窗
     */
    private static final String EVENT_MAINTENANCE_DIALOG_SHOW = "event_intermodal_sdk_init_maintenance_dialog_show";
    /**
     * 应用更新弹窗显示
     */
    private static final String EVENT_UPDATE_DIALOG_SHOW = "event_intermodal_sdk_update_dialog_show";
    /**
     * 应用更新弹窗用户点击
     */
    private static final String EVENT_UPDATE_DIALOG_USER_CLICK = "event_intermodal_sdk_update_dialog_user_click";
    /**
     * 应用更新弹窗开始下载
     */
    private static final String EVENT_UPDATE_START_DOWNLOAD = "event_intermodal_sdk_update_start_download";
    /**
     * 应用更新弹窗下载结果
     */
    private static final String EVENT_UPDATE_DOWNLOAD_RESULT = "event_intermodal_sdk_update_download_result";

    /**
     * sdk init 开始
     */
    public static void reportInitStart() {
        EventBuilder builder = EventBuilder.create(EVENT_INIT_START);
        builder.send();
    }

    /**
     * sdk init 成功
     */
    public static void reportInitSuccess() {
        // Same pattern as the other helpers, chained, with no fields attached.
        EventBuilder.create(EVENT_INIT_SUCCESS).send();
    }

    /**
     * sdk init 失败
     *
     * @param errorCode 错误码
     * @param message   描述
     */
    public static void reportInitFail(String errorCode, String message) {
        EventBuilder builder = EventBuilder.create(EVENT_INIT_FAIL);
        // The code arrives as a string; MetaInitializer converts its int failure code with
        // String.valueOf before calling.
        builder.put("err_code", errorCode);
        builder.put("err_msg", message);
        builder.send();
    }

    /**
     * sdk 停机公告弹窗
     */
    public static void reportMaintenanceDialogShow() {
        EventBuilder builder = EventBuilder.create(EVENT_MAINTENANCE_DIALOG_SHOW);
        builder.send();
    }

    /**
     * sdk 应用更新弹窗
     *
     * @param force 是否强制更新
     */
    public static void reportUpdateDialogShow(boolean force) {
        EventBuilder builder = EventBuilder.create(EVENT_UPDATE_DIALOG_SHOW);
        // is_force is put as a boolean, not as text.
        builder.put("is_force", force);
        builder.send();
    }

    /**
     * sdk 更新弹窗用户点击区域
     *
     * @param area 用户点击区域
     */
    public static void reportUpdateDialogClick(String area) {
        EventBuilder builder = EventBuilder.create(EVENT_UPDATE_DIALOG_USER_CLICK);
        builder.put("area", area);
        builder.send();
    }

    /**
     * sdk 开始下载App
     *
     */
    public static void reportUpdateDownloadStart() {
        EventBuilder builder = EventBuilder.create(EVENT_UPDATE_START_DOWNLOAD);
        builder.send();
    }

    /**
     * sdk App下载结果
     *
     * @param result 下载结果
     * @param reason 下载结果原因
     */
    public static void reportUpdateDownloadResult(String result, String reason) {
        // A single event carries both the outcome and its reason as separate fields.
        EventBuilder builder = EventBuilder.create(EVENT_UPDATE_DOWNLOAD_RESULT);
        builder.put("result", result);
        builder.put("reason", reason);
        builder.send();
    }
}
