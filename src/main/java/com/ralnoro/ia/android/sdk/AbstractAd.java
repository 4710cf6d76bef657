package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Abstract base class of ad classes.  Do not instantiate this class directly,
 * use a subclass such as {@link InterstitialAd}.
 * <p>This class wraps a {@link MRAIDWebView} with a {@link AdDelegate}.  The
 * delegate is used to notify the creating object about life-cycle events such
 * as when an ad was loaded, failed to load, closed.
 */
public abstract class AbstractAd {
	protected MRAIDWebView mraidView;
	/**
	 * The delegate is held weakly. When it is unset or has been collected, benignDelegate is used
	 * instead, and that may also be null.
	 */
	protected WeakReference<AdDelegate> delegate = new WeakReference<AdDelegate>(null);
	protected AdDelegate benignDelegate;
	private boolean loaded = false;
	private boolean defaultLoaded = false;
	private AdMRAIDWebViewDelegate mraidViewDelegate = new AdMRAIDWebViewDelegate();

	public AbstractAd(Activity parentActivity) {
		mraidView = new MRAIDWebView(parentActivity, mraidViewDelegate);
	}
	
	public AdDelegate getDelegate() {
		AdDelegate d = delegate.get();
		return (d == null) ? benignDelegate : d;
	}

	/**
	 * Set the delegate to receive notifications about this ad's life cycle.
	 * <p>Only a weak reference to the delegate is kept.
	 * @param delegate
	 */
	public void setDelegate(AdDelegate delegate) {
		this.delegate = new WeakReference<AdDelegate>(delegate);
	}
	
	/**
	 * Get the {@link WebView} rendering the ad.
	 * @return this ad's WebView
	 */
	public WebView getWebView() {
		return mraidView.webView;
	}
	
	/**
	 * Set the initial scale of the ad's WebView, in percent.
	 * @param newScale the initial scale passed to the WebView
	 */
	public void setScale(int newScale) {
		mraidView.webView.setInitialScale(newScale);
	}

	/**
	 * The parent {@link Activity} passed into the constructor.
	 * @return the parent activity
	 */
	public Activity getParentActivity() {
		return mraidView.getActivity();
	}

	/**
	 * Dispatch the visibility changed event to this ad.
	 * @param visible
	 */
	public void onVisibilityChange(boolean visible) {
		mraidView.onVisibilityChange(visible);
	}
	
	/**
	 * Execute, ad hoc, JavaScript.
	 * @param js the JavaScript to execute
	 * @param resultReturnsExpression expression to execute in JavaScript to get result
	 * @return result from executing the result returning expression
	 */
	public String executeJavaScript(String js, String resultReturnsExpression) {
		return mraidView.executeJavaScript(js, resultReturnsExpression);
	}
	
	/**
	 * Enable/Disable tracing in the JavaScript library for things of interest.
	 * @param newTracing true to enable tracing
	 */
	public void setMraidTracing(boolean newTracing) {
		mraidView.setMraidTracing(newTracing);
	}
	
	/**
	 * Returns <code>true</code> if a non-default ad has been loaded.
	 * <p>The ad may not have been displayed yet.
	 * @return true if a non-default ad has been loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Returns <code>true</code> if the default ad has been loaded.
	 * @return true if the default ad has been loaded
	 */
	public boolean isDefaultLoaded() {
		return defaultLoaded;
	}
	
	/**
	 * Begin asynchronous loading of the ad with the specified request.
	 * @param r the request
	 */
	public void load(AdRequest r) {
		// Both flags are cleared before loading, so neither reports true for an earlier ad while
		// this request is pending.
		defaultLoaded = loaded = false;
		mraidView.load(r.toString());
	}
	
	/**
	 * Hook for subclasses to remove the ad's view; does nothing by default.
	 */
	protected void closeView() {}
	
	/**
	 * Close the ad view.
	 * <p>Override {@link #closeView()} to change how the view is removed and
	 * {@link AdDelegate#willClose(AbstractAd)} to veto the close.
	 */
	public void close() {
		mraidView.close();
	}
	
	protected void useCustomClose(boolean b) {}
	
	/**
	 * Get the action-in-browser state.
	 * @return true if actions are opened in the browser
	 */
	public boolean isActionInBrowser() {
		return mraidView.isActionInBrowser();
	}

	/**
	 * Set the action-in-browser state.
	 * @param i true if actions should be opened in the browser
	 */	
	public void setActionInBrowser(boolean i) {
		mraidView.setActionInBrowser(i);
	}
	
	/**
	 * Get the action-in-progress state which is true if a MRAID 'open' action
	 * has not yet fully returned. 
	 * @return true if there is an action in progress
	 */
	public boolean isActionInProgress() {
		return mraidView.isActionInProgress();
	}

	/**
	 * Get the current active 'open' action {@link Activity} if still active.
	 * @return the current 'open' action activity
	 */
	public Activity getActionActivity() {
		return mraidView.getActionActivity();
	}

	public void cancelAction() {
		mraidView.cancelAction();
	}
	
	private class AdMRAIDWebViewDelegate implements MRAIDWebView.Delegate {
		/**
		 * Content that carries an FCID marker of "-" or "0" is treated as the default ad. In that
		 * case exactly one of onDefaultLoaded or onLoaded runs.
		 */
		public void onLoaded(MRAIDWebView view) {
			String html = view.htmlContent();
			defaultLoaded = html.contains("/FCID=-") || html.contains("/FCID=0");
			loaded = !defaultLoaded;
			
			if (defaultLoaded) {
				getDelegate().onDefaultLoaded(AbstractAd.this);
			} else {
				getDelegate().onLoaded(AbstractAd.this);
			}
		}

		public void onLoadFailed(MRAIDWebView view, int errorCode, String description, String failingUrl) {
			getDelegate().onLoadFailed(AbstractAd.this, errorCode, description, failingUrl);
		}

		public boolean willBeginAction(MRAIDWebView view, final String url) {
			return getDelegate().willBeginAction(AbstractAd.this, url);
		}

		public void onActionFinished(MRAIDWebView view) {
			getDelegate().onActionFinished(AbstractAd.this);
		}

		public boolean willExpand(MRAIDWebView view, String url) {
			return getDelegate().willExpand(AbstractAd.this, url);
		}

		public void onExpandFinished(MRAIDWebView view) {
			getDelegate().onExpandFinished(AbstractAd.this);
		}

		// From the MRAID view; make it look like you are really AbstractAd.
		public void useCustomClose(MRAIDWebView view, boolean flag) {
			AbstractAd.this.useCustomClose(flag);
		}

		// From the MRAID view; make it look like you are really AbstractAd.
		public void close(MRAIDWebView view) {
			boolean willClose = getDelegate().willClose(AbstractAd.this);
			if (willClose) {
				AbstractAd.this.closeView();
				getDelegate().onClosed(AbstractAd.this);
			}
		}
	}
}
