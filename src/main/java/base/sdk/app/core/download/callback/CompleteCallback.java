package base.sdk.app.core.download.callback;

/**
 * Called before the completion listener when a zip download finished without interruption.
 */
public interface CompleteCallback {
    void onComplete();
}
