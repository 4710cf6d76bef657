package com.cyrazo.androidfree.receiver;

import com.cyrazo.androidfree.cache.ResourceState;

/**
 * Interface for notifying the base activity for convenient handling of events.
 *
 */
public interface CoziActivityInterface {
    public void dataUpdated(ResourceState.CoziDataType dt);
    public void dataUpdated();
    public void setupCobrand();
    /**
     * The data types returned here decide which data-update broadcasts reach dataUpdated; null
     * means none match.
     */
    public ResourceState.CoziDataType[] getDataTypes();
	public void checkForErrors();
	public void loadError(int statusCode);
	public void setReloading(boolean reloading);
	public void subscriptionChanged();
	public void updateInAreaNotification();
}
