/*
 * Wraps an Android WebView to show MRAID ad HTML: load fetches the page on a background task,
 * render injects mraid.js and an onload hook, and that hook calls back through the JavaScript
 * bridge to move the view into its loaded state and notify the delegate. The ad page talks to the
 * SDK by navigating to mraid: URLs, which the WebViewClient parses into expand, open, close,
 * useCustomClose and trace commands, runs on the UI thread and acknowledges with sdkExecutionDone.
 * The SDK talks to the page by loading javascript: URLs that call window.mraidBridge. Expansion
 * either moves this WebView into an Interstitial or loads a second MRAIDWebView for a given URL,
 * and several getters forward to that nested view while it exists.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Interactive advertisement WebView that implements the MRAID specification.
 */
public class MRAIDWebView {

	/**
	 * Compared against differences of System.nanoTime in executeJavaScript, so the unit is
	 * nanoseconds.
	 */
	protected static final long jsTimeout = 10000000000L;		// 10 seconds
	
	/**
	 * NOT_LOADED has no mraid state name (mraidStateValue yields an empty string for it) and makes
	 * mraidExecute send nothing.
	 */
	private enum ViewState {
		NOT_LOADED,
		LOADING,
		DEFAULT,
		EXPANDED
	}

	/**
	 * willBeginAction and willExpand let the host veto an action or expansion by returning false.
	 */
	public interface Delegate {
		void onLoaded(MRAIDWebView mraidView);
		void onLoadFailed(MRAIDWebView mraidView, int errorCode, String description, String failingUrl);
		boolean willBeginAction(MRAIDWebView mraidView, String url);
		void onActionFinished(MRAIDWebView mraidView);
		boolean willExpand(MRAIDWebView mraidView, String url);
		void onExpandFinished(MRAIDWebView mraidView);
		void useCustomClose(MRAIDWebView mraidView, boolean useCustomClose);
		void close(MRAIDWebView mraidView);
	}

	/**
	 * Fallback returned by getDelegate once the weakly held delegate is gone; it allows every
	 * action and expansion and ignores all other events, so callers never check for null.
	 */
	protected Delegate benignDelegate = new Delegate() {
		@Override
		public void onLoaded(MRAIDWebView mraidView) { }
		@Override
		public void onLoadFailed(MRAIDWebView mraidView, int errorCode, String description, String failingUrl) { }
		@Override
		public boolean willBeginAction(MRAIDWebView mraidView, String url) { return true; }
		@Override
		public void onActionFinished(MRAIDWebView mraidView) { }
		@Override
		public boolean willExpand(MRAIDWebView mraidView, String url) { return true; }
		@Override
		public void onExpandFinished(MRAIDWebView mraidView) { }
		@Override
		public void useCustomClose(MRAIDWebView mraidView, boolean useCustomClose) { }
		@Override
		public void close(MRAIDWebView mraidView) { }
	};
	/**
	 * Held weakly so this view does not keep the host's delegate alive; always read through
	 * getDelegate.
	 */
	protected WeakReference<Delegate> delegate;

	protected Delegate getDelegate() {
		Delegate strongDelegate = delegate.get();
		if (strongDelegate == null)
			strongDelegate = benignDelegate;
		return strongDelegate;
	}
	
	protected WeakReference<Activity> parentActivity;

	/**
	 * While a separately loaded expansion view exists, the activity is resolved from that view,
	 * recursively; otherwise the WebView's context is used, which the constructor built from the
	 * parent activity.
	 */
	protected Activity getActivity() {
		return (expansionMraidView != null && expansionMraidView != this) ? 
			expansionMraidView.getActivity() : (Activity)webView.getContext();
	}
	
	protected WebView webView;
	private MRAIDWebViewClient webViewClient;
	/**
	 * requestUrl serves both as the base URL in render and as the failing URL in error reports;
	 * innerHTML comes from the page's onload; jsString holds the latest value from
	 * receiveJSString.
	 */
	private String requestUrl, innerHTML, jsString, userAgent;
	private boolean errorLoading;
	private boolean visible = true;
	private ViewState viewState = ViewState.NOT_LOADED;
	/**
	 * State taken when the page's onload fires; expand sets it to EXPANDED on nested views so they
	 * start out expanded.
	 */
	private ViewState loadedState = ViewState.DEFAULT;
	private ContentLoadingTask contentTask;
	private InterstitialWebBrowser actionBrowser;
	private boolean actionInBrowser = false;
	/**
	 * volatile because the JavaScript bridge thread clears it while executeJavaScript spins
	 * reading it.
	 */
	private volatile boolean waitingForJs = false;
	private boolean mraidTracing = false;
	private int numTraces;
	protected boolean isInterstitial = false;

	/**
	 * Sizes in dips, defaulting to the full display; they are the fallback for expand commands
	 * without sizes and are reported to the page by sdkReady.
	 */
	public int expandWidth, expandHeight;
	public boolean expandUseCustomClose;
	/**
	 * An expand request with exactly these sizes gets no explicit layout, leaving the Interstitial
	 * to its own default.
	 */
	private int fullWidth, fullHeight;
	/**
	 * null when not expanded, this when expanded in place, or a separate view loaded from an
	 * expand URL.
	 */
	protected MRAIDWebView expansionMraidView;
	protected Delegate expansionMraidDelegate;
	/**
	 * Parent the WebView was detached from during an in-place expansion; releaseExpansion puts it
	 * back at index 0.
	 */
	protected ViewGroup preexpansionParentView;
	protected Interstitial expansionInterstitial;
	protected Interstitial.Delegate expansionInterstitialDelegate;

	/**
	 * Initialize an MRAIDWebView with a parent activity and a delegate to receive notices about
	 * major events. The MRAIDWebView is not initially visible.
	 */
	public MRAIDWebView(Activity parentActivity, Delegate delegate) {
		this.delegate = new WeakReference<Delegate>(delegate);
		Display display = parentActivity.getWindowManager().getDefaultDisplay();
		// Display pixels are converted to dips so these match the unit the mraid layer uses for
		// expand sizes.
		fullWidth = expandWidth = DisplayHelper.pixelsToDips(parentActivity, display.getWidth());
		fullHeight = expandHeight = DisplayHelper.pixelsToDips(parentActivity, display.getHeight());
		expandUseCustomClose = false;
		this.parentActivity = new WeakReference<Activity>(parentActivity);
		webViewClient = new MRAIDWebViewClient();
		webView = new WebView(parentActivity);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new MRAIDWebViewChromeClient());
		// The script injected by render calls back through this exact name (onLoaded,
		// receiveJSString), so both sides must change together.
		webView.addJavascriptInterface(new MRAIDJSBridge(), "SASIA_MRAID");
		// Zero means scale to fit, as described at setScale.
		webView.setInitialScale(0);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Captured once so the background fetch in ContentLoadingTask sends the same User-Agent
		// header as the WebView.
		userAgent = webView.getSettings().getUserAgentString();
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Sets the scaling mode for the view.  A setting of zero enables scaling to fit, while
	 * 100 is 100% (100 percent), 50 is 50%, 200 is 200%, and 150 is 150%.
	 *
	 * @param	scale
	 *			Percentage value to scale MRAID ad.
	 */
	public void setScale(int scale) {
		webView.setInitialScale(scale);
	}

	/**
	 * Cancels the loading process of the html content that the MRAIDWebView represents.
	 */
	private void cancelLoad() {
		// Clearing errorLoading lets the next load report onLoaded again after an earlier failure.
		viewState = ViewState.NOT_LOADED;
		errorLoading = false;
		innerHTML = null;
		if (contentTask != null) {
			// Cancelling keeps a stale fetch from rendering over a new load, since AsyncTask skips
			// onPostExecute once cancelled; doInBackground also checks isCancelled between reads.
			contentTask.cancel(true);
			contentTask = null;
		}
		webView.stopLoading();
	}

	/**
	 * Format mraid-compatible ad html and load it into the internal WebView.
	 * @param	pageContent
	 *			Ad html snippet without DOCTYPE, html, head, or body.
	 */
	private void render(String pageContent) {
		// Loads mraid.js from the app assets, hooks window.onload to report the rendered body back
		// to the SDK, and passes the current tracing flag into the page.
		String mraidScriptTag =
			"<script src=\"file:///android_asset/mraid.js\"></script>\n" +
 			"<script type=\"text/javascript\">\n" +
		    " window.onload=function() {\n" +
			"   window.SASIA_MRAID.onLoaded(document.body.innerHTML);\n" +
		    " };\n" +
			" window.mraidBridge.setTracing(" + String.valueOf(mraidTracing) + ");\n" +
			"</script>\n";
		// Three cases, for example: "<div>ad</div>" has neither tag, so it is wrapped in a new
		// head plus a zero-margin body; "<html><body>x</body>" gets the head inserted just before
		// "<body"; "<head lang=x>" gets the scripts right after its closing '>'.
		int headLoc = pageContent.indexOf("<head");
		if (headLoc < 0) {
			String head = "<head>\n" + mraidScriptTag + "</head>\n";
			int bodyLoc = pageContent.indexOf("<body");
			if (bodyLoc < 0)
				pageContent = head + "<body style=\"margin: 0; padding: 0;\">\n" + pageContent + "</body>\n";
			else 
				pageContent = pageContent.substring(0, bodyLoc) + head + pageContent.substring(bodyLoc);
		} else {
			// Searches for the '>' ending the head tag; if none follows, the page is passed on
			// unchanged.
			headLoc = pageContent.indexOf(">", headLoc);
			if (headLoc >= 0)
				pageContent = pageContent.substring(0, headLoc+1) + "\n" + mraidScriptTag + pageContent.substring(headLoc+1);
		}

		// Using requestUrl as base URL makes relative links in the ad resolve against the address
		// it was fetched from.
		webView.loadDataWithBaseURL(requestUrl, pageContent, "text/html", "UTF-8", null);
	}

	/**
	 * Load the given url with MRAIDWebView. Initially, the MRAIDWebView is in a LOADING state.
	 * After successful loading, it may enter the DEFAULT state, or the EXPANDED state (if expanded on load).
	 * During loading, usual webview navigation events do not start actions.
	 * The MRAIDWebView performs the load operation in a background thread,
	 * in order to parse the loaded html before passing it to the internal WebView.
	 */
	public void load(String requestUrl) {
		// Any earlier load is stopped first, so only the newest request can render or report.
		cancelLoad();
		viewState = ViewState.LOADING;
		// The trace counter restarts with each load, so trace numbers count from 1 per ad.
		numTraces = 0;
		this.requestUrl = requestUrl;
		contentTask = new ContentLoadingTask();
		contentTask.execute(requestUrl);
	}

	/**
	 * Called on completion of MRAIDWebView's internal WebView onLoaded handler.  The onLoaded
	 * handler calls the WebView's javascript and passes the resulting string to our JS bridge
	 * (MRAIDJSBridge.onLoaded).  This is our sdk notification that MRAID has rendered into the WebView
	 * and we're now ready to process any load-time commands.
	 */
	private void onLoaded(String innerHTML)
	{
		// The state changes even after an error, but sdkReady and the delegate callback are
		// skipped if onLoadFailed already ran for this load.
		viewState = loadedState;
		this.innerHTML = innerHTML;
		if (!errorLoading) {
			// Must follow the state change, because sdkReady sends mraidStateValue to the page.
			mraidSdkReady();
			getDelegate().onLoaded(this);
		}
	}

	/**
	 * Notification that an error occurred in loading.
	 * Sends error notification to delegate
	 * @param	errorCode
	 *			Numeric status code
	 * @param	description
	 *			Freeform description string
	 * @param	failingUrl
	 *			Url submitted for load
	 */
	private void onLoadFailed(int errorCode, String description, String failingUrl) {
		errorLoading = true;
		getDelegate().onLoadFailed(this, errorCode, description, failingUrl);
	}

	/**
	 * Notification that a failure occurred in loading or executing the loaded mraid js.
	 * This error is generated by MRAIDJSBridge when its onJSError method is called.
	 */
	private void onJSError() {
		// 999 is this class's own code for failures without an HTTP or WebView error code;
		// ContentLoadingTask uses it too.
		onLoadFailed(999, "Script src could not be loaded", requestUrl);
	}
	
	/**
	 * Returns the inner most HTML displaying on this MraidWebView.
	 * @returns 
	 *			The HTML as a String.
	 */
	public String htmlContent() {
		return innerHTML;
	}
	
	/**
	 * MRAIDJSBridge will call this to pass back javascript return values to its bound webview.
	 */
	private void receiveJSString(String jsString) {
		this.jsString = jsString;
		waitingForJs = false;
	}
	
	/**
	 * executeJavaScript invokes the given javascript using the internal webview object, and returns 
	 * the return value back to the caller.  Since the internal webview returns no values, and its bindings
	 * are limited to just MRAIDJSBridge, this function executes a binding to MRAIDJSBridge.receiveJSString
	 * with the result of the local js.  Since loadUrl (which is the mechanism used to invoke the js) is
	 * asynchronous, executeJavaScript blocks until the callback is executed, and then returns the collected value.
	 * executeJavaScript blocks for up to 10 seconds before timing out.  
	 */
	public String executeJavaScript(String js, String jsStringExpression) {
		long startTime = System.nanoTime();
		// Example: js "var a=1" and expression "a" produce "var
		// a=1\nwindow.SASIA_MRAID.receiveJSString(a)", which the next line wraps in try/catch so a
		// script error still reports null and ends the wait.
		String s = ((js == null) ? "" : js + "\n") + "window.SASIA_MRAID.receiveJSString(" +
			((jsStringExpression == null) ? "" : jsStringExpression) + ")";
		s = "try { " + s + " } catch(sasiaJsError) { window.SASIA_MRAID.receiveJSString(null) }";
		// Reset first, so a timeout returns null rather than a previous result.
		jsString = null;
		waitingForJs = true;
		webView.loadUrl("javascript:" + s);
		// Loops until the bridge clears the flag or jsTimeout elapses; on timeout it stops the
		// WebView's loading and returns whatever jsString holds, normally null.
		while (waitingForJs) {
			if (System.nanoTime() - startTime > jsTimeout) {
				webView.stopLoading();
				waitingForJs = false;
			}
		}
		return jsString;
	}

	/**
	 * On change of MRAIDWebView's visibility, send a visibility change to the internal WebView
	 * via the mraid js api.
	 * @param	newVisible
	 *			New visibility value
	 */
	public void onVisibilityChange(boolean newVisible) {
		// Only real changes are sent to the page, so repeated calls with the same value cause no
		// script calls.
		if (visible != newVisible) {
			visible = newVisible;
			mraidSetVisibility();
		}
	}

	/**
	 * Set a viewstate on the internal MRAIDWebView
	 */
	private void setViewState(ViewState newViewState) {
		if (viewState != newViewState) {
			viewState = newViewState;
			mraidSetState();
		}
	}

	/**
	 * Close the MRAIDWebView
	 */
	public void close()
	{
		// When expanded, closing goes to the interstitial, whose delegate restores this view;
		// otherwise the host delegate decides what close means.
		if (expansionInterstitial != null)
			expansionInterstitial.close();
		else
			getDelegate().close(this);
	}

	/**
	 * Clear out current expansion content.
	 */
	private void releaseExpansion() {
		// Only an in-place expansion detached this WebView; a nested expansion view is simply
		// dropped.
		if (expansionMraidView == this)
			preexpansionParentView.addView(webView, 0);
		expansionInterstitial = null;
		expansionInterstitialDelegate = null;
		expansionMraidView = null;
		expansionMraidDelegate = null;
		// The host is told that expansion ended in both the in-place and nested cases.
		getDelegate().onExpandFinished(this);
	}

	/**
	 * Show currently loaded expansion content.
	 */
	private void showExpansion() {
		// State and visibility before expanding are captured so closing the interstitial can
		// restore them.
		final boolean formerVisible = visible;
		final ViewState formerState = viewState;
		expansionInterstitialDelegate = new Interstitial.Delegate() {
			@Override
			public void onVisibilityChange(boolean newVisible) {
				MRAIDWebView.this.onVisibilityChange(newVisible);
			}
			@Override
			public void close() {
				// Order matters: the interstitial is closed and the WebView reattached before the
				// restored state and visibility are sent to the page.
				expansionInterstitial.doClose();
				releaseExpansion();
				setViewState(formerState);
				onVisibilityChange(formerVisible);
			}
		};
		// Shows the WebView of expansionMraidView, which is either this view's own detached
		// WebView or the nested view's.
		expansionInterstitial.show(expansionMraidView.webView, parentActivity.get(), expansionInterstitialDelegate, null);
	}

	/**
	 * Expand MRAIDWebView into a modal interstitial, using specified source, width, height, and close button type (custom/non).
	 */
	private void expand(String url, int width, int height, boolean hasCustomCloseIcon)
	{
		// Allows one expansion at a time and only from DEFAULT; expand requests while loading or
		// already expanded are ignored.
		if (viewState == ViewState.DEFAULT && expansionMraidView == null) {
			boolean canExpand = getDelegate().willExpand(this, url);
			if (canExpand) {
				expansionInterstitial = new Interstitial();
				expansionInterstitial.usesCloseIcon = !hasCustomCloseIcon;
				RelativeLayout.LayoutParams layout = null;
				// Example: on a 360x640 dip display, a 360x640 request leaves layout null, while
				// 300x250 gives a layout of 300x250 dips converted to pixels.
				if (width != fullWidth || height != fullHeight)
					layout = new RelativeLayout.LayoutParams(DisplayHelper.dipsToPixels(getActivity(), width), DisplayHelper.dipsToPixels(getActivity(), height));
				expansionInterstitial.layout = layout;
				// With a URL, a nested view loads it asynchronously and showExpansion runs later
				// from MRAIDExpansionDelegate.onLoaded; this view's own state stays unchanged
				// meanwhile.
				if (url != null && url.length() > 0) {
					expansionMraidDelegate = new MRAIDExpansionDelegate();
					expansionMraidView = new MRAIDWebView(getActivity(), expansionMraidDelegate);
					expansionMraidView.mraidTracing = mraidTracing;
					expansionMraidView.actionInBrowser = actionInBrowser;
					expansionMraidView.loadedState = ViewState.EXPANDED;
					expansionMraidView.expandWidth = width;
					expansionMraidView.expandHeight = height;
					expansionMraidView.expandUseCustomClose = hasCustomCloseIcon;
					expansionMraidView.load(url);
				} else {
					// Without a URL, this view's own WebView is moved into the interstitial; it
					// must leave its parent first because a view can have only one parent.
					expansionMraidView = this;
					preexpansionParentView = (ViewGroup)webView.getParent();
					preexpansionParentView.removeView(webView);
					showExpansion();
					setViewState(ViewState.EXPANDED);
				}
			}
		}
	}

	/**
	 * Action-in-browser mode: when true, actions spawn external browser
	 * when false, actions spawn modal, in-app web browser
	 */
	public boolean isActionInBrowser() {
		return actionInBrowser;
	}

	/**
	 * Sets the action-in-browser mode.
	 */
	public void setActionInBrowser(boolean actionInBrowser) {
		this.actionInBrowser = actionInBrowser;
	}

	protected InterstitialWebBrowser activeActionBrowser() {
		// Recurses into a nested expansion view, so action status reflects the ad the user is
		// seeing.
		return (expansionMraidView != null && expansionMraidView != this) ? expansionMraidView.activeActionBrowser() : actionBrowser;	
	}

	/**
	 * Get action-in-progress status
	 */
	public boolean isActionInProgress() {
		return activeActionBrowser() != null;
	}

	/**
	 * If action in progress, get the activity that spawned the action
	 */
	public Activity getActionActivity() {
		return activeActionBrowser() != null ? activeActionBrowser().getActivity() : null;
	}

	/**
	 * Cancel action in progress, if any
	 */
	public void cancelAction() {
		if (activeActionBrowser() != null)
			activeActionBrowser().close();
	}

	/**
	 * Start an action in the configured mode (in-app browser or external app).
	 */
	private void beginAction(String url) {
		// A new action is ignored while an in-app browser is open; actions sent to an external
		// browser never set actionBrowser, so they do not block later ones.
		if (!isActionInProgress()) {
			boolean actionCanBegin = getDelegate().willBeginAction(this, url);
			if (actionCanBegin) {
				if (actionInBrowser) {
					Uri uri = Uri.parse(url);
					Intent actionIntent = new Intent(Intent.ACTION_VIEW, uri);
					actionIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing component and selector leaves the intent resolved only by action,
					// category and URI.
					actionIntent.setComponent(null);
					actionIntent.setSelector(null);
					getActivity().startActivity(actionIntent);
				} else {
					actionBrowser = new InterstitialWebBrowser();
					// The page is told it is hidden while the in-app browser covers it; onClose
					// restores the earlier visibility and clears actionBrowser so later actions
					// can start.
					final boolean formerVisible = visible;
					onVisibilityChange(false);
					actionBrowser.show(getActivity(), url, new InterstitialWebBrowser.Delegate() {
						@Override
						public void onClose() {
							onVisibilityChange(formerVisible);
							actionBrowser = null;
							getDelegate().onActionFinished(MRAIDWebView.this);
						}
					});
				}
			}
		}
	}

	/**
	 * Execute a javascript expression on the MRAID layer.
	 */
	protected void mraidExecute(String functionCall, boolean trace)
	{
		// Nothing is sent before a load starts or after cancelLoad.
		if (viewState != ViewState.NOT_LOADED) {
			// Example: "setIsViewable(true)" becomes
			// "javascript:window.mraidBridge.setIsViewable(true);".
			String fc = "javascript:window.mraidBridge." + functionCall + ";";
			if (trace)
				mraidSdkTrace("Called " + fc);
			webView.loadUrl(fc);
		}
	}

	/**
	 * Execute a javascript expression on the MRAID layer.
	 */
	protected void mraidExecute(String functionCall) {
		mraidExecute(functionCall, true);
	}

	/**
	 * Notify the MRAID layer that execution is complete.
	 */
	protected void mraidSdkDone(boolean trace)
	{
		// Every handled mraid: command ends with this acknowledgement to the page.
		mraidExecute("sdkExecutionDone()", trace);
	}

	/**
	 * Notify the MRAID layer that execution is complete.
	 */
	protected void mraidSdkDone()
	{
		// Untraced by default, so acknowledgements do not fill the trace log.
		mraidSdkDone(false);
	}

	/**
	 * Get the mraid-compatible state name for the current view state.
	 */
	protected String mraidStateValue() {
		// NOT_LOADED has no case and yields the empty string.
		String s = "";
		switch (viewState) {
			case LOADING	: s =  "loading"; break;
			case DEFAULT	: s =  "default"; break;
			case EXPANDED	: s =  "expanded"; break;
		}
		return s;
	}

	/**
	 * Notify the MRAID layer that the SDK is ready.
	 */
	protected void mraidSdkReady() {
		// Example: 320x480, no custom close, not interstitial, DEFAULT and visible send
		// "sdkReady(320,480,false,false,'default',true)".
		mraidExecute(
			"sdkReady(" + expandWidth + "," + expandHeight + "," + expandUseCustomClose + ","
			+ isInterstitial + ",'" + mraidStateValue() + "'," + visible + ")");
	}

	/**
	 * Enable or disable tracing between MRAID and SDK layers.
	 * @param newTracing
	 *		Tracing enabled: true/false
	 */
	public void setMraidTracing(boolean newTracing) {
		mraidTracing = newTracing;
		// Before a load only the field changes; render passes it into the page through the script
		// tag.
		mraidExecute("setTracing(" + mraidTracing + ")");
	}

	/**
	 * Notify the MRAID layer that the visibility of the internal WebView has changed.
	 */
	protected void mraidSetVisibility()
	{
		mraidExecute("setIsViewable(" + visible + ")");
	}

	/**
	 * Notify the javascript mraid api of the current, updated view state.
	 */
	protected void mraidSetState()
	{
		mraidExecute("setState('" + mraidStateValue() + "')");
	}

	/**
	 * Take whatever action is needed to fulfill an expand request by the MRAID layer.
	 */
	protected void mraidExpand(String url, int width, int height, boolean useCustomClose) {
		expand(url, width, height, useCustomClose);
	}

	/**
	 * Take whatever action is needed to fulfill an open request by the MRAID layer.
	 */
	protected void mraidOpen(String url) {
		beginAction(url);
	}

	/**
	 * Take whatever action is needed to fulfill a close request by the MRAID layer.
	 */
	protected void mraidClose() {
		close();
	}

	/**
	 * Take whatever action is needed to fulfill a useCustomClose request by the MRAID layer.
	 */
	protected void mraidUseCustomClose(boolean useCustomClose) {
		// Keeps an open interstitial's close icon in step with the page's request before telling
		// the host.
		if (expansionInterstitial != null)
			expansionInterstitial.usesCloseIcon = !useCustomClose;
		getDelegate().useCustomClose(this, useCustomClose);
	}

	/**
	 * Append the given string with the given prefix to the MRAID trace log.
	 */
	protected void mraidTrace(String type, String message)
	{
		// numTraces counts only while tracing is on, and load resets it.
		if (mraidTracing)
			Log.d("MRAID-TRACE-" + type, String.valueOf(++numTraces) + ": " + message);
	}

	/**
	 * Append the given string to the MRAID javascript trace log.
	 */
	protected void mraidJsTrace(String message) { mraidTrace("JS", message); }

	/**
	 * Append the given string to the MRAID bridge trace log.
	 */
	protected void mraidAdTrace(String message) { mraidTrace("AD", message); }

	/**
	 * Append the given string to the MRAID sdk trace log.
	 */
	protected void mraidSdkTrace(String message) { mraidTrace("SDK", message); }

	/**
	 * Append the given error string to the MRAID sdk trace log.
	 */
	protected final void mraidSdkError(String message) { mraidSdkTrace("Error: " + message); }

	// Expansion delegate implementation, passing calls back to parent delegate where appropriate.

	private class MRAIDExpansionDelegate implements Delegate {
		@Override
		public void onLoaded(MRAIDWebView mraidView) {
			// The nested view has rendered, so the parent now shows it in its interstitial.
			showExpansion();
		}
		@Override
		public void onLoadFailed(MRAIDWebView mraidView, int errorCode, String description, String failingUrl) {
			// A nested load failure drops the expansion and is reported as the parent's own load
			// failure.
			releaseExpansion();
			MRAIDWebView.this.onLoadFailed(errorCode, description, failingUrl);
		}
		@Override
		public boolean willBeginAction(MRAIDWebView mraidView, String url) { return getDelegate().willBeginAction(mraidView, url); }
		@Override
		public void onActionFinished(MRAIDWebView mraidView) { getDelegate().onActionFinished(mraidView); }
		/**
		 * Nested views start in EXPANDED, so their own expand check for DEFAULT refuses further
		 * expansion regardless of this answer.
		 */
		@Override
		public boolean willExpand(MRAIDWebView mraidView, String url) { return true; }
		@Override
		public void onExpandFinished(MRAIDWebView mraidView) { }
		@Override
		public void useCustomClose(MRAIDWebView mraidView, boolean customClose) { expansionInterstitial.setUsesCloseIcon(!customClose); }
		@Override
		public void close(MRAIDWebView mraidView) { expansionInterstitial.close(); }
	}

	// Java Native Bridge: JavaScript interface that makes it possible for
	// MRAID javascript to talk to our webView.

	private class MRAIDJSBridge {
		@JavascriptInterface
		public void receiveJSString(String jsString) {
			MRAIDWebView.this.receiveJSString(jsString);
		}
		@JavascriptInterface
		public void onLoaded(final String innerHTML) {
			// JavascriptInterface methods run off the UI thread, so load results are moved to the
			// UI thread before touching views or the delegate.
			final String _innerHTML = innerHTML;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() { MRAIDWebView.this.onLoaded(_innerHTML); }
			});
		}
		@JavascriptInterface
		public void onJSError() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() { MRAIDWebView.this.onJSError(); }
			});
		}
	}

	// Internal WebChromeClient subclass; alerts use the default handling.
	private class MRAIDWebViewChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alerts get the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}
	}

	// Internal WebViewClient subclass for handling new destinations
	private class MRAIDWebViewClient extends WebViewClient {
	
		/**
		 * runOnUiThread runs at once when already on the UI thread, whereas postToUI always queues
		 * behind the current callback.
		 */
		public final void runInUI(Runnable runnable) {
			getActivity().runOnUiThread(runnable);
		}
		
		public final void postToUI(Runnable runnable) {
			webView.post(runnable);
		}

		/**
		 * Any parse failure returns the default, e.g. "abc" or null gives iDefault.
		 */
		private int parseInt(String iString, int iDefault) {
			int i = 0;
			try {
				i = Integer.parseInt(iString);
			} catch (Exception e) { i = iDefault; }
			return i;
		}

		public final boolean processMraidCommand(String url) {
			boolean mraidProcessed = false;
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("mraid")) {
				mraidProcessed = true;
				final String command = uri.getHost();
				List<String> mraidCommandParms = uri.getPathSegments();
				final int nParms = mraidCommandParms.size();
				if (command.equals("expand")) {
					String destUrl;
					// The first argument counts as a URL only when longer than one character;
					// otherwise destUrl is empty and the expansion happens in place.
					if (nParms >= 1 && mraidCommandParms.get(0).length() > 1)
						destUrl = Uri.decode(mraidCommandParms.get(0));
					else
						destUrl = "";
					int width, height;
					if (nParms < 2)
						width = expandWidth;
					else
						width = parseInt(mraidCommandParms.get(1), expandWidth);
					if (nParms < 3)
						height = expandHeight;
					else
						height = parseInt(mraidCommandParms.get(2), expandHeight);
					final String destUrlf = destUrl;
					final int widthf = width, heightf = height;
					// Only the exact string "true" in the fourth argument enables custom close;
					// without it the current expandUseCustomClose is used.
					final boolean useCustomClose = nParms < 4 ? expandUseCustomClose : "true".equals(mraidCommandParms.get(3));
					// Commands are queued on the UI thread to run after this callback returns,
					// each followed by the acknowledgement to the page.
					postToUI(new Runnable() {
						public void run()
						{
							mraidExpand(destUrlf, widthf, heightf, useCustomClose);
							mraidSdkDone();
						}
					});
				} else if (command.equals("open")) {
					String destUrl = nParms == 0 ? "" : Uri.decode(mraidCommandParms.get(0));
					final String destUrlf = destUrl;
					postToUI(new Runnable() {
						public void run()
						{
							// An empty open URL is only acknowledged.
							if (destUrlf.length() > 0)
								mraidOpen(destUrlf);
							mraidSdkDone();
						}
					});
				} else if (command.equals("close")) {
					postToUI(new Runnable() {
						public void run()
						{
							mraidClose();
							mraidSdkDone();
						}
					});
				} else if (command.equals("useCustomClose")) {
					final boolean useCustomClose = (nParms >= 1 && "true".equals(mraidCommandParms.get(0)));
					postToUI(new Runnable() {
						public void run()
						{
							mraidUseCustomClose(useCustomClose);
							mraidSdkDone();
						}
					});
				} else if (command.equals("trace")) {
					String message = nParms == 0 ? "" : Uri.decode(mraidCommandParms.get(0));
					final String mf = message;
					postToUI(new Runnable() {
						public void run()
						{
							mraidJsTrace(mf);
							mraidSdkDone();
						}
					});
				} else if (command.equals("traceAd")) {
					String message = nParms == 0 ? "" : Uri.decode(mraidCommandParms.get(0));
					final String mf = message;
					postToUI(new Runnable() {
						public void run()
						{
							mraidAdTrace(mf);
							mraidSdkDone();
						}
					});
				} else {
					final String u = url;
					postToUI(new Runnable() {
						public void run()
						{
							mraidSdkError("Received unrecognized command: " + u);
							mraidSdkDone();
						}
					});
				}
			}
			return mraidProcessed;
	    }

	    // Handle special mraid commands (see above), and ignore non-action-producing initial loads.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean doNormalProcessing = true;
			// Returning true keeps the WebView from navigating: mraid commands and, once loaded,
			// clicks handed to beginAction. During LOADING it returns false, so the WebView
			// follows the navigation itself and no action starts.
			if (!processMraidCommand(url)) {
				if (viewState == ViewState.LOADING) {
					doNormalProcessing = false;
				} else {
					final String u = url;
					postToUI(new Runnable() {
						public void run() { beginAction(u); }
					});		
				}
			}
			return doNormalProcessing;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The failure is reported on the UI thread; it sets errorLoading, so a later page
			// onload does not report success.
			super.onReceivedError(view, errorCode, description, failingUrl);
			final int ec = errorCode;
			final String desc = description, url = failingUrl;
			runInUI(new Runnable() {
				public void run() { onLoadFailed(ec, desc, url); }
			});
		}
	};

	/**
	 * AsyncTask for background loading of content
	 */

	private class ContentLoadingTask extends AsyncTask<String, Void, ContentLoadingTask.Result> {

		protected class Result {
			/**
			 * Defaults to empty, so both fetch failures and empty responses fail the length check
			 * in onPostExecute.
			 */
			String pageContent = "";
			String errorMessage;
		}

		protected Result doInBackground(final String... params) {
			Result result = new Result();
			final String requestUrl = params[0];
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(requestUrl);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestProperty("User-Agent", userAgent);
				try {
					// Reads in chunks of 10000 characters into a growing StringBuilder.
					final int bufsize = 10000;
					char[] buffer = new char[bufsize];
					StringBuilder out = new StringBuilder();
					Reader in = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
					try {
						for (;;) {
							// Checked between chunks so a cancelled load stops reading early.
							if (isCancelled())
								break;
							int rsz = in.read(buffer, 0, buffer.length);
							if (rsz < 0)
								break;
							out.append(buffer, 0, rsz);
						}
					} finally {
						in.close();
					}
					result.pageContent = out.toString();
				} catch (IOException ie) {
					result.errorMessage = ie.toString();
				}
			} catch (IOException e) {
				result.errorMessage = e.toString();
			} finally {
				// The connection is released whether reading succeeded or not.
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			return result;
		}

		protected void onPostExecute(Result result) {
			// Any failure or empty body is reported with code 999 and the outer requestUrl field;
			// otherwise the page is rendered on the UI thread.
			if (result.pageContent == null || result.pageContent.length() == 0)
				onLoadFailed(999, "Ad html could not be loaded", requestUrl);
			else
				render(result.pageContent);
		}
	}
}
