/*
 * An accessibility delegate that replaces a view's content description and, when given a non-empty
 * action label, adds a click action with that label.
 */
package com.cyrazo.android.util;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import javax.annotation.Nullable;

public class AccessibilityUtils extends View.AccessibilityDelegate {

    private final String mAction;
    private final String mContentDescription;

    public AccessibilityUtils(String contentDescription, @Nullable String action) {
        super();
        mContentDescription = contentDescription;
        mAction = action;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // Calling super first keeps the default node data, so only the description is overwritten
        // afterwards.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(mContentDescription);
        // A null or empty label adds no action.
        if (mAction != null && !mAction.equals("")) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, mAction));
        }
    }

}
