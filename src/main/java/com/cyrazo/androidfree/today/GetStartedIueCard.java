/*
 * Shows a card that invites new users to open Settings. It appears only while NEW_ACCOUNT_IUE is
 * set, the household has fewer than two members, and a preference records no dismissal. Clicking
 * the card or its button, and swiping it away, all set that preference; undo clears it again. The
 * view is built once, on the first getView, with the shared createIueCard helper.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.SettingsMain;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.util.PreferencesUtils;

public class GetStartedIueCard extends AbstractCard {

	private ViewGroup mView = null;
	
	public GetStartedIueCard(final CoziTodayListView context, final CoziTodayListAdapter adapter) {

		super(context, adapter);
	}

	@Override
	public boolean setUpData(final ResourceState.CoziDataType updateDataType) {
		
		boolean success = false;
		

    	final Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
	    // A household with one member shows the card; adding a second member hides it.
	    // updateDataType is not consulted, so every refresh applies the same test.
	    if (!PreferencesUtils.getBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, false) && 
	    		CoziTodayListView.NEW_ACCOUNT_IUE &&
	    		household != null && household.getMembers(false).size() < 2) {

	    	success = true;
	    }
	    
	    return success;
	}
	
	@SuppressLint("InflateParams")
	private void setUpView() {
		
		// The container is inflated without a parent; createIueCard then inflates the card content
		// into it.
		mView = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.cozi_today_get_started_iue_card, null);

		final View card = CoziTodayListView.createIueCard(mActivity, mView, mActivity.getString(R.string.cozi_today_get_started_title), mActivity.getString(R.string.cozi_today_get_started_message), null, null, mActivity.getString(R.string.cozi_today_get_started_button), R.drawable.nav_settings);
		
		card.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_settings_iue));
	    
		card.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button logs the same action as getAnalyticsCardClickAction before opening
				// Settings.
				callAnalyticsCardActionClick("to Settings");
				goToSettings();
			}
		});
		
        final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(mActivity);
        mView.setBackgroundColor(clientConfigProvider.getCoziTodayIueBackgroundColor());
	}
	
	@Override
	public void onCardClick() {

		super.onCardClick();
		goToSettings();
	}

	private void goToSettings() {
		
		// The flag is set before Settings opens, so the card is not offered again when the user
		// returns.
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
        final Intent intent = new Intent(mActivity, SettingsMain.class);
        mActivity.startActivity(intent);
	}
	
	@Override
	public boolean onDismiss() {
		
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
		// Returning true lets the list remove the card and offer undo.
		return true;
	}

	@Override
	public void onUndoDismiss() {

		// Clearing the flag lets setUpData accept the card again after undo.
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, false);
	}

	@Override
	public View getView() {
		
		// Built on first request and reused afterwards.
		if (mView == null) {
			setUpView();
		}
		return mView;
	}

	@Override
	protected String getAnalyticsCardSlot() {
		return "Get Started IUE";
	}

	@Override
	protected String getAnalyticsCardClickAction() {
		return "to Settings";
	}
	
	@Override
	protected String getAnalyticsCardTitle() {
		return null;  // pass no title for this card;
	}
	
}
