/*
 * Loading-view contract plus delivery of a finished verification result.
 */
package app.realname.dialog;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.account.model.RealNameResult;

public interface RealNameView extends LoadView {
  void onRealNameResult(RealNameResult result);
}
