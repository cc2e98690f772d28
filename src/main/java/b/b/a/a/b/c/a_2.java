package b.b.a.a.b.c;

/**
 * Callbacks of an interstitial ad.
 */
public interface a_2 {

    void onAdShow();

    void onAdClose();

    void onAdShowFailed(int code, String msg);

    void onAdClick();

    /**
     * Callbacks of a video ad (reward or full screen). onAdReward comes only for a reward video;
     * onAdClose(Boolean) tells whether the reward was given, and onAdClose() follows it.
     */
    interface a_3 {

        void onAdReward();

        void onAdShow();

        void onAdClose(Boolean rewarded);

        void onAdClose();

        void onAdClick();

        void onAdClickSkip();

        void onAdShowFailed(int code, String msg);
    }
}
