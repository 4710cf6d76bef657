/*
 * A TableLayout that passes its new height to an optional callback each time its size changes,
 * including the first layout, when the old size is 0. The callback runs before the superclass
 * handles the change.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * TableLayout that reports its new height to a callback whenever its size changes.
 */
public class TitleBarTable extends TableLayout {

    public interface TitleBarResizeCallback {
        void onResize(int newHeight);
    }

    /**
     * null means no callback, and size changes are then only passed to the superclass.
     */
    private TitleBarResizeCallback mResizeCallback = null;

    public TitleBarTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarTable(Context context) {
        super(context);
    }

    public void setResizeCallback(TitleBarResizeCallback resizeCallback) {
        mResizeCallback = resizeCallback;
    }

    /**
     * Only the new height h is reported, so width-only changes also call back with an unchanged h.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mResizeCallback != null) {
            mResizeCallback.onResize(h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
