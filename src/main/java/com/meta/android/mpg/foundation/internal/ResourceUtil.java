/*
 * Every lookup funnels into Resources.getIdentifier with the owning package, so resources of other
 * packages are never found. The many same-shaped methods are aliases forwarding to a few core
 * lookups, and the view and text helpers build on those ids. The id getters hand 0 back unchanged,
 * while the drawable, string and view helpers pass it on to the platform, where it fails as noted
 * on each.
 */
package com.meta.android.mpg.foundation.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.util3.AppContext;

/**
 * Looks resources up by their entry name in the app's own package. The forms without a Context
 * use the application context from {@link AppContext}. An unknown name gives the id 0.
 */
public final class ResourceUtil
{
    /**
     * Static helpers only; no instances.
     */
    private ResourceUtil()
    {
    }

    /**
     * Looks up the name under one resource type, so ("mpg_icon_back_arrow", "drawable") yields
     * that drawable's id, or 0 when the app has none.
     */
    private static int getIdentifier(Context context, String name, String type)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Context-free form: the same lookup against AppContext.getContext().
     */
    private static int getIdentifier(String name, String type)
    {
        return getIdentifier(AppContext.getContext(), name, type);
    }

    public static int getLayoutId(String name)
    {
        return getIdentifier(name, "layout");
    }

    public static int getLayoutId(Context context, String name)
    {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Alias of getLayoutId.
     */
    public static int getLayout(String name)
    {
        return getLayoutId(name);
    }

    public static int getLayout(Context context, String name)
    {
        return getLayoutId(context, name);
    }

    public static int getId(String name)
    {
        return getIdentifier(name, "id");
    }

    public static int getId(Context context, String name)
    {
        return getIdentifier(context, name, "id");
    }

    /**
     * Alias of getId.
     */
    public static int getViewId(String name)
    {
        return getId(name);
    }

    public static int getViewId(Context context, String name)
    {
        return getId(context, name);
    }

    /**
     * Searches only the "id" type, not every resource type.
     */
    public static int getResId(String name)
    {
        return getId(name);
    }

    public static int getDrawableId(String name)
    {
        return getIdentifier(name, "drawable");
    }

    public static int getDrawableId(Context context, String name)
    {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(String name)
    {
        return getDrawable(AppContext.getContext(), name);
    }

    /**
     * An unknown name gives id 0, which Resources.getDrawable rejects with
     * Resources.NotFoundException.
     */
    public static Drawable getDrawable(Context context, String name)
    {
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }

    public static int getStyleId(Context context, String name)
    {
        return getIdentifier(context, name, "style");
    }

    public static int getStringId(String name)
    {
        return getIdentifier(name, "string");
    }

    /**
     * An unknown name gives id 0, and Context.getString then throws Resources.NotFoundException.
     */
    public static String getString(String name)
    {
        return AppContext.getContext().getString(getStringId(name));
    }

    /**
     * The string resource used as a format, filled with the arguments.
     */
    public static String getString(String name, Object... args)
    {
        // Arguments fill the format the way String.format does, e.g. "%1$d" with 3 gives "3".
        return AppContext.getContext().getString(getStringId(name), args);
    }

    public static String getStringValue(String name)
    {
        return getString(name);
    }

    public static String getFormattedString(String name, Object... args)
    {
        return getString(name, args);
    }

    public static String formatString(String name, Object... args)
    {
        return getString(name, args);
    }

    public static String getStringWithArgs(String name, Object... args)
    {
        return getString(name, args);
    }

    /**
     * Resolves the name through the view's own context, then searches only under that view.
     */
    public static View findViewByName(View view, String name)
    {
        return view.findViewById(getId(view.getContext(), name));
    }

    public static View findViewByName(Activity activity, String name)
    {
        return activity.findViewById(getId(activity, name));
    }

    /**
     * The cast is unchecked; a wrong T fails with ClassCastException where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, String name)
    {
        return (T) findViewByName(view, name);
    }

    public static void setClickListener(View view, String name, View.OnClickListener listener)
    {
        // findViewById returns null when no view matches, so an unknown name throws
        // NullPointerException here.
        findViewByName(view, name).setOnClickListener(listener);
    }

    public static View findViewWithClick(View view, String name, View.OnClickListener listener)
    {
        // Same null rule as setClickListener; the found view is returned for further setup.
        View child = findViewByName(view, name);
        child.setOnClickListener(listener);
        return child;
    }
}
