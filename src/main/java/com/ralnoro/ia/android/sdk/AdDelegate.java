package com.ralnoro.ia.android.sdk;

/**
 * A default, no-op, implementation of {@link AbstractAd} delegate.
 * 
 * This (empty) class has default implementations of the callback
 * interface, so implementors can just override what they need.
 */
public class AdDelegate {
	
	/**
	 * The ad has loaded.
	 * 
	 * <p>Called when an ad has successfully loaded.
	 */
	public void onLoaded(AbstractAd ad) {}
	
	/**
	 * The default ad ('no fill' or 'no ad') has loaded.
	 * 
	 * <p>Called when the loaded content is the default ad.
	 */
	public void onDefaultLoaded(AbstractAd ad) {}
	
	/** 
	 * Called when an ad failed to load.
	 */
	public void onLoadFailed(AbstractAd ad, int errorCode, String description, String failingUrl) {}
	
	/**
	 * Will the ad close.
	 * 
	 * <p>Called when the ad is about to close.
	 * @return whether to close the ad
	 */
	public boolean willClose(AbstractAd ad) { return true; }
	
	/**
	 * The ad has closed.
	 */
	public void onClosed(AbstractAd ad) {}
	
	/**
	 * The ad will begin an action.
	 * 
	 * <p>Called before the ad begins an action for the given URL.
	 * @return whether to begin the action
	 */
	public boolean willBeginAction(AbstractAd ad, String url) { return true; }
	
	/**
	 * The ad has finished an action.
	 */
	public void onActionFinished(AbstractAd ad) {}
	
	/**
	 * The ad will expand the view.
	 * 
	 * <p>Called before the ad expands.
	 * @return whether to begin the expansion
	 */
	public boolean willExpand(AbstractAd ad, String url) { return true; }
	
	/**
	 * The ad did expand the view.
	 * 
	 * <p>Called after the ad expanded.
	 */
	public void onExpandFinished(AbstractAd ad) {}
}
