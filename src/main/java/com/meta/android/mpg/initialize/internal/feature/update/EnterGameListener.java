/*
 * Declares a one-method callback interface whose method takes no arguments and returns nothing.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

public interface EnterGameListener {
    void onEnterGame();
}
