/*
 * Shows a URL in a WebView that fills the screen below a row of back, forward, refresh and close
 * icons with a thin progress bar, all built in code. The activity gets its InterstitialWebBrowser
 * through LaggingActivity's object hand-off and registers with it through onOpen once the views
 * exist. It loads the browser's URL on the first onStart and calls onClose when destroyed for
 * good. An inner WebViewClient drives the progress bar and updates the forward control after each
 * page finishes or fails. The same actions are reached from the icons, the options menu and the
 * back key.
 */
package com.ralnoro.ia.android.sdk;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class InterstitialWebActivity extends LaggingActivity {
	WebView webView;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView refreshButton;
	private ImageView closeButton;
	private ProgressBar progressBar;
	private MenuItem backItem;
	private MenuItem forwardItem;
	private MenuItem refreshItem;
	private MenuItem closeItem;
	/**
	 * Stays null when LaggingActivity.onCreate found no object and finished early; in that case
	 * the WebView was never created either.
	 */
	InterstitialWebBrowser browser = null;
	/**
	 * Lets onStart load the URL only once, so coming back from the background keeps the current
	 * page.
	 */
	boolean firstStart = true;
	
	/**
	 * Looks drawables up by name at runtime instead of through compiled ids; getIdentifier returns
	 * 0 when no drawable has that name.
	 */
	private int drawableId(String drawableName) {
		return getResources().getIdentifier(drawableName, "drawable", getPackageName());
	}
	
	@Override
	void onCreate(Bundle icicle, Object activityObject) {
		this.browser = (InterstitialWebBrowser)activityObject;
		
        Honeycomb.showActionBar(this, false);
        
		backButton = new ImageView(this);
		// Ids 1 and 2 are the anchors for the RIGHT_OF and BELOW rules below; the refresh and
		// close icons need no id because nothing is placed relative to them.
		backButton.setId(1);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.setMargins(10, 0, 10, 0);
		backButton.setLayoutParams(p);
		backButton.setImageResource(drawableId("ic_menu_back"));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();				
			}
		});
		
		forwardButton = new ImageView(this);
		forwardButton.setId(2);
		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Chains the icons left to right: forward to the right of back (id 1), then refresh to the
		// right of forward (id 2), with close pinned to the right edge.
		p.addRule(RelativeLayout.RIGHT_OF, 1);
		p.setMargins(10, 0, 10, 0);
		forwardButton.setLayoutParams(p);
		forwardButton.setImageResource(drawableId("ic_menu_forward"));		
		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forward();				
			}
		});
		
		refreshButton = new ImageView(this);
		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.RIGHT_OF, 2);
		p.setMargins(10, 0, 10, 0);
		refreshButton.setLayoutParams(p);
		refreshButton.setImageResource(drawableId("ic_menu_refresh"));
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();				
			}
		});
		
		closeButton = new ImageView(this);
		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(p);
		closeButton.setImageResource(drawableId("btn_close_normal"));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The height of 8 is in raw pixels; sitting below the back icon with a -4 top margin, the
		// bar overlaps the bottom 4 px of the icon row.
		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 8);
		p.addRule(RelativeLayout.BELOW, 1);
		p.setMargins(0, -4, 0, 0);
		progressBar.setLayoutParams(p);
		
		RelativeLayout r = new RelativeLayout(this);
		r.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));		
		r.addView(backButton);
		r.addView(forwardButton);
		r.addView(refreshButton);
		r.addView(closeButton);
		r.addView(progressBar);
		
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		Honeycomb.setLoadWithOverviewMode(webView);
		// Height 0 with weight 1 makes the WebView take all vertical space the toolbar row leaves
		// in the vertical LinearLayout.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));		
		
		webView.setWebViewClient(new InterstitialWebClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports progress as 0 to 100, which matches ProgressBar's default
				// maximum of 100.
				progressBar.setProgress(newProgress);
			}
		});
		
		// No page is loaded yet, so canGoForward is false and the forward icon starts dimmed or
		// hidden; forwardItem is still null because the menu is built later.
		adjustButtons();
		
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		l.addView(r);
		l.addView(webView);
		
        setContentView(l);
        // Gives the browser a reference to this activity, so its close() can finish it.
        browser.onOpen(this);
	}
	
	@Override
	protected void onDestroy() {
		// Guards against the early-finish case, where both browser and webView are null.
		if (browser != null) {
			webView.stopLoading();
			// Detaching the client keeps late page callbacks from touching this activity's views.
			webView.setWebViewClient(null);
			
	        // softDestroy is true when state was saved and no resume followed, so the destroy is
	        // treated as temporary and the browser's delegate is not told of a close.
	        if (!softDestroy) {
	        	browser.onClose();
	        }
		}
		
		super.onDestroy();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items are kept so onMenuItemSelected can match them by identity; adjustButtons then
		// syncs the forward item with the history.
		backItem = menu.add("Back");
		backItem.setIcon(drawableId("ic_menu_back"));
		forwardItem = menu.add("Forward");
		forwardItem.setIcon(drawableId("ic_menu_forward"));		
		refreshItem = menu.add("Refresh");
		refreshItem.setIcon(drawableId("ic_menu_refresh"));
		closeItem = menu.add("Close");
		closeItem.setIcon(drawableId("btn_close_normal"));
		adjustButtons();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (firstStart) {
			firstStart = false;
			webView.loadUrl(browser.getUrl());
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item == backItem) {
			back();
		} else if (item == forwardItem) {
			forward();
		} else if (item == refreshItem) {
			refresh();
		} else if (item == closeItem) {
			finish();
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
		
		return true;
	}
		
	@Override
	public void onBackPressed() {
		back();
	}

	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    // The home item closes the activity, and the event is still passed on to super.
	    if (itemId == android.R.id.home) {
	        finish();
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	private void showError(int errorCode, final String description, final String failingUrl) {
        // Builds a non-cancelable dialog with the WebView's error description; the OK button just
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(InterstitialWebActivity.this);
        builder.setTitle("Cannot load web page");
        builder.setMessage(description);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();		
	}
	
	private class InterstitialWebClient extends WebViewClient {
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resetting to 0 keeps the previous page's final value from showing while the next
            // page starts.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
		
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the icon row does
            // not shift between loads.
            progressBar.setVisibility(View.INVISIBLE);
            adjustButtons();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            progressBar.setVisibility(View.INVISIBLE);
            adjustButtons();
            showError(errorCode, description, failingUrl);
        }
	}
	
	/**
	 * Only the forward control changes state; back stays usable because back() finishes the
	 * activity when there is no history. forwardItem is null until the options menu is created.
	 * When Honeycomb.running() is true the icon is dimmed to 0.6 alpha, otherwise it is hidden.
	 */
	private void adjustButtons() {
        if (forwardItem != null) {
        	forwardItem.setEnabled(webView.canGoForward());
        }
        
        if (Honeycomb.running()) {
        	Honeycomb.setViewAlpha(forwardButton, webView.canGoForward() ? 1.0f : 0.6f);
        } else {
            forwardButton.setVisibility(webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
        }
	}
	
    /**
     * On the first page canGoBack is false, so this closes the activity.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
        	finish();
        }
    }
    
    private void forward() {
        // Does nothing when there is no forward history.
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }
    
    private void refresh() {
        webView.reload();
    }
}
