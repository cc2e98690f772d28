/*
 * Lets a PtrFrameLayout's owner veto a pull and learn when a refresh starts.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import android.view.View;

/**
 * 下拉刷新回调：是否允许下拉刷新，以及刷新开始。
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
