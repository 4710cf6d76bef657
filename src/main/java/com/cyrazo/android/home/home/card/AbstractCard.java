/*
 * Base for cards in the today list. It holds the hosting activity and leaves data loading, view
 * building, dismiss and undo, and analytics names to subclasses. It also keeps a flag that lets
 * callAnalyticsCardShown act once per resume.
 */
package com.cyrazo.android.home.home.card;

import android.view.View;

import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.repository.cache.ResourceState;

/**
 * General class the requirement to the UI Interface for a Card in Cozi Today list
 */
public abstract class AbstractCard implements Card {
    protected TodayActivity mActivity;
    /**
     * Set again on every onResume and cleared on the first callAnalyticsCardShown after it.
     */
    protected boolean mCallAnalyticsCardShown = true;
    private CoziTodayListAdapter mAdapter;

    public AbstractCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    @Override
    public void onResume() {
        // Re-arms the shown flag, so the next callAnalyticsCardShown counts as a fresh showing.
        mCallAnalyticsCardShown = true;
    }


    @Override
    public abstract boolean setUpData(ResourceState.CoziDataType dataType);

    @Override
    public void onCardClick() {
    }

    @Override
    public abstract boolean onDismiss();

    @Override
    public abstract void onUndoDismiss();

    @Override
    public abstract android.view.View getView();

    @Override
    public void callAnalyticsCardShown() {
        // Only the first call after onResume passes this check; later calls find the flag already
        // false.
        if (mCallAnalyticsCardShown) {
            mCallAnalyticsCardShown = false;

        }
    }

    protected abstract String getAnalyticsCardClickAction();

    @Override
    public abstract String getAnalyticsCardSlot();

    protected abstract String getAnalyticsCardTitle();

    /**
     * Returns -1 unless a subclass overrides it with a real item count.
     */
    protected int getAnalyticsNumItems() {
        return -1;
    }

}
