/*
 * Dialog fragment base that inflates getLayoutRes, applies a named theme in onCreate and reports
 * lifecycle events to an optional DialogLifecycleListener. The listener hears pause, resume,
 * dismiss and view destruction before the framework handles them, but view creation only after
 * super.onViewCreated. cancelableFlag and dismissOnBack are stored here for subclasses to apply.
 */
package app.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public abstract class ListenerDialogFragment extends DialogFragment {

    protected boolean cancelableFlag = true;
    protected boolean dismissOnBack = true;
    /**
     * Optional; when null, every callback is skipped.
     */
    protected DialogLifecycleListener listener;

    protected void applyStyle() {
        // The style is looked up by name through the activity, so the fragment must be attached.
        setStyle(DialogFragment.STYLE_NORMAL, ResourceUtil.getStyleId(getActivity().getBaseContext(), "MpgSDKDialogFragmentStyle"));
    }

    public interface DialogLifecycleListener {
        void onPaused();

        void onResumed();

        void onViewReady(View view, ListenerDialogFragment dialogFragment);

        void onDestroyed();

        void onDismiss(DialogInterface dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStyle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onDestroyed();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPaused();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResumed();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewReady(view, this);
        }
    }

    protected abstract int getLayoutRes();

}
