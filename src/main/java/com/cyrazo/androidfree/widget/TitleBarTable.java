package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * Custom TableLayout class to handle sizing for the TitleBar.
 * Subscribers to the onResize event are told the new height of the table
 * and can make their own adjustments.
 */
public class TitleBarTable extends TableLayout {
	
	/**
	 * Define the standard callback implementation that hooks into the resize event of the 
	 * TitleBarTable so that the appropriate adjustment (if any) can be made.
	 */
    public interface TitleBarResizeCallback {
        /**
         * Receives only the new height; width and old size are not passed on.
         */
        public void onResize(int height);
    }
	
    private TitleBarResizeCallback mResizeCallback = null;

    public TitleBarTable(Context context) {
        super(context);
    }

    public TitleBarTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subscriber method that is notified of the resize event
     * @param newResizeCallback - {@link TitleBarResizeCallback} defining what action should occur
     * when the resize on this View occurs
     */
    public void setResizeCallback(TitleBarResizeCallback newResizeCallback) {
        mResizeCallback = newResizeCallback;
    }

    /**
     * Fires on every size change the framework reports, including the first layout from zero size.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Only notify when a callback has been set
        if (mResizeCallback != null) {
            // The callback runs before the superclass handles the change, so it sees the new
            // height before any base-class reaction.
            mResizeCallback.onResize(height);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
