/*
 * Contract a card implements: load data and decide visibility, build its view, handle clicks,
 * dismissal and undo, and report analytics.
 */
package com.cyrazo.android.today;

import android.view.View;

import com.cyrazo.data.repository.cache.ResourceState;

public interface Card {
    void onResume();

    boolean setUpData(ResourceState.CoziDataType type);

    void onUndoDismiss();

    void onCardClick();

    boolean onDismiss();

    View getView();

    String getAnalyticsCardSlot();

    void callAnalyticsCardShown();
}
