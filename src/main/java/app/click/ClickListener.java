/*
 * Click listener base that runs onViewClick only when the shared static ClickGuard allows it,
 * across all views.
 */
package app.click;

import android.view.View;

/**
 * Function：防重复点击的点击监听，短时间内的第二次点击被忽略。
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickGuard.isClickAllowed()) {
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
