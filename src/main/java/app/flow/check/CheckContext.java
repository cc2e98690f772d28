/*
 * Holds the activity and the result callback that each save check reads; the callback is assigned
 * separately, after construction.
 */
package app.flow.check;

import android.app.Activity;

public class CheckContext {

    public CheckCallback callback;
    public Activity activity;

    public CheckContext(Activity activity) {
        this.activity = activity;
    }
}
