/*
 * Holds the URL and close delegate for one web activity, starts that activity through
 * LaggingActivity.start, and keeps a reference to it between onOpen and onClose so close() can
 * finish it.
 */
package com.ralnoro.ia.android.sdk;

import android.content.Context;

public class InterstitialWebBrowser {
    private String url;
    private Delegate delegate;
    private InterstitialWebActivity activity = null;
    
    public interface Delegate {
    	public abstract void onClose();
    }
    
    protected void show(Context parentContext, String url, Delegate delegate) {
    	this.url = url;
    	this.delegate = delegate;
		LaggingActivity.start(parentContext, InterstitialWebActivity.class, this);
    }
	
    protected void close() {
    	if (activity != null) {
    		activity.finish();
    	}
    }
    
    InterstitialWebActivity getActivity() {
    	return activity;
    }
    
    protected String getUrl() {
    	return url;
    }
    
    protected void onOpen(InterstitialWebActivity activity) {
    	this.activity = activity;
    }

    /**
     * Notifies the delegate, then clears both references, so a repeated call reaches no delegate.
     */
    protected void onClose() {
    	if (delegate != null) {
    		delegate.onClose();    		
    	}

    	activity = null;
    	delegate = null;
    }
}
