/*
 * Full-screen activity that hosts an Interstitial's view. It receives the Interstitial as the
 * object passed when Interstitial.show starts it, and forwards back presses, visibility changes
 * and destruction to it.
 */
package com.ralnoro.ia.android.sdk;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class InterstitialActivity extends LaggingActivity {
	
	protected Interstitial interstitial = null;
	
	void onCreate(Bundle savedInstanceState, Object object) {
		interstitial = (Interstitial)object;

		// set to full screen, without a title
		if (interstitial.isFullScreen) {
			// Window features must be requested before setContentView is called below.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(interstitial.onOpen(this));
	}
	
	@Override
	public void onBackPressed() {
		interstitial.close();
	}
	
	@Override
	protected void onStart() {
		interstitial.onVisibilityChange(true);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		interstitial.onVisibilityChange(false);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitial != null) interstitial.onDestroy();
	}
}
