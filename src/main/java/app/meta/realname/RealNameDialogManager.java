/*
 * Shows the real-name limit dialog and keeps the handler passed with it. When the dialog reports
 * the limit lifted, the handler's checkRealName runs once and the reference is dropped.
 */
package app.meta.realname;

import app.login.RealNameLoginHandler;
import app.realname.dialog.RealNameLimitDialogFragment;

/**
 * 实名 dialog 弹框处理
 */
public class RealNameDialogManager {

    /**
     * Lazily created with double-checked locking; the field is not volatile.
     */
    private static RealNameDialogManager instance;

	private RealNameLoginHandler realNameLoginHandler;

    private RealNameDialogManager() {
    }

    public static RealNameDialogManager getInstance(){
        if (instance == null) {
            synchronized (RealNameDialogManager.class) {
                if (instance == null) {
                    instance = new RealNameDialogManager();
                }
            }
        }
        return instance;
    }




    /**
     * 关闭弹框
     */
    private void dismissDialog() {
        if (realNameLoginHandler != null) {
            realNameLoginHandler.checkRealName();
            // Nulling the handler makes a second lift notice a no-op, so checkRealName runs once
            // per shown dialog.
            realNameLoginHandler = null;
        }
    }

    /**
     * 展示弹框
     */
    public void showDialog(String content, RealNameLoginHandler realNameLoginHandler){
        // The handler is stored before the checks, so one without an activity stays held, with no
        // dialog shown, until the next showDialog replaces it.
        this.realNameLoginHandler = realNameLoginHandler;
        if (this.realNameLoginHandler != null
                && this.realNameLoginHandler.getContext() != null
                && this.realNameLoginHandler.getContext().activity != null) {
            RealNameLimitDialogFragment.showDialog(realNameLoginHandler.getContext().activity.getFragmentManager(),
                    content,
                    this.realNameLoginHandler.getCallback(), new RealNameLimitDialogFragment.LimitListener() {
                        @Override
                        public void onLimitLifted() {
                            // Lifting the limit runs the stored handler's real-name check instead
                            // of just closing the dialog.
                            dismissDialog();
                        }
                    });
        }
    }
}
