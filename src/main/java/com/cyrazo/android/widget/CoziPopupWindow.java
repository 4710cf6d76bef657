/*
 * Shows a popup anchored to a given view, wrapping the caller's content in an inflated frame whose
 * layout depends on the centered flag and whose background depends on the drop-up flag and the
 * client's accent setting. The constructor builds the whole window once, and show() then places it
 * relative to the anchor using the stored offsets, which start at zero. The popup closes in three
 * ways: a tap on the frame around the content, a release of the back key, or a dismiss posted
 * through a Handler that runs an optional callback first.
 */
package com.cyrazo.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;

/**
 * A generic popup dialog subclass for cozi.
 *
 */

@SuppressLint("ViewConstructor")
public class CoziPopupWindow extends AndroidPopupWindow implements KeyEvent.Callback {

    /**
     * Used by both public delayedDismiss overloads, so changing it changes the delay for every
     * caller that doesn't pass its own.
     */
    private static int DEFAULT_DELAYED_DISMISS_TIME = 200; //in milliseconds

    protected final Activity mContext;
    protected final LayoutInflater mInflater;
    /**
     * The inner container found inside the inflated frame; backgrounds go on this view, not on the
     * outer frame, which stays the clickable edge area.
     */
    protected ViewGroup mContentView;

    private int mXOffset = 0;
    private int mYOffset = 0;

    //the anchor view.
    protected View mPView;

    public CoziPopupWindow(Activity context, View pView, boolean centered, boolean noShade, boolean isDropUp) {
        super(context, isDropUp);
        mPView = pView;
        mContext = context;
        mInflater = mContext.getLayoutInflater();

        int[] xy = new int[2];
        pView.getLocationInWindow(xy);

        View contentWrap;
        if (centered) {
            contentWrap = mInflater.inflate(R.layout.popup_window_centered, null);
        } else {
            contentWrap = mInflater.inflate(R.layout.popup_window, null);
        }
        mContentView = contentWrap.findViewById(R.id.popup_content_wrap);
        
        ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(context);
        
        // Set before the gray-accent check so that, when both apply, the gray drop-up background
        // replaces this one.
        if (isDropUp)
        	mContentView.setBackgroundResource(R.drawable.drop_down_up);
        
        if (clientConfigProvider.useGrayAccentColor()) {
        	if (isDropUp)
        		mContentView.setBackgroundResource(R.drawable.drop_down_grey_up);
        	else
        		mContentView.setBackgroundResource(R.drawable.drop_down_grey);
        }

        // The whole frame becomes the window content, so taps that miss the inner container land
        // on the frame's click listener below.
        super.setContentView(contentWrap);

        View decorView = mContext.getWindow().getDecorView();

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a shade the popup takes the decor view's width as measured at construction time;
        // without one it sizes to its content.
        setWidth(noShade ? ViewGroup.LayoutParams.WRAP_CONTENT : decorView.getWidth());

        // A fully transparent background means the window itself draws nothing around the frame.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        contentWrap.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // dismiss the popup when tapping the edges of the window
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    /**
     * Only the back key is consumed here; every other key returns false so it can be handled
     * elsewhere.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            ret = true;
        }

        return ret;
    }

    public void delayedDismiss() {
        delayedDismiss(DEFAULT_DELAYED_DISMISS_TIME, null);
    }

    public void delayedDismiss(Runnable callback) {
        delayedDismiss(DEFAULT_DELAYED_DISMISS_TIME, callback);
    }

    /**
     * The Handler is created on the calling thread, so that thread must have a Looper; the
     * callback runs before dismiss(), while the popup is still showing.
     */
    protected void delayedDismiss(long msDelay, final Runnable callback) {
        Runnable dismissTask = new Runnable() {
            @Override public void run() {
                if (callback != null) {
                    callback.run();
                }
                dismiss();
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(dismissTask, msDelay);
    }

    private void onBackPressed() {
        dismiss();
    }

    /**
     * After showing, update() re-applies the same anchor and offsets, passing -1 for width and
     * height.
     */
    public void show()
    {
        super.showAsDropDown(mPView, mXOffset, mYOffset);

        if (isShowing()) {
            update(mPView, mXOffset, mYOffset, -1, -1);
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        super.update(anchor, xoff, yoff, width, height);
    }


    /*
     * Implement for popups that need to be dismissed with a delay.
     */
    public interface DelayedDismissible {
        public void delayedDismiss();
    }
}
