package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that recycles its bitmap when detached from the window. Note that
 * this class does NOT protect you from setting an image too large to fit into
 * memory. Downsample large bitmaps before putting them in this class.
 */
public class RecyclingImageView extends ImageView
{
    /**
     * Bitmaps shown here are recycled on detach, so a bitmap must not be shared with another view
     * or cache.
     */
    public RecyclingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.widget.ImageView#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow()
    {
        // This has been detached from Window, so clear the drawable
        if (getDrawable() instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            Bitmap b = bitmapDrawable.getBitmap();
            // Drawable is cleared before recycle so the view never draws a recycled bitmap.
            setImageBitmap(null);
            if (b != null)
            {
                b.recycle();
            }
        }

        super.onDetachedFromWindow();
    }

}
