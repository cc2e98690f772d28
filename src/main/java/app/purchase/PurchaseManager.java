package app.purchase;

import android.app.Activity;
import android.app.Fragment;

import app.event.EventBus;
import app.floatball.FloatBallController;
import app.lifecycle.ActivityTracker;
import app.menu.GameMenuDialogFragment;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordChronometerManager;

/**
 * The floating menu: after login it puts the floating ball on the game's activities, and a tap on
 * the ball opens the game menu on the current activity.
 */
public class PurchaseManager {

    private static class Holder {
        private static final PurchaseManager INSTANCE = new PurchaseManager();
    }

    public static PurchaseManager getInstance() {
        return Holder.INSTANCE;
    }

    private PurchaseManager() {
    }

    public void init(Activity activity) {
        FloatBallController.getInstance().setListener(new FloatBallController.ControllerListener() {
            @Override
            public void onBallClick() {
                showMenu();
            }
        });
        FloatBallController.getInstance().attach(activity);
    }

    private void showMenu() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || findMenu(activity) != null) {
            return;
        }
        GameMenuDialogFragment.showDialog(activity.getFragmentManager(), null);
    }

    private GameMenuDialogFragment findMenu(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(GameMenuDialogFragment.TAG);
        return fragment instanceof GameMenuDialogFragment ? (GameMenuDialogFragment) fragment : null;
    }

    /**
     * Closes the game menu; the menu dismisses itself on event 1002.
     */
    public void close() {
        EventBus.getInstance().post(1002);
    }

    public void hideMenu() {
        close();
    }

    /**
     * Screen capture was granted: the menu closes so the game is recorded, and the recording timer
     * shows once the recording starts (event 2001).
     */
    public void startRecord() {
        close();
        RecordChronometerManager.getInstance().register();
    }

    /**
     * The cut-out tool is about to capture the game screen: the menu gets out of the way.
     */
    public void prepare() {
        close();
    }

    /**
     * The cut-out tool goes back to a new capture: the menu gets out of the way.
     */
    public void reset() {
        close();
    }

    /**
     * A membership page opens over the game: the menu closes.
     */
    public void startPurchase() {
        close();
    }

    /**
     * Redraws the open menu's entries.
     */
    public void refresh() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        GameMenuDialogFragment menu = activity == null ? null : findMenu(activity);
        if (menu != null) {
            menu.refreshMenus();
        }
    }
}
