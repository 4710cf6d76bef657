package com.cyrazo.android.home.home.card;

import android.view.View;

import com.cyrazo.data.repository.cache.ResourceState;

public interface Card {
    View getView();

    String getAnalyticsCardSlot();

    void callAnalyticsCardShown();

    /**
     * Actions to take when "Home" is resumed.
     */
    void onResume();

    /**
     * Prepares data for the given changed type (null for a full refresh) and returns whether the
     * card should be shown.
     */
    boolean setUpData(ResourceState.CoziDataType dataType);

    /**
     * Action taken when a card is clicked.
     */
    void onCardClick();

    /**
     * Returns true when the card should be removed.
     */
    boolean onDismiss();

    void onUndoDismiss();

}
