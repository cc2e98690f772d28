// Stand-in for the ad network the SDK's facade shows its ads through (not available here). It
// shows nothing: for a known ad position it reports, on the main thread and in this order, show,
// reward (reward-video positions only) and close; an unknown position reports a show failure.
// The position table stands in for the network's own set-up of this app's positions.
package adnet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AdNetwork {

    private static final String TAG = "AdNetwork";

    public enum Kind {
        INTERSTITIAL, REWARD_VIDEO, FULL_SCREEN_VIDEO
    }

    public interface Listener {
        void onShow();

        void onReward();

        void onClose();

        void onShowFailed(int code, String message);
    }

    private static final Map<Integer, Kind> POSITIONS = new HashMap<>();

    static {
        POSITIONS.put(999000000, Kind.REWARD_VIDEO);
        POSITIONS.put(999000001, Kind.FULL_SCREEN_VIDEO);
        POSITIONS.put(999000003, Kind.INTERSTITIAL);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdNetwork() {
    }

    public static void show(final int positionId, final Listener listener) {
        final Kind kind = POSITIONS.get(positionId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (kind == null) {
                    Log.i(TAG, "no ad position " + positionId);
                    listener.onShowFailed(-1, "no ad position " + positionId);
                    return;
                }
                Log.i(TAG, "show " + kind + " at " + positionId);
                listener.onShow();
                if (kind == Kind.REWARD_VIDEO) {
                    listener.onReward();
                }
                listener.onClose();
            }
        });
    }
}
