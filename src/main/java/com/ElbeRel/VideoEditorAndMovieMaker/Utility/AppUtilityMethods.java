/*
 * Lazily created helper with no state that hands out the display metrics and the theme's action
 * bar height in pixels.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AppUtilityMethods {
    private static AppUtilityMethods instance;

    public static AppUtilityMethods getInstance() {
        // Created on the first call and reused after that.
        if (instance == null)
            instance = new AppUtilityMethods();
        return instance;
    }

    public DisplayMetrics getDisplayMatrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The theme's action bar size in pixels, 0 when the theme defines none.
     */
    public int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // The attribute is a dimension such as 56dp, which becomes pixels by the density: 168 px
        // at density 3.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return 0;
    }
}
