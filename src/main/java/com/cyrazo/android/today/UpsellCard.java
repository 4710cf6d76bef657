/*
 * Shows one of four promotional messages, picked at random. The public constants match positions
 * in mUpsellDetails. setUpData re-rolls the choice whenever no view is cached or type is null, and
 * it always returns false. setUpView inflates a fresh layout on each getView and wires the button
 * for the current choice. Both the button and a card tap open the same destination and then call
 * onDismiss, which writes the launch counter.
 */
package com.cyrazo.android.today;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.Random;

public class UpsellCard extends AbstractCard
{
	/**
	 * These values equal indices in mUpsellDetails and are the cases in the switches below;
	 * UPGRADE_ACCOUNT is handled by each default branch.
	 */
	public static final int UPGRADE_ACCOUNT = 0;
	public static final int COZI_THEMES = 1;
	public static final int MONTH_VIEW = 2;
	public static final int COZI_GOLD = 3;
	
	protected static final int SHOW_UPSELL_FREQUENCY = 4;
	
	private static final String ANALYTICS_TITLE_THEMES = "Cozi Themes";
	private static final String ANALYTICS_TITLE_GOLD = "Cozi Gold";
	private static final String ANALYTICS_TITLE_MONTH_VIEW = "Month View";
	private static final String ANALYTICS_TITLE_UPGRADE = "Upgrade Account";
	
	private View mView = null;
	private String mAnalyticsTitle = null;
	private int mChoice = 0;
	/**
	 * All four slots are filled in the constructor, and the array length sets the range of the
	 * random pick.
	 */
	private UpsellDetails[] mUpsellDetails = new UpsellDetails[4];
	
	private class UpsellDetails
	{
		int backgroundImage;
		String desc;
		String buttonText;
		String analyticsTitle;
		
		public UpsellDetails(int image, String desc, String buttonText, String analyticsTitle)
		{
			backgroundImage = image;
			this.desc = desc;
			this.buttonText = buttonText;
			this.analyticsTitle = analyticsTitle;
		}
	}
	
	public UpsellCard(CoziTodayListView listView, CoziTodayListAdapter adapter)
	{
		super(listView, adapter);
		// The background drawables alternate between two images across the four entries.
		mUpsellDetails[0] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account),
				mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account_button), ANALYTICS_TITLE_UPGRADE);
		mUpsellDetails[1] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes),
				mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes_button), ANALYTICS_TITLE_THEMES);
		mUpsellDetails[2] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_month_view),
				mActivity.getString(R.string.cozi_today_gold_upsell_month_view_button), ANALYTICS_TITLE_MONTH_VIEW);
		mUpsellDetails[3] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold),
				mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold_button), ANALYTICS_TITLE_GOLD);
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType type)
	{
		// A null type forces a new pick by clearing the cached view. A non-null type after getView
		// keeps mChoice, so a data refresh does not change the message already on screen.
		if(type == null)
        {
            mView = null;
        }
		if(mView == null)
		{
			// nextInt(4) gives 0 to 3, one index for each entry.
			mChoice = new Random().nextInt(mUpsellDetails.length);
			mAnalyticsTitle = mUpsellDetails[mChoice].analyticsTitle;
		}
		return false;
	}
	
	private void setUpView()
	{
		// Setting mView here is what lets later non-null setUpData calls keep the current choice.
		mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_upsell_card, null);
		switch (mChoice)
		{
			case COZI_THEMES:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mActivity.performThemesClick();
                                onDismiss();
                            }
                        });
                break;
			case MONTH_VIEW:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mActivity.openMonthViewUpsell("Cozi Today");
                                onDismiss();
                            }
                        });
                break;
			case COZI_GOLD:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mActivity.performAdFreeUpsellClick("Cozi Today");
                                onDismiss();
                            }
                        });
                break;
			default:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mActivity.performGoldUpsellClick("Cozi Today");
                                onDismiss();
                            }
                        });
		}
		String desc = mUpsellDetails[mChoice].desc;
        ((TextView) mView.findViewById(R.id.cozi_today_upsell_desc)).setText(desc);
        
        ((TextView) mView.findViewById(R.id.cozi_today_upsell_button)).setText(mUpsellDetails[mChoice].buttonText);
        
        ((ImageView) mView.findViewById(R.id.upsell_background)).setImageResource(mUpsellDetails[mChoice].backgroundImage);
        
        ((GradientDrawable) mView.findViewById(R.id.cozi_today_upsell_button).getBackground()).setColor(ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor());
	}

	@Override
	public void onCardClick()
	{
		switch(mChoice)
        {
            case COZI_THEMES:
                mActivity.performThemesClick();
                break;
            case MONTH_VIEW:
                mActivity.openMonthViewUpsell("Cozi Today");
                break;
            case COZI_GOLD:
                mActivity.performAdFreeUpsellClick("Cozi Today");
                break;
            default:
                mActivity.performGoldUpsellClick("Cozi Today");
        }
        // Every card tap records a dismissal after navigating, whatever the choice was.
        onDismiss();
	}

	@Override
	protected String getAnalyticsCardClickAction()
	{
		switch(mChoice)
        {
            case COZI_THEMES:
            	return "to Themes";
            case MONTH_VIEW:
            	return "to Month View Upsell";
            case COZI_GOLD:
            	return "to Ad Free Upsell";
            default:
            	return "to Gold Upsell";
        }
	}

	@Override
	public boolean onDismiss()
	{
        // Record the dismissal through the launch counter
        PreferencesUtils.putInt(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 6);
        return true;
	}

	@Override
	public void onUndoDismiss()
	{
		// Writes a fixed 5 rather than the value held before onDismiss, so the earlier count is
		// not restored.
		PreferencesUtils.putInt(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 5);
	}

	@Override
	public View getView()
	{
		setUpView();
		return mView;
	}
	
	@Override
	protected String getAnalyticsCardTitle()
	{
		return mAnalyticsTitle;
	}

	@Override
	public String getAnalyticsCardSlot()
	{
		// The slot is the same for all four choices; only getAnalyticsCardTitle tells them apart.
		return "Gold Upsell";
	}
}
