package app.guide;

import android.os.Bundle;

/**
 * Implemented by a page container (app.ui.base.BaseFragment). A page finds it as its parent
 * fragment and asks it to open another page or to close itself.
 */
public interface CutGuideListener {

    /**
     * Shows page {@code page} on top of the current one; {@code args} may be null.
     */
    void openPage(int page, Bundle args);

    /**
     * Closes page {@code page} (callers pass their own page number) and goes back to the page
     * below it.
     */
    void closePage(int page);

    /**
     * Told before the game is left from a page.
     */
    void onExit();
}
