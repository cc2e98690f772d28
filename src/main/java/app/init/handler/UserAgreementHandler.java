/*
 * Makes sure the user agreement was accepted before the chain continues. When it was already
 * stored as agreed, the step is skipped. Otherwise a dialog is shown on the current activity. A
 * lifecycle callback shows the dialog again on each activity resumed afterwards, at most once per
 * activity class. Accepting dismisses every dialog, stops watching lifecycles, stores the consent
 * and continues the chain. Rejecting does the same cleanup, stores refusal, reports failure code 6
 * and exits.
 */
package app.init.handler;

import android.app.Activity;
import android.os.Bundle;

import app.analytics.EventReporter;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.ActivityTracker;
import app.storage.AgreementStore;
import app.ui.dialog2.AgreementDialog;
import app.util3.ActivityUtil;
import app.util3.AppContext;
import app.util3.ExitHelper;
import app.util3.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询用户协议
 */
public class UserAgreementHandler extends InitHandler {

    /**
     * Set in handle so that dialogs shown later from onActivityResumed continue the same init run.
     */
    private InitContext pendingInit;
    /**
     * Keyed by the activity's canonical class name, so one dialog exists per activity class.
     */
    private Map<String, AgreementDialog> activeWindows = new HashMap<>();

    private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (ActivityUtil.isIgnored(activity)) return;
            // Dropping the entry when the activity is destroyed lets a new instance of that class
            // show a fresh dialog.
            activeWindows.remove(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (ActivityUtil.isIgnored(activity)) return;
            // This runs on every resume until the callback is unregistered. The duplicate check in
            // showAgreement stops a second dialog from being stacked.
            showAgreement(activity, pendingInit);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
        }
    };

    private void releaseAll() {
        for (AgreementDialog dialog : activeWindows.values()) {
            dialog.dismiss();
        }
        activeWindows.clear();
    }

    private void showAgreement(final Activity activity, final InitContext ctx) {
        if (activity == null) {
            Logger.debug("activity is null");
            return;
        }
        String key = activity.getClass().getCanonicalName();
        // An activity class that already has a dialog gets no second one.
        if (activeWindows.containsKey(key)) {
            Logger.debug("key is exists", key);
            return;
        }
        EventReporter.reportUserAgreementShow();
        AgreementDialog dialog = new AgreementDialog(activity);
        activeWindows.put(key, dialog);
        dialog.listener = new AgreementDialog.AgreementListener() {
            @Override
            public void onReject() {
                releaseAll();
                ActivityTracker.getInstance().unregister(lifecycleCallback);
                EventReporter.reportUserAgreementResult("");
                AgreementStore.setAgreed(activity, false);
                // Code 6 tells the caller that the agreement was refused. The chain stops here,
                // and the app exits on the next line.
                notifyFailure(ctx.callback, 6, "not agree user agreement");
                ExitHelper.exit();
            }

            @Override
            public void onAccept() {
                releaseAll();
                ActivityTracker.getInstance().unregister(lifecycleCallback);
                EventReporter.reportUserAgreementResult("");
                AgreementStore.setAgreed(activity, true);
                // Only acceptance lets initialization go on. The stored consent makes later runs
                // skip the dialog.
                dispatchNext(ctx);
            }
        };
        dialog.showPopup();
    }

    @Override
    public void handle(InitContext ctx) {
        Logger.debug("run UserAgreementHandler");
        if (AgreementStore.isAgreed(ctx.context)) {
            dispatchNext(ctx);
            return;
        }
        pendingInit = ctx;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // When the tracker has no current activity, the top activity is used instead and recorded
        // in the tracker.
        if (activity == null) {
            activity = AppContext.getTopActivity();
            ActivityTracker.getInstance().setCurrentActivity(activity);
        }
        showAgreement(activity, ctx);
        // The callback is registered after the first dialog, so activities resumed later also get
        // a dialog until the user decides.
        ActivityTracker.getInstance().register(lifecycleCallback);
    }
}
