/*
 * Extends a list view with a pending scroll position that is applied on the next size change, so a
 * position set before the list has its final size still takes effect.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// ListView that moves to a stored position once its size changes.

public class EditableListView extends ListView {
    /**
     * -1 means nothing is pending; onSizeChanged applies the position once and sets it back to -1.
     */
    protected int mPosition = -1;

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollPosition(int pos) {
        mPosition = pos;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (-1 != mPosition) {
            setSelection(mPosition);
            mPosition = -1;
        }
    }

}
