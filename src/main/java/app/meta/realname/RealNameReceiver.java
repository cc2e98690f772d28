/*
 * Listens for a real-name notify broadcast whose action is the package name plus a fixed suffix.
 * When a broadcast names the current user with a positive age, it tells the listener, republishes
 * the result through RealNameNotifier's EventBus post, and unregisters itself. Broadcasts for
 * other users, or with a missing or zero age, are ignored and the receiver stays registered.
 */
package app.meta.realname;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.account.AccountManager;
import app.util3.Logger;
import app.util3.ReceiverUtil;
import app.util3.StringUtil;

/**
 * 广播接收器，接收实名认证完成通知广播
 */
public class RealNameReceiver extends BroadcastReceiver {

    private final RealNameListener listener;

    public RealNameReceiver(RealNameListener listener) {
        this.listener = listener;
    }

    /**
     * 注册实名通知广播
     *
     * @param context  context
     * @param listener 实名监听
     * @return realNameReceiver
     */
    @SuppressLint({"UnspecifiedRegisterReceiverFlag", "WrongConstant"})
    public static RealNameReceiver register(Context context, RealNameListener listener) {
        // This suffix differs from the one RealNameNotifier.notifyRealName sends, so that update
        // broadcast does not reach this receiver.
        String action = context.getPackageName() + "_META_REAL_NAME_NOTIFY";
        RealNameReceiver realNameReceiver = new RealNameReceiver(listener);
        // The exported flag lets the notify broadcast come from another app.
        ReceiverUtil.registerReceiver(context, realNameReceiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        return realNameReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("realname receiver====" + intent);
        if (intent == null) {
            return;
        }
        String uid = intent.getStringExtra("uid");
        // A missing age defaults to 0, which fails the age check below.
        int age = intent.getIntExtra("age", 0);
        String current = AccountManager.getInstance().getUuid();
        // Example: uid "a", current user "a" and age 16 are handled. The same broadcast with age
        // 0, or with uid "b", is ignored.
        if (!StringUtil.isEmpty(uid)
                && uid.equals(current)
                && age > 0) {
            if (listener != null) {
                listener.onRealNameVerified(uid, age);
            }
            RealNameNotifier.reportRealNameResult(uid, age);
            // The receiver unregisters only after a match, so each registration handles exactly
            // one accepted notice.
            context.unregisterReceiver(this);
        }
    }


    public interface RealNameListener {

        /**
         * 实名认证结果回调
         *
         * @param uid 用户ID
         * @param age 年龄
         */
        void onRealNameVerified(String uid, int age);
    }
}
