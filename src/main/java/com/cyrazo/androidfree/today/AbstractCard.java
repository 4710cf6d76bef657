package com.cyrazo.androidfree.today;

import android.view.View;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.util.AnalyticsUtils;

import java.util.LinkedList;
import java.util.List;

/*
 * Class for the individual card view and their possibly multiple rows.
 */
public abstract class AbstractCard implements Card {
	
	//variable to get to activity to create the row views
	protected CoziTodayListView mActivity = null;
	
	//variable for adapter and notification
	private CoziTodayListAdapter mAdapter = null;
	
	/** returns the ready to set up view for this card 
	 * @return View 
	 */
	public abstract View getView();
	
	/**
	 * Sets up the card's data for the given updated data type
	 * @param dataType
	 * @return whether the card should be shown
	 */
	public abstract boolean setUpData(ResourceState.CoziDataType dataType);
	
	/**called when the card is dismissed using the X.  The subclass has this to implement
	 * appropriate dismiss behavior
	 */
	public abstract boolean onDismiss();

	/**called to undo the dismiss if user says undo.  The subclass has this to implment
	 * appropriate undo dismiss behavior
	 */
	public abstract void onUndoDismiss();

	//Analytics, to track when a card (or a card item) is shown
	protected boolean mCallAnalyticsCardShown = true;
	
	//Card information for analytics and navigation
	protected abstract String getAnalyticsCardSlot();
    protected abstract String getAnalyticsCardClickAction();
    protected abstract String getAnalyticsCardTitle();
    /**
     * -1 means the card has no item count, so "Num Items" is left out of analytics.
     */
    protected int getAnalyticsNumItems() { return -1; }

	public AbstractCard(CoziTodayListView context, CoziTodayListAdapter adapter) {
		this.mActivity = context;
		this.mAdapter = adapter;
	}
	
	/**
	 * resume the card
	 * Override only if needed to pick up anything that needs to be redisplayed based on the resume
	 * This asumes the adapter setup data gets the card in its ready to display state 
	 */
	public void onResume() {
		// Resuming re-arms the shown analytic so each resume can report the card once more.
		mCallAnalyticsCardShown = true;
	}
	
	/**
	 * Default card click action.  Sends the card click analytic.
	 * Override to define what this card will do if the card is clicked.
	 * Always send an analytic if overriding.
     */
	public void onCardClick() {
		callAnalyticsCardClick();
	}
	
	//Override to also send the unsampled card shown analytic
    protected boolean unsampledCardShownAnalytics() { return false; }
	public void callAnalyticsCardShown() {
		if (mCallAnalyticsCardShown) {
			// The shown event fires at most once until the next onResume, because the flag is
			// cleared below.
			trackCardEvent("Today Card Shown - 2% Sample", null, true);
	    	if (unsampledCardShownAnalytics()) {
				trackCardEvent("Today Card Shown", null, false);
	    	}
    		mCallAnalyticsCardShown = false;
		}
	}
	
	public void callAnalyticsCardSwipeDismiss() {
		trackCardEvent("Today Card Swipe To Dismiss", null, false);
	}	  
    
	/**
	 * Send an Analytics event of a card action click, for example, 
	 * "NEW" or "Play Story", if the card's action is clicked by the user
	 * @param cardAction
	 */
	protected void callAnalyticsCardActionClick(String cardAction) {
		trackCardEvent("Today Card CTA Click", cardAction, false);	
	}  
	
	protected void callAnalyticsCardClick() {
		trackCardEvent("Today Card Click", getAnalyticsCardClickAction(), false);
	}
	
	private void trackCardEvent(String event, String action, boolean sampled) {
		int sampleRate = sampled ? AnalyticsUtils.SAMPLE_RATE_LOW : AnalyticsUtils.SAMPLE_RATE_ALL;
		
		//insert properties
		List<String> propKeys = new LinkedList<String>();
		List<String> propVals = new LinkedList<String>();
		propKeys.add("Card Slot");
		propVals.add(getAnalyticsCardSlot());
		propKeys.add("Card Location");
		// Location is 1-based; a card not in the adapter reports 0.
		propVals.add(String.valueOf(mAdapter.indexOf(this) + 1));
		propKeys.add("Total Num Cards");
		propVals.add(String.valueOf(mAdapter.getCount()));
		if (action != null) {
			propKeys.add("Action");
			propVals.add(action);
		}
		if (getAnalyticsNumItems() > -1) {
			propKeys.add("Num Items");
			propVals.add(String.valueOf(getAnalyticsNumItems()));
		}
		String title = getAnalyticsCardTitle();
		if (title != null) {
			propKeys.add("Card Title");
			propVals.add(String.valueOf(title));
		}

		String[] propKeysArray = propKeys.toArray(new String[propKeys.size()]);
		String[] propValsArray = propVals.toArray(new String[propVals.size()]);
		AnalyticsUtils.trackEvent(mActivity, event, propKeysArray, propValsArray, sampleRate, null);
	}
}
