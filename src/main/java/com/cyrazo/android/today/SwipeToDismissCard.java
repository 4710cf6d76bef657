/*
 * Shows a one-time intro card that stays eligible until it is dismissed. setUpData shows it while
 * the intro-dismissed preference is unset, and onDismiss sets that preference. getView inflates a
 * fresh layout on each call.
 */
package com.cyrazo.android.today;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.PreferencesUtils;

public class SwipeToDismissCard extends AbstractCard {

	private ViewGroup mView = null;
	
	public SwipeToDismissCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
		super(activity,adapter);
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType forceUpdateType) {
		// The forceUpdateType argument is ignored, so this returns true until the preference has
		// been set.
		return (PreferencesUtils.getBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, false) == false);
	}

	private void setUpView() {
		mView = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.cozi_today_swipe_to_dismiss_card, null);
		
		if(mView != null)
		{
			TextView text = (TextView) mView.findViewById(R.id.swipe_to_dismiss_title);
			if(text != null)
			{
				text.setContentDescription(text.getText().toString() + mActivity.getString(R.string.cdesc_header));
			}
		}
		
		// Set the background color
		ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(mActivity);
		// The background colour comes from the client configuration's header colour. This line
		// runs outside the null check above.
		mView.findViewById(R.id.swipe_to_dismiss_background_to_color).setBackgroundColor(configProvider.getHeaderColor());
		
		
	}
	
	@Override
	public boolean onDismiss() {
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, true); 
		return true;
	
	}
	
	@Override
	public void onUndoDismiss() {
		// Nothing is reverted, so after an undo the preference stays true and the card stays
		// hidden on later setups.
		return;
	}

	@Override
	public View getView() {
		setUpView();
		return mView;
	
	}

	@Override
	protected String getAnalyticsCardTitle(){
		return null;
	}

	@Override
	protected String getAnalyticsCardClickAction() {
		return null;
	}

	@Override
	public void onCardClick() {
		return;
	}

	@Override
	public String getAnalyticsCardSlot() {
		return "Swipe To Dismiss";
	}
}
