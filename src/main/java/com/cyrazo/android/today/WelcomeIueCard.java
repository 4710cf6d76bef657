/*
 * Welcome card shown only for a new-account session while the launch counter is 1. Dismissing it
 * hides it for the life of this instance, and undo brings it back. The view is inflated once and
 * then reused.
 */
package com.cyrazo.android.today;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.PreferencesUtils;

public class WelcomeIueCard extends AbstractCard
{
	private ViewGroup mView = null;
    private boolean mDismissed = false;

	public WelcomeIueCard(CoziTodayListView listView, CoziTodayListAdapter adapter)
	{
		super(listView, adapter);
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType type)
	{
		// Defaults to 1 when no count is stored, so a first run qualifies; UpsellCard's onDismiss
		// writes 6, which hides this card.
		int launches = PreferencesUtils.getInt(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 1);
		return !mDismissed && mActivity.NEW_ACCOUNT_IUE && launches == 1;
	}
	
	private void setUpView()
	{
		mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_welcome_iue_card, null);
	}
	
	@Override
	public void onCardClick()
	{		
	}

	@Override
	protected String getAnalyticsCardClickAction()
	{
		return null;
	}

	@Override
	public boolean onDismiss()
	{
		// No longer need to keep showing the welcome iue once it had been dismissed
		mDismissed = true;
		return true;
	}

	@Override
	public void onUndoDismiss()
	{
		mDismissed = false;
	}

	@Override
	public View getView()
	{
		// Inflated lazily on first request and reused after that.
		if(mView == null)
		{
			setUpView();
		}	
		return mView;
	}
	
	@Override
	public String getAnalyticsCardSlot()
	{
		return "Welcome IUE";
	}

	@Override
	protected String getAnalyticsCardTitle()
	{
		return null;
	}
}
