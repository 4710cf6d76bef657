/*
 * Contract for a today-screen card: data setup that reports whether to show, a view, click and
 * dismiss handling with undo, and analytics hooks.
 */
package com.cyrazo.androidfree.today;

import android.view.View;

import com.cyrazo.androidfree.cache.ResourceState;

public interface Card {

	public void onResume();

	public boolean setUpData(ResourceState.CoziDataType updateDataType);

	public View getView();

	public void onCardClick();

	public boolean onDismiss();

	public void callAnalyticsCardShown();

	public void callAnalyticsCardSwipeDismiss();

	public void onUndoDismiss();

}
