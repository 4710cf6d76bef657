/*
 * A ScrollView that can refuse to pass focus on to its children. The flag is read from the
 * PageLayout styleable attributes when the view is inflated and can be changed later through
 * setPreventFocus.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cyrazo.android.R;

/**
 * Standard ScrollView with the ability to prevent focusing.
 */
public class CoziScrollView extends ScrollView {
    private boolean mPreventFocus = false;

    public CoziScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageLayout, 0, 0);
        // index 7 of PageLayout is the prevent-focus attribute
        mPreventFocus = a.getBoolean(7, false);
        // TypedArray instances are pooled, so each one must be recycled once the value has been
        // read.
        a.recycle();
    }

    public CoziScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageLayout, 0, 0);
        mPreventFocus = a.getBoolean(7, false);
        a.recycle();
    }

    public void setPreventFocus(boolean preventFocus) {
        mPreventFocus = preventFocus;
    }

    /**
     * While the flag is set, this reports focus as handled without giving it to any child, so the
     * scroll view doesn't move focus into its content.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mPreventFocus) {
            return true;
        }
        else {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
    }
}
