package app.ui.mvp;

import app.lifecycle.LifecycleListener;

/**
 * Function：P层接口，负责处理事件
 */
public interface MvpView extends LifecycleListener {
}
