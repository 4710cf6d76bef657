/*
 * Gives one shared, lazily created provider for the cached client status, whose getStatus,
 * clearStatus and refresh each hand the CLIENT_STATUS data type to the matching inherited
 * DataProvider method.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.model.ClientStatus;

public class ClientStatusProvider extends DataProvider {
	
	private static ClientStatusProvider sInstance = null;
	
	public static ClientStatusProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClientStatusProvider(context);
		}
		return sInstance;
	}
	
	/**
	 * Later getInstance calls return this instance and ignore their context; passing null makes
	 * the next getInstance build a new provider.
	 */
	public static void setInstance(ClientStatusProvider newInstance) {
		sInstance = newInstance;
	}

	private ClientStatusProvider(Context context) {
		super(context);
	}
	
	public ClientStatus getStatus() {
		return getOldModel(ResourceState.CoziDataType.CLIENT_STATUS, 
				ClientStatus.class);
	}
	
	public void clearStatus() {
		clear(ResourceState.CoziDataType.CLIENT_STATUS);
	}

	public void refresh() {
		refresh(ResourceState.CoziDataType.CLIENT_STATUS);
	}

}
