/*
 * An image view that, when detached from its window, drops a BitmapDrawable's bitmap and recycles
 * it to free pixel memory at once. Nothing else may still be drawing that bitmap when this view
 * detaches.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RecyclingImageView extends AppCompatImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		if (getDrawable() instanceof BitmapDrawable) {
			final Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			// The image is cleared before recycling, so the view never keeps a recycled bitmap.
			setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		super.onDetachedFromWindow();
	}
}
