/*
 * Sends real-name notifications two ways: a broadcast whose action is the SDK's package name plus
 * a fixed suffix, and an EventBus post carrying uid and age in a Bundle.
 */
package app.meta.realname;

import android.content.Intent;
import android.os.Bundle;

import app.event.EventBus;
import app.util3.AppContext;
import app.util3.Logger;
import sdk.core.SdkCore;

/**
 * 实名通知类：用于发送通用广播，以及EventBus通知
 */
public final class RealNameNotifier {

    /**
     * 发送实名认证完成通知
     */
    public static void notifyRealName() {
        Logger.error("notify real name");
        String action = SdkCore.getInstance().getPackageName() + "_META_REAL_NAME_UPDATE";
        // Without an application context the broadcast is skipped silently.
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(new Intent(action));
        }
    }

    /**
     * 实名认证通知结果
     *
     * @param uid 用户id
     * @param age 实名后的年龄
     */
    public static void reportRealNameResult(String uid, int age) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putInt("age", age);
        // Subscribers read the values under the keys "uid" and "age".
        EventBus.getInstance().post(1003, bundle);
    }
}
