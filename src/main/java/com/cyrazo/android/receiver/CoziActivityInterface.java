/*
 * Declares callbacks that an activity implements to react to data updates, reload state, load
 * errors and subscription changes, and to list the ResourceState.CoziDataType values it covers.
 */
package com.cyrazo.android.receiver;

import android.content.Intent;

import com.cyrazo.data.repository.cache.ResourceState;

public interface CoziActivityInterface {
    public void dataUpdated(ResourceState.CoziDataType dataType, Intent extra);
    public void setReloading(boolean reloading);
    public void loadError(int errorId);
    public void subscriptionChanged();
    public void updateInAreaNotification();
    public void setupCobrand();
    public void checkForErrors();
    public ResourceState.CoziDataType[] getDataTypes();
}
