/*
 * Declares one method that produces a text label from an Android Context.
 */
package app.context.label;

import android.content.Context;

public interface ContextLabelProvider {

    String getLabel(Context context);
}
