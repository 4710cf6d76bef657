/*
 * Reads and changes the calendar feed subscriptions kept under the SUBSCRIBE_ICAL type through the
 * DataProvider base class, with one lazily created shared instance.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

public class SubscribeICalProvider extends DataProvider {
    private static SubscribeICalProvider sInstance;

    public static SubscribeICalProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscribeICalProvider(context);
        }
        return sInstance;
    }

    public List<SubscribeICal> getSubscribedICal() {
        return super.getModels(ResourceState.CoziDataType.SUBSCRIBE_ICAL, SubscribeICal.class);
    }

    public void subscribeToIcal(SubscribeICal calendar) {
        // Calls the two-argument updateModel, so the change type is left to the base class,
        // whereas unsubscribeToIcal passes DELETE explicitly.
        super.updateModel(ResourceState.CoziDataType.SUBSCRIBE_ICAL, calendar);
    }

    /**
     * The constructor is protected rather than private, so a subclass can build its own instance.
     */
    protected SubscribeICalProvider(Context context) {
        super(context);
    }

    public SubscribeICal getSubscribedICalByID(String id) {
        return super.getModel(ResourceState.CoziDataType.SUBSCRIBE_ICAL, SubscribeICal.class,id, false);
    }

    public void unsubscribeToIcal(SubscribeICal calendar) {
        super.updateModel(ResourceState.CoziDataType.SUBSCRIBE_ICAL, calendar, true, ResourceState.ChangeType.DELETE);
    }
}
