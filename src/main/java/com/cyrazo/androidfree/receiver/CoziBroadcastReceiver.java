/*
 * Routes broadcasts to the activity given at construction through CoziActivityInterface callbacks.
 * On each broadcast it first asks the activity which data types it watches. An action that matches
 * one of their broadcast actions becomes dataUpdated for that type. Any other action is checked in
 * a fixed order: client configuration, subscription, service started or stopped, load error,
 * update error and connectivity change. Only the first branch that matches runs.
 */
package com.cyrazo.androidfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyrazo.androidfree.cache.ResourceState;

public class CoziBroadcastReceiver extends BroadcastReceiver  {
	/**
	 * Receives every callback; it is set once in the constructor.
	 */
	private CoziActivityInterface mCoziActivity;

	public CoziBroadcastReceiver(CoziActivityInterface ca) {
		this.mCoziActivity = ca;
	}

    /**
     * Returns true when any watched type's broadcast action equals action. A null array gives
     * false.
     */
    private boolean hasBroadCastAction(ResourceState.CoziDataType [] dts, String action) {
    	if (dts != null) {    		
    		for ( int i = 0; i < dts.length; i++) {
    			if (action.equals(dts[i].getBroadcastAction())) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Same search as hasBroadCastAction, but it compares the data types themselves.
     */
    private boolean hasDataType(ResourceState.CoziDataType [] dts, ResourceState.CoziDataType dt) {
    	if (dts != null) {
    		for (int i = 0; i<dts.length; i++) {
    			if (dt.equals(dts[i]))
    				return true;
    		}
    	}
    	return false;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		// Fetched again on each broadcast, so the routing follows whatever the activity watches at
		// that moment.
		ResourceState.CoziDataType[] dataTypes = mCoziActivity.getDataTypes();
		if (hasBroadCastAction(dataTypes, intent.getAction())) {
    		ResourceState.CoziDataType dataType = null;
    		if (dataTypes != null) {
    			// There is no break, so if two types share an action, the later one in the array
    			// is passed on.
    			for (int i = 0; i < dataTypes.length; i++) {
    				if (intent.getAction().equals((dataTypes[i].getBroadcastAction()))){
    					dataType = dataTypes[i];
    				}
    			}
    		}
    		mCoziActivity.dataUpdated(dataType);
    	} else if (intent.getAction().equals(ResourceState.CoziDataType.CLIENT_CONFIGURATION.getBroadcastAction())) {
    		mCoziActivity.setupCobrand();
    		mCoziActivity.dataUpdated(ResourceState.CoziDataType.CLIENT_CONFIGURATION);
    	} else if (intent.getAction().equals(ResourceState.CoziDataType.SUBSCRIPTION.getBroadcastAction())) {
    		mCoziActivity.subscriptionChanged();
		} else if ("com.cyrazo.androidfree.actions.SERVICE_STARTED".equals(intent.getAction())) {
			mCoziActivity.setReloading(true);
		} else if ("com.cyrazo.androidfree.actions.SERVICE_STOPPED".equals(intent.getAction())) {
			mCoziActivity.setReloading(false);
		} else if ("com.cyrazo.androidfree.actions.LOAD_ERROR".equals(intent.getAction())) {
			String dt = intent.getStringExtra("dataType");
			// When the broadcast carries no status code, 400 is used.
			int statusCode = intent.getIntExtra("statusCode", 400);
			
			// valueOf throws when dt names no constant. The error goes to the activity only for a
			// type it watches.
			if (hasDataType(dataTypes, ResourceState.CoziDataType.valueOf(dt))) {
				mCoziActivity.loadError(statusCode);
			}
		} else if ("com.cyrazo.androidfree.actions.UPDATE_ERROR".equals(intent.getAction())) {
			mCoziActivity.checkForErrors();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			mCoziActivity.updateInAreaNotification();
		}
	}
}
