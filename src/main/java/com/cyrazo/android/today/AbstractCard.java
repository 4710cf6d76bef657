/*
 * Base for cards on the today list: it keeps the host view and adapter, and gives default Card
 * behavior that subclasses may override. onResume re-arms the shown-analytics flag and
 * callAnalyticsCardShown clears it; clicks do nothing by default.
 */
package com.cyrazo.android.today;

import android.view.View;

import com.cyrazo.data.repository.cache.ResourceState;

public abstract class AbstractCard implements Card {

    protected CoziTodayListView mActivity;
    /**
     * True after construction and after each onResume; the first callAnalyticsCardShown after that
     * sets it false.
     */
    protected boolean mCallAnalyticsCardShown = true;
    private CoziTodayListAdapter mAdapter;


    public AbstractCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    @Override
    public void onResume() {
        mCallAnalyticsCardShown = true;
    }

    @Override
    public void callAnalyticsCardShown() {
        if (mCallAnalyticsCardShown) {
            mCallAnalyticsCardShown = false;
        }
    }

    @Override
    public abstract String getAnalyticsCardSlot();

    protected int getAnalyticsNumItems() {
        // -1 is the default item count for cards that don't override this.
        return -1;
    }

    protected abstract String getAnalyticsCardTitle();

    @Override
    public abstract View getView();

    @Override
    public void onCardClick() {

    }

    @Override
    public abstract boolean onDismiss();

    @Override
    public abstract void onUndoDismiss();

    @Override
    public abstract boolean setUpData(ResourceState.CoziDataType changedTypes);

    protected abstract String getAnalyticsCardClickAction();

}
