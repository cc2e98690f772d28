package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.graphics.drawable.Drawable;

/**
 * The floating ball's settings: its size in px, its icon, the screen corner of its first
 * position, a vertical offset from there in px, and whether it half-docks after a while.
 */
public class FloatBallCfg {

    public int size;
    public Drawable icon;
    public Gravity gravity;
    public int offsetY;
    public boolean autoDock;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
        this.offsetY = offsetY;
        // The ball half-docks at the edge after a few seconds without touch.
        this.autoDock = true;
    }

    public enum Gravity {
        LEFT_TOP(android.view.Gravity.LEFT | android.view.Gravity.TOP),
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER),
        LEFT_BOTTOM(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM),
        RIGHT_TOP(android.view.Gravity.RIGHT | android.view.Gravity.TOP),
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER),
        RIGHT_BOTTOM(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
