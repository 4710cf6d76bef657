package com.ralnoro.ia.android.sdk;

import android.app.Activity;

/**
 * Display formatting and conversion utilities.
 */
public class DisplayHelper {

	/** Convert density independent pixels to screen pixels. */
	public static int dipsToPixels(Activity mActivity, int dips) {
		// Example: 50 dips at density 1.5 rounds to 75 pixels.
		float scale = mActivity.getResources().getDisplayMetrics().density;
		int pixels = Math.round(dips * scale);
		return pixels;
	}

	/** Convert screen pixels to density independent pixels. */
	public static int pixelsToDips(Activity mActivity, int pixels) {
		float scale = mActivity.getResources().getDisplayMetrics().density;
		// The float cast avoids integer division before rounding.
		int dips = Math.round((float)pixels/scale);
		return dips;
	}

}
