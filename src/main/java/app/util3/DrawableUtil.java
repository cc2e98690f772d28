/*
 * Builds rectangular GradientDrawables with rounded corners, filled either with one solid color or
 * with a gradient.
 */
package app.util3;

import android.graphics.drawable.GradientDrawable;

/**
 * 可绘制对象工具
 */
public class DrawableUtil {

    /**
     * 创建圆角矩形
     */
    public static GradientDrawable roundedRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is a pixel value and is applied to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 创建渐变色矩形
     */
    public static GradientDrawable gradientRect(int radius, int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(orientation);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        // The colors are spread evenly along the given orientation, in array order.
        drawable.setColors(colors);
        return drawable;
    }
}
