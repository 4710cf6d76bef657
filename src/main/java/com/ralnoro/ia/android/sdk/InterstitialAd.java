package com.ralnoro.ia.android.sdk;

import android.app.Activity;

/**
 * An ad view that uses interstitial (full screen) overlay to display content.
 */
public class InterstitialAd extends AbstractAd {
	private Interstitial interstitial = new Interstitial();
	private Interstitial.Delegate interstitialDelegate = new Interstitial.Delegate() {
		public void onVisibilityChange(boolean visible) {
			InterstitialAd.this.onVisibilityChange(visible);
		}
		public void close() {
			InterstitialAd.this.close();
		}		
	};

	/** 
	 * Construct an interstitial view with a parent activity.
	 * 
	 * <p>The parent activity is used to start the full-screen overlay.
	 * @param parentActivity the parent activity
	 */
	public InterstitialAd(Activity parentActivity) {
		super(parentActivity);
		mraidView.isInterstitial = true;
	}
	
	/**
	 * Show this interstitial full screen.
	 * 
	 * <p>This call can be made when receiving an {@link AdDelegate#onLoaded(AbstractAd)} 
	 * event.
	 */
	public void show() {
		// The ad passes itself as the strong reference so it stays alive while it is on screen.
		interstitial.show(mraidView.webView, getParentActivity(), interstitialDelegate, this);
	}
	
	@Override
	protected void closeView() {
		interstitial.doClose();
	}

	@Override
	protected void useCustomClose(boolean b) {
		// A creative that draws its own close control hides the built in icon, but the tappable
		// close area remains.
		interstitial.setUsesCloseIcon(!b);
	}
}
