/*
 * Sends named analytics events. Each static method creates an event through PlayEvents, attaches
 * at most one parameter and sends it at once. Nothing is stored between calls, so the methods may
 * be called in any order.
 */
package pelnovan;

import app.analytics.EventBuilder;
import app.analytics.PlayEvents;
import app.util3.StringUtil;

import com.meta.android.mpg.cloud.save.internal.data.model.MemberExpireInfo;

public class CloudEventReporter {
    public static void trackUploadArchiveNameClick() {
        PlayEvents.createEvent("event_intermodal_sdk_upload_archive_name_click").send();
    }

    public static void trackCloudDeleteShow() {
        PlayEvents.createEvent("event_intermodal_sdk_cloud_delete_show").send();
    }

    /**
     * The archive id goes through StringUtil.nullToEmpty before being attached under archiveid,
     * unlike the delete and reason values, which are put as given.
     */
    public static void trackCloudArchiveClick(String str) {
        EventBuilder createEvent = PlayEvents.createEvent("event_intermodal_sdk_cloud_archive_click");
        createEvent.put("archiveid", StringUtil.nullToEmpty(str));
        createEvent.send();
    }

    public static void trackPayPopShow() {
        PlayEvents.createEvent("event_intermodal_sdk_pay_pop_show").send();
    }

    public static void trackCloudRenameShow() {
        PlayEvents.createEvent("event_intermodal_sdk_cloud_rename_show").send();
    }

    public static void trackCloudPopClick() {
        PlayEvents.createEvent("event_intermodal_sdk_cloud_pop_click").send();
    }

    public static void reportError(String str) {
        EventBuilder createEvent = PlayEvents.createEvent("event_intermodal_sdk_abnormal_toast");
        createEvent.put("reason", str);
        createEvent.send();
    }

    public static void trackCloudPopShow() {
        PlayEvents.createEvent("event_intermodal_sdk_cloud_pop_show").send();
    }

    public static void trackCloudMemberClick() {
        PlayEvents.createEvent("event_intermodal_sdk_cloud_member_click").send();
    }

    /**
     * Chooses the statenow value. A false flag gives empty whatever the info holds. Otherwise a
     * null info, or one with expire false, gives normal, and only an expired info gives renew. For
     * example, a non-null expired info with the flag false still yields empty.
     */
    private static String getArchiveState(MemberExpireInfo memberExpireInfo, boolean z) {
        if (!z) {
            return "empty";
        }
        if (memberExpireInfo == null || !memberExpireInfo.expire) {
            return "normal";
        }
        return "renew";
    }

    public static void trackCloudArchiveShow(MemberExpireInfo memberExpireInfo, boolean z) {
        EventBuilder createEvent = PlayEvents.createEvent("event_intermodal_sdk_cloud_archive_show");
        createEvent.put("statenow", getArchiveState(memberExpireInfo, z));
        createEvent.send();
    }

    public static void trackCloudDeleteClick(String str) {
        EventBuilder createEvent = PlayEvents.createEvent("event_intermodal_sdk_cloud_delete_click");
        createEvent.put("delete", str);
        createEvent.send();
    }

    public static void trackUploadArchiveClick() {
        PlayEvents.createEvent("event_intermodal_sdk_upload_archive_click").send();
    }

    public static void trackUploadArchiveNameShow() {
        PlayEvents.createEvent("event_intermodal_sdk_upload_archive_name_show").send();
    }
}
