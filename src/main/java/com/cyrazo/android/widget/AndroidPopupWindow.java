/*
 * A PopupWindow subclass that fixes at construction whether it opens above its anchor; mIsDropUp
 * never changes afterwards, and subclasses read it.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Base popup of the app's popup windows (day popup, mini calendar, quick actions): a
 * PopupWindow that knows whether it opens above its anchor.
 */
public class AndroidPopupWindow extends PopupWindow {
    protected final boolean mIsDropUp;

    public AndroidPopupWindow(Context context, boolean isDropUp) {
        super(context);
        mIsDropUp = isDropUp;
    }
}
