/*
 * Two stateless view helpers: one pins an activity to portrait, the other maps a boolean to
 * VISIBLE or GONE, so a hidden view takes no layout space.
 */
package com.cyrazo.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Small helpers for the classic View screens.
 */
public class ViewUtils {

    public static void lockScreenRotationInPortrait(Activity a) {
        // lock rotation in portrait for all screen sizes
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows the view, or hides it (GONE); a null view, e.g. one the layout lacks, is skipped.
     */
    public static void setViewVisibilityWithNullCheck(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
