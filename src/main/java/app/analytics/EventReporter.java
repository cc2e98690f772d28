package app.analytics;

import android.text.TextUtils;

/**
 * 点位统计类
 */
public class EventReporter {
    /**
     * 拍摄页进入点击
     */
    public static void trackEnterClick() {
        // Each method builds a fresh event and sends it immediately. The name strings are the keys
        // events are reported under, so renaming one changes what is reported.
        PlayEvents.createEvent("event_intermodal_sdk_eg_enter_click").send();
    }

    /**
     * 进入拍摄嵌入页展现事件(进入)
     */
    public static void trackEnterShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_enter_show").send();
    }

    /**
     * 拍摄页面展现
     */
    public static void trackModelShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_show").send();
    }

    /**
     * 新手引导展现
     */
    public static void trackNewGuideShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_new_guide_show").send();
    }

    /**
     * 新手引导页面进入点击
     */
    public static void trackNewGuideEnterClick() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_new_guide_enter_click").send();
    }

    /**
     * 新手引导页面关闭点击
     */
    public static void trackNewGuideCloseClick() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_new_guide_close_click").send();
    }

    /**
     * 拍摄页拍摄点击
     *
     */
    public static void trackMakeClick() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_make_click").send();
    }

    /**
     * 获得录屏权限弹窗展现
     */
    public static void trackScreenCastingPermissionShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screen_casting_permission_show").send();
    }

    /**
     * 获得录屏权限授权成功事件（成功授权）
     */
    public static void trackScreenCastingPermissionSuccess() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screen_casting_permission_success").send();
    }

    /**
     * 拍摄开始事件
     */
    public static void trackModelMakeStart() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_start").send();
    }

    /**
     * 拍摄结果页面展现（成功）
     */
    public static void trackModelMakeResultShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_show").send();
    }

    /**
     * 拍摄结果页（再次拍摄）
     */
    public static void trackMakeResultRedo() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_redo").send();
    }

    /**
     * 拍摄结果页 (放弃)
     */
    public static void trackModelMakeResultBack() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_back").send();
    }

    /**
     * 拍摄结果页 (确认使用)
     */
    public static void trackModelMakeResultGet() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_get").send();
    }

    /**
     * 拍摄结果成功页面（获取成功）
     */
    public static void trackModelMakeResultGetSuccess(String assetId) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_get_success");
        // assetId is sent as given, with no empty check.
        eventBuilder.put("asset_id", assetId);
        eventBuilder.send();
    }

    /**
     * 拍摄页详情展现
     */
    public static void trackModelDetailShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_detail_show").send();
    }

    /**
     * 拍摄页详情返回
     */
    public static void trackModelDetailBack() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_detail_back").send();
    }

    /**
     * 拍摄页删除事件
     */
    public static void trackModelDeleteTwo(String from) {
        // This uses a different event name from modelDelete but carries the same source field.
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_delete_two");
        eventBuilder.put("source", from);
        eventBuilder.send();
    }

    /**
     * 拍摄页删除成功事件
     */
    public static void trackModelDeleteSuccess(String from) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_delete_success");
        eventBuilder.put("source", from);
        eventBuilder.send();
    }

    /**
     * 拍摄页删除事件
     */
    public static void trackModelDelete(String from) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_delete");
        eventBuilder.put("source", from);
        eventBuilder.send();
    }


    /**
     * 拍摄页摄模详情——下载
     */
    public static void trackModelDetailDownload() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_detail_download").send();
    }

    /**
     * 拍摄页摄模详情——下载结果
     *
     * @param modelStatus 下载结果
     * @param reason      失败原因，为空时不上报
     */
    public static void trackModelDetailDownloadResult(String modelStatus, String reason) {
        EventBuilder eventBuilder =
            PlayEvents.createEvent("event_intermodal_sdk_eg_model_detail_download_result");
        eventBuilder.put("result", modelStatus);
        // A null or empty reason leaves the field out rather than sending it blank.
        if (!TextUtils.isEmpty(reason)) {
            eventBuilder.put("reason", reason);
        }
        eventBuilder.send();
    }


    /**
     * 绿幕拍摄开启后大调ICON显示（成功使用时）
     */
    public static void trackScreenshotPluginShow() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screenshot_plugin_show").send();
    }

    /**
     * 绿幕拍摄开启后大调ICON点击
     */
    public static void trackScreenshotPluginAdjust() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screenshot_plugin_adjust").send();
    }

    /**
     * 绿幕拍摄开启后调节界面点击确定
     */
    public static void trackScreenshotPluginConfirmClick() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screenshot_plugin_confirm_click").send();
    }

    /**
     * 绿幕拍摄开启后调节界面点击关闭
     */
    public static void trackScreenshotPluginClose() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_screenshot_plugin_close").send();
    }

    /**
     * 拍摄、模型制作生成耗时
     *
     * @param status 制作结果
     * @param time   耗时
     * @param reason 失败原因，为空时不上报
     */
    public static void trackModelMakeResult(String status, long time, String reason) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result");
        eventBuilder.put("result", status);
        // time is reported exactly as the caller measured it. This method does no conversion.
        eventBuilder.put("time", time);
        if (!TextUtils.isEmpty(reason)) {
            eventBuilder.put("reason", reason);
        }
        eventBuilder.send();
    }

    /**
     * 点击分享按钮
     */
    public static void trackModelClick() {
        PlayEvents.createEvent("event_intermodal_sdk_eg_model_click").send();
    }

    /**
     * 分享弹窗拉起结果
     * @param type   来源
     * @param status 拉起结果
     * @param reason 失败原因，为空时不上报
     */
    public static void trackModelShareDialog(String type, String status, String reason) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_share_dialog");
        // The argument order differs from the field mapping: status goes to result and type goes
        // to source.
        eventBuilder.put("result", status);
        eventBuilder.put("source", type);
        if (!TextUtils.isEmpty(reason)) {
            eventBuilder.put("reason", reason);
        }
        eventBuilder.send();
    }

    /**
     * 结果页分享点击
     * @param shareType 分享去向
     */
    public static void trackModelShare(String shareType) {
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_share");
        // The share destination is reported under source, not under a field of its own.
        eventBuilder.put("source", shareType);
        eventBuilder.send();
    }
}
