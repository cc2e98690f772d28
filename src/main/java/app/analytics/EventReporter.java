/*
 * Sends named analytics events. Each static method creates one event, attaches its parameters and
 * sends it immediately. Most events start from PlayEvents.createEvent, while some real-name,
 * user-changed and user-authorize events use EventBuilder.create directly. Private helpers
 * normalize values before they are attached: parseLoginType turns the login type into a number,
 * maskPhone hides the middle digits of an 11-character phone, and isSvip reads membership from
 * AccountManager. buildWelfareParams flattens a WelfareInfo into a map that several welfare events
 * merge with putAll.
 */
package app.analytics;

import android.text.TextUtils;

import app.account.AccountManager;
import app.gardero.SdkLocator;
import app.util3.StringUtil;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点位统计类
 * <p>
 * Static helpers that each send one named analytics event. Values passed through put are dropped
 * when null or empty, so optional parameters are left out of the event instead of being sent
 * blank.
 */
public class EventReporter {
    /**
     * 拍摄页进入点击
     */
    public static void trackEnterClick() {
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
        // The asset id is the only parameter and is passed to put exactly as given.
        EventBuilder eventBuilder = PlayEvents.createEvent("event_intermodal_sdk_eg_model_make_result_get_success");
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
        // trackModelDeleteTwo, trackModelDeleteSuccess and trackModelDelete differ only in event
        // name. Each one stores the caller's from value under the key source.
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
        // result is always attached. reason is added only when it is non-empty, so a call with an
        // empty reason produces an event carrying only result.
        eventBuilder.put("result", modelStatus);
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
        // time is attached as a long with no unit conversion, so it arrives in whatever unit the
        // caller measured.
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
        // status is stored under result and type under source, so the parameter order does not
        // match the key order.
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
        eventBuilder.put("source", shareType);
        eventBuilder.send();
    }

    public static void reportExclusiveServiceQqClick() {
        PlayEvents.createEvent("event_intermodal_sdk_add_exclusive_service_qq_button_click").send();
    }

    public static void reportRealNameLimitDialogShow(String dialogType) {
        // put returns the builder, which lets the event be built, filled and sent in one chain.
        PlayEvents.createEvent("event_intermodal_sdk_real_name_limit_dialog_show").put("dialog_type", dialogType).send();
    }

    public static void reportUserCenterNotBindDialogShow() {
        PlayEvents.createEvent("event_intermodal_sdk_user_center_not_bind_dialog_show").send();
    }

    public static void reportForgetPasswordCheckBind() {
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_check_bind").send();
    }

    public static void reportMoreRecShow() {
        PlayEvents.createEvent("event_intermodal_sdk_more_recommend_show").send();
    }

    public static void reportBoxWebShow(String menuTitle) {
        PlayEvents.createEvent("event_intermodal_sdk_box_web_show").put("menu_title", menuTitle).send();
    }

    public static void reportRealNameLimitDialogResult(String btn) {
        PlayEvents.createEvent("event_intermodal_sdk_real_name_limit_dialog_result").put("btn", btn).send();
    }

    public static void reportModifyBindSmsVerifyResult(String result, String reason) {
        // Here, and in the other result-and-reason pairs such as the SMS code, history login and
        // forget-password results, reason is put with no emptiness check. This differs from the
        // download and make-result events.
        PlayEvents.createEvent("event_intermodal_sdk_modify_bind_sms_verify_result")
                .put("result", result).put("reason", reason).send();
    }

    public static void reportGetRandomAccount() {
        PlayEvents.createEvent("event_intermodal_sdk_get_random_account").send();
    }

    public static void reportHistoryLoginLogin() {
        PlayEvents.createEvent("event_intermodal_sdk_history_login_login").send();
    }

    public static void reportLoginPanelClick(String area) {
        PlayEvents.createEvent("event_intermodal_sdk_login_panel_click").put("area", area).send();
    }

    public static void reportMessageItemClick(String messageId) {
        PlayEvents.createEvent("event_intermodal_sdk_message_item_click").put("message_id", messageId).send();
    }

    public static void reportLoginFinished() {
        PlayEvents.createEvent("event_intermodal_sdk_login_finished").send();
    }

    public static void reportSvipPageShow() {
        // is_svip is computed through isSvip on every call, so it reflects membership at the
        // moment the event is sent.
        PlayEvents.createEvent("event_intermodal_sdk_svip_page_show").put("is_svip", isSvip()).send();
    }

    public static void reportRecGameClick(String jumpGameId) {
        PlayEvents.createEvent("event_intermodal_sdk_more_recommend_click").put("jump_game_id", jumpGameId).send();
    }


    public static void reportMessageListShow() {
        PlayEvents.createEvent("event_intermodal_sdk_message_list_show").send();
    }

    public static void reportSvipReceiveButtonClick() {
        PlayEvents.createEvent("event_intermodal_sdk_svip_receive_button_click").put("is_svip", isSvip()).send();
    }

    public static void reportSvipRemindPageShow() {
        PlayEvents.createEvent("event_intermodal_sdk_svip_remind_page_show").put("is_svip", isSvip()).send();
    }


    public static void reportEntryClick(String welfareType) {
        PlayEvents.createEvent("event_intermodal_sdk_my_welfare_click")
                .put("welfare_type", welfareType)
                .send();
    }

    public static void reportRealNameCompliance() {
        // Built with EventBuilder.create instead of PlayEvents.createEvent, as are the other
        // compliance, control, user-changed and user-authorize events in this class.
        EventBuilder.create("event_intermodal_sdk_real_name_compliance").send();
    }

    public static void reportUserCenterShow() {
        PlayEvents.createEvent("event_intermodal_sdk_user_center_show").send();
    }

    public static void reportOutsideInstallLoginDialogShow(String panel) {
        PlayEvents.createEvent("event_intermodal_sdk_outside_install_login_dialog_show").put("panel", panel).send();
    }

    public static void reportMessagePanelShow() {
        PlayEvents.createEvent("event_intermodal_sdk_message_panel_show").send();
    }

    public static void reportSendSmsCode(String smsType) {
        PlayEvents.createEvent("event_intermodal_sdk_send_sms_code").put("sms_type", smsType).send();
    }

    public static void reportForgetPasswordSmsVerify() {
        PlayEvents.createEvent("event_intermodal_forget_password_sms_verify").send();
    }

    public static void reportWelfarePageShow() {
        PlayEvents.createEvent("event_intermodal_sdk_welfare_receive_page_show").send();
    }

    public static void reportFloatingMenuClick(String menuName) {
        PlayEvents.createEvent("event_intermodal_sdk_floating_menu_click").put("menu_name", menuName).send();
    }

    public static void reportFloatingBallShow() {
        PlayEvents.createEvent("event_intermodal_sdk_floating_ball_show").send();
    }

    public static void reportUserChanged(String oldUuid, String newUuid) {
        // Both identifiers are attached exactly as passed.
        EventBuilder.create("event_intermodal_sdk_user_changed")
                .put("old_uuid", oldUuid).put("new_uuid", newUuid).send();
    }

    public static void reportAuthorizeLoginResult(String status) {
        PlayEvents.createEvent("event_intermodal_authorize_login_result")
                .put("status", status)
                .send();
    }

    public static void reportTokenInvalid() {
        PlayEvents.createEvent("event_intermodal_sdk_token_invalid").send();
    }

    public static void reportHistoryLoginLoginResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_history_login_login_result")
                .put("result", result).put("reason", reason).send();
    }

    /**
     * Falls back to 1 whenever the text is not a valid long. Long.parseLong throws
     * NumberFormatException for null, for an empty string and for text such as "abc", and the
     * catch prints that exception. For example, "3" gives 3 and "3a" gives 1.
     */
    private static long parseLoginType(String loginType) {
        long type = 1;
        try {
            type = Long.parseLong(loginType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static void reportMessageRefreshClick() {
        PlayEvents.createEvent("event_intermodal_sdk_message_refresh_click").send();
    }

    private static String isSvip() {
        // Returns the strings yes or no rather than a boolean, and every is_svip event uses this
        // same encoding.
        return AccountManager.getInstance().isVip() ? "yes" : "no";
    }

    public static void reportRealNameCheckResult(String resultType) {
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_success").put("result_type", resultType).send();
    }

    private static String maskPhone(String phone) {
        // Null, and any length other than exactly 11, pass through unchanged.
        if (phone == null || phone.length() != 11)
            return phone;
        // Keeps the first three and last four characters, so "12345678901" becomes "123****8901".
        // The leading empty string only starts the string concatenation.
        return "" + phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    public static void reportSvipIntroClick() {
        PlayEvents.createEvent("event_intermodal_sdk_svip_intro_click")
                .put("is_svip", isSvip()).send();
    }

    public static void reportNewEffectiveUser(int newUser) {
        PlayEvents.createEvent("event_intermodal_sdk_new_effective_user")
                .put("new_user", newUser).send();
    }

    public static void reportUserCenterClick(String area) {
        PlayEvents.createEvent("event_intermodal_sdk_user_center_click").put("area", area).send();
    }

    public static void reportBoxShow() {
        PlayEvents.createEvent("event_intermodal_sdk_box_show").send();
    }


    public static void reportWelfareItemClick(WelfareInfo welfareInfo) {
        PlayEvents.createEvent("event_intermodal_sdk_welfare_item_click")
                .putAll(buildWelfareParams(welfareInfo))
                .send();
    }

    public static void reportForgetPasswordSmsVerifyResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_sms_verify_result")
                .put("result", result).put("reason", reason).send();
    }

    public static void reportSendSmsCodeResult(String smsType, String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_send_sms_code_result")
                .put("sms_type", smsType).put("result", result).put("reason", reason).send();
    }

    public static void reportWelfareAction(int actionType, WelfareInfo welfareInfo) {
        // action_type is attached first, and putAll then merges the map built by
        // buildWelfareParams.
        PlayEvents.createEvent("event_intermodal_sdk_welfare_action_click")
                .put("action_type", actionType).putAll(buildWelfareParams(welfareInfo)).send();
    }

    public static void reportRealNameComplianceFailed(int code, String message) {
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_failed")
                .put("code", code).put("message", message).send();
    }

    public static void reportLoginOnly(String loginType) {
        PlayEvents.createEvent("event_intermodal_sdk_login_only").put("login_type", parseLoginType(loginType)).send();
    }

    public static void reportSwitchAccountResult(int from, String result, String reason) {
        // from is converted to a string by concatenation, so 2 is sent as "2".
        PlayEvents.createEvent("event_intermodal_sdk_switch_account_result")
                .put("from", "" + from).put("result", result).put("reason", reason).send();
    }

    public static void reportLecoinPageShow() {
        PlayEvents.createEvent("event_intermodal_sdk_lecoin_page_show").send();
    }

    public static void reportUserPlayTime(long playTime) {
        // A negative duration returns without sending anything, while zero is still reported. The
        // same value goes out under both activity_play_time and play_time.
        if (playTime < 0) {
            return;
        }
        PlayEvents.createEvent("event_intermodal_sdk_user_play_time")
                .put("activity_play_time", playTime)
                .put("play_time", playTime)
                .send();
    }

    public static void reportMessagePanelClick(String messageId) {
        PlayEvents.createEvent("event_intermodal_sdk_message_panel_click")
                .put("message_id", messageId).send();
    }

    public static void reportJoinResult(WelfareInfo welfareInfo, boolean isCodeVerify,
            boolean isSuccess, String reason) {
        // The two flags become result success or fail and verify "1" or "0". reason is attached
        // only when it is non-empty.
        EventBuilder e = PlayEvents.createEvent("event_intermodal_sdk_welfare_page_receive_button_click")
                .putAll(buildWelfareParams(welfareInfo))
                .put("result", isSuccess ? "success" : "fail")
                .put("verify", isCodeVerify ? "1" : "0");
        if (!TextUtils.isEmpty(reason)) {
            e.put("reason", reason);
        }
        e.send();
    }


    public static void reportRegisterAccount() {
        PlayEvents.createEvent("event_intermodal_sdk_register_account").send();
    }

    public static void reportLoginFail(String loginType, int code, Object msg) {
        // msg is an Object and reaches put unchanged. code goes in as an int, and login_type is
        // parsed with a default of 1.
        PlayEvents.createEvent("event_intermodal_sdk_login_fail")
                .put("login_type", parseLoginType(loginType))
                .put("err_code", code)
                .put("err_msg", msg)
                .send();
    }

    public static void reportUserAuthorizeResult(String result) {
        EventBuilder.create("event_intermodal_sdk_user_authorize_result")
                .put("result", result).send();
    }

    public static void reportForgetPasswordCheckBindResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_check_bind_result")
                .put("result", result).put("reason", reason).send();
    }

    public static void reportAuthorizeLoginShow() {
        PlayEvents.createEvent("event_intermodal_authorize_login_show").send();
    }

    public static void reportLogin(String loginType, String phone, String password) {
        // Only login_type and the masked phone are attached; the password argument is not put into
        // the event.
        PlayEvents.createEvent("event_intermodal_sdk_login")
                .put("login_type", parseLoginType(loginType))
                .put("phone", maskPhone(phone))
                .send();
    }

    public static void reportRealNameControlFailed(int code, String message) {
        EventBuilder.create("event_intermodal_sdk_real_name_control_failed")
                .put("code", code).put("message", message).send();
    }

    public static void reportRealNameAuthenticationFail(String reason, String from,
            Map<String, Object> userInfo) {
        EventBuilder e = PlayEvents.createEvent("event_intermodal_sdk_real_name_authentication_fail")
                .put("reason", reason == null ? "" : reason).put("from", from);
        // The extra user fields are merged after the fixed keys, and only when the map is non-null
        // and has entries. The other methods that take userInfo follow the same rule.
        if (userInfo != null && !userInfo.isEmpty()) {
            e.putAll(userInfo);
        }
        e.send();
    }

    public static void reportCaptchaShow(WelfareInfo welfareInfo) {
        PlayEvents.createEvent("event_intermodal_sdk_captcha_dialog_show")
                .putAll(buildWelfareParams(welfareInfo))
                .send();
    }

    public static void reportRealNameAuthenticationSuccess(String from, Map<String, Object> userInfo) {
        EventBuilder e = PlayEvents.createEvent("event_intermodal_sdk_real_name_authentication_success")
                .put("from", from)
                .put("age", AccountManager.getInstance().getAccount().age);
        if (userInfo != null && !userInfo.isEmpty()) {
            e.putAll(userInfo);
        }
        e.send();
    }

    public static void reportLoginSuccess(String loginType) {
        // The cached phone is masked: only an 11-character value is altered.
        String phone = AccountManager.getInstance().getCachedPhone();
        PlayEvents.createEvent("event_intermodal_sdk_login_success")
                .put("login_type", parseLoginType(loginType))
                .put("phone", maskPhone(phone)).send();
    }

    public static void reportRealNameAuthentication(Map<String, Object> userInfo) {
        EventBuilder e = PlayEvents.createEvent("event_intermodal_sdk_real_name_authentication");
        if (userInfo != null && !userInfo.isEmpty()) {
            e.putAll(userInfo);
        }
        e.send();
    }

    public static void reportForgetPasswordResetPasswordResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_reset_password_result")
                .put("result", result).put("reason", reason).send();
    }

    public static void reportNewUser(boolean isNewUser) {
        // The flag is sent as the int 1 or 0, while reportNewEffectiveUser forwards its int
        // unchanged.
        PlayEvents.createEvent("event_intermodal_sdk_new_user").put("new_user", isNewUser ? 1 : 0).send();
    }

    public static void reportLoginOnlyResult(String loginType, String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_login_only_result")
                .put("login_type", parseLoginType(loginType)).put("result", result).put("reason", reason).send();
    }

    public static void reportBindPhoneShow(boolean isModify, String from) {
        // is_modify is attached as a boolean here. reportBindPhone and reportBindPhoneResult
        // encode it as the strings "1" and "0" instead.
        PlayEvents.createEvent("event_intermodal_sdk_bind_phone_show")
                .put("is_modify", isModify).put("from", from).send();
    }

    public static void reportRealNameDialogShow(String pageType, Map<String, Object> userInfo) {
        EventBuilder e = PlayEvents.createEvent("event_intermodal_sdk_real_name_dialog_show")
                .put("page_type", pageType);

        if (userInfo != null && !userInfo.isEmpty()) {
            e.putAll(userInfo);
        }
        e.send();
    }

    public static void reportBindPhoneResult(boolean isModify, String result, String reason, String from) {
        PlayEvents.createEvent("event_intermodal_sdk_bind_phone_result")
                .put("is_modify", isModify ? "1" : "0")
                .put("result", result)
                .put("reason", reason)
                .put("from", from)
                .send();
    }

    public static void reportBindPhone(boolean isModify) {
        PlayEvents.createEvent("event_intermodal_sdk_bind_phone")
                .put("is_modify", isModify ? "1" : "0")
                .send();
    }

    public static void reportClickCommunityTab() {
        PlayEvents.createEvent("event_intermodal_sdk_click_community_tab")
                .put("gamename", StringUtil.format(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    public static void reportShowCommunityTab() {
        PlayEvents.createEvent("event_intermodal_sdk_show_community_tab")
                .put("gamename", StringUtil.format(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    public static void reportAgeLimitShow() {
        PlayEvents.createEvent("event_intermodal_sdk_age_limit_show").send();
    }

    public static void reportRealNameCheck() {
        PlayEvents.createEvent("event_intermodal_sdk_real_name_check").send();
    }


    public static void reportHistoryLoginClick(String area) {
        PlayEvents.createEvent("event_intermodal_sdk_history_login_click").put("area", area).send();
    }

    public static void reportRecordError(String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_record_error").put("reason", reason).send();
    }

    public static void reportRealNameDialogClick(String area) {
        PlayEvents.createEvent("event_intermodal_sdk_real_name_dialog_click")
                .put("area", area).send();
    }

    public static void reportUserAgreementResult(String result) {
        PlayEvents.createEvent("event_intermodal_sdk_user_agreement_result").put("result", result).send();
    }

    public static void reportUserAgreementShow() {
        PlayEvents.createEvent("event_intermodal_sdk_user_agreement_show").send();
    }

    public static void reportRealNameAuthenticationWithoutUi() {
        PlayEvents.createEvent("event_intermodal_sdk_real_name_authentication_without_ui").send();
    }

    /**
     * 构建福利参数 如果福利类型是优惠券 则添加sdk参数名为"coupon_id"优惠券id
     */
    public static Map<String, Object> buildWelfareParams(WelfareInfo welfareInfo) {
        // Always returns a new map, which may be empty; a null WelfareInfo yields an empty map
        // that callers can still pass to putAll.
        Map<String, Object> map = new HashMap<>();

        if (welfareInfo != null) {
            // An empty activity id or act type is skipped. The act type is stored under the key
            // goods_type.
            if (!TextUtils.isEmpty(welfareInfo.activityId)) {
                map.put("activity_id", welfareInfo.activityId);
            }

            if (!TextUtils.isEmpty(welfareInfo.actType)) {
                map.put("goods_type", welfareInfo.actType);
            }

            List<AwardInfo> awards = welfareInfo.awardList;
            if (awards != null && !awards.isEmpty()) {
                // Only the first award is read, so later awards never appear in the event.
                AwardInfo awardInfo = awards.get(0);

                if (awardInfo != null) {

                    if (!TextUtils.isEmpty(awardInfo.goodsId)) {
                        // The goods id goes under coupon_id for coupon welfare and under prop_id
                        // for cd-key welfare; any other type gets neither key. For example,
                        // activityId a1, an empty actType and a first award with goodsId g9 on
                        // coupon welfare give {activity_id=a1, coupon_id=g9}.
                        if (welfareInfo.isCouponType()) {
                            map.put("coupon_id", awardInfo.goodsId);
                        } else if (welfareInfo.isCdKeyType()) {
                            map.put("prop_id", awardInfo.goodsId);
                        }
                    }

                }
            }

            if (welfareInfo.isLinkType()) {
                // For link-type welfare the name is added without an emptiness check, so a null
                // name is stored in the map.
                map.put("activity_name", welfareInfo.name);
            }
        }
        return map;
    }

    public static void reportAuthorizeButtonClick(String status) {
        PlayEvents.createEvent("event_intermodal_authorize_button_click")
                .put("status", status)
                .send();
    }

    public static void reportFeedBackShow(String from) {
        PlayEvents.createEvent("event_intermodal_sdk_feed_back_show")
                .put("from", from)
                .send();
    }

    public static void reportGetRandomAccountResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_get_random_account_result")
                .put("result", result).put("reason", reason).send();
    }

    public static void reportRegisterAccountResult(String result, String reason) {
        PlayEvents.createEvent("event_intermodal_sdk_register_account_result")
                .put("result", result)
                .put("reason", reason)
                .send();
    }

    public static void reportRealNameControlSuccess(boolean result) {
        // The boolean selects one of two fixed text labels, the first for true.
        EventBuilder.create("event_intermodal_sdk_real_name_control_success")
                .put("hit", result ? "命中" : "没有命中")
                .send();
    }

    public static void reportUserAuthorize() {
        String env;
        // The environment label depends on whether SdkLocator's helper reports a sandbox, and the
        // chosen fixed text is sent as it is.
        if (SdkLocator.getHelper().isSandbox()) {
            env = "沙盒环境";
        } else {
            env = "外部安装";
        }
        EventBuilder.create("event_intermodal_sdk_user_authorize")
                .put("environment", env)
                .send();
    }

    public static void reportCustomerServiceCenterShow() {
        PlayEvents.createEvent("event_intermodal_sdk_customer_service_center_show").send();
    }

    public static void reportForgetPasswordResetPassword() {
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_reset_password").send();
    }

    public static void reportForgetPasswordShow(boolean isModify) {
        // is_modify is attached as a boolean here as well.
        PlayEvents.createEvent("event_intermodal_sdk_forget_password_show").put("is_modify", isModify).send();
    }

    public static void reportModifyBindSmsVerify() {
        PlayEvents.createEvent("event_intermodal_sdk_modify_bind_sms_verify").send();
    }

    public static void reportRealNameControlRequest() {
        EventBuilder.create("event_intermodal_sdk_real_name_control").send();
    }
}
