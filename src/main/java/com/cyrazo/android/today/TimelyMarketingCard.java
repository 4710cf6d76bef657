/*
 * Builds one dismissible Today card for each timely marketing entry in the client configuration.
 * Only entries that have not been dismissed and whose start and end times enclose the current time
 * are shown. getTimelyMarketingCards filters the entries and keeps those that pass setUpData. Card
 * and call-to-action clicks both go through clickActionClick, which tries an add-to-Cozi launch
 * first, then an in-app web view or an external ACTION_VIEW intent. Dismissal prepends the id to a
 * "%@"-joined preference string and keeps the old string so that undo can write it back.
 */
package com.cyrazo.android.today;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.TimelyMarketing;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelyMarketingCard extends AbstractCard
{
	
	private static final String LOG_TAG = "TimelyMarketingCard";
	
	private View mView = null;
	/**
	 * Holds the preference value that onDismiss read just before writing, so onUndoDismiss can
	 * restore it; it stays null until onDismiss runs on this instance.
	 */
	private String mPreviousDismissedIds;
	private TimelyMarketing mTimelyMarketing;
	/**
	 * Key of this entry in the configuration map, and also the token written into the
	 * dismissed-ids preference.
	 */
	private String mId;

	public TimelyMarketingCard(CoziTodayListView listView, CoziTodayListAdapter adapter, String id, TimelyMarketing timelyMarketing)
	{
		super(listView, adapter);
		
		mId = id;
		mTimelyMarketing = timelyMarketing;
	}
	
	/**
	 * Returns an empty list when the map is null or empty. Card order follows the map's keySet
	 * iteration order. The dismissed set is read once for the whole loop.
	 */
	public static List<TimelyMarketingCard> getTimelyMarketingCards(CoziTodayListView listView, CoziTodayListAdapter adapter)
	{		
		ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(listView);
		Map<String, TimelyMarketing> timelyMarketingDataMap = clientConfigurationProvider.getTimelyMarketingData();		
		List<TimelyMarketingCard> timelyMarketingCards = new ArrayList<TimelyMarketingCard>();
				
		Set<String> dismissedCards = PreferencesUtils.delimitedStringtoSet(
				PreferencesUtils.getString(listView, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS,
						""));
						
		if(timelyMarketingDataMap != null && !timelyMarketingDataMap.isEmpty())
		{
			for(String id: timelyMarketingDataMap.keySet())
			{				
				// Skips dismissed ids early. setUpData repeats this check against the live
				// preference, so the filter still holds when a card is re-checked later.
				if(!dismissedCards.contains(id))
				{
					TimelyMarketingCard timelyMarketingCard = new TimelyMarketingCard(listView, adapter, id, timelyMarketingDataMap.get(id));					  
					if(timelyMarketingCard.setUpData(null))
					{
						timelyMarketingCards.add(timelyMarketingCard);
					}
				}
			}
		}		
		return timelyMarketingCards;
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType type)
	{
		// The type argument is ignored. The card shows only when both raw datetimes exist and the
		// current time lies in the inclusive range from start to end. For example, with start
		// 09:00 and end 17:00, a check at exactly 17:00 compares to 0 and still passes.
		return (mTimelyMarketing != null && mTimelyMarketing.mStartNaiveDatetime != null && mTimelyMarketing.mEndNaiveDatetime != null &&
				 !PreferencesUtils.delimitedStringtoSet(
                   PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, "")).contains(mId) &&
                new Date().compareTo(mTimelyMarketing.getStartNaiveDatetimeAsDate()) >= 0 &&
                new Date().compareTo(mTimelyMarketing.getEndNaiveDatetimeAsDate()) <= 0);
	}
	
	
	private void setUpView()
	{
		if(mTimelyMarketing != null)
		{			
			// A fresh view is inflated on every getView call, and any earlier view is dropped.
			mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_timely_marketing_card, null);		
			int buttonIconResourceId = mTimelyMarketing.getButtonIconResourceId();
			ImageView ctaButtonIcon = (ImageView) mView.findViewById(R.id.cta_button_icon);				
			// -1 marks an entry with no button icon.
			if(buttonIconResourceId != -1)
			{
				ctaButtonIcon.setImageDrawable(mActivity.getResources().getDrawable(buttonIconResourceId));
				ctaButtonIcon.setColorFilter(mActivity.getResources().getColor(R.color.cozi_today_header_text));
				ctaButtonIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				ctaButtonIcon.setVisibility(View.GONE);
			}
			
			ImageView cardIcon = (ImageView) mView.findViewById(R.id.icon);
			CoziTodayListView.makeCardDot(mTimelyMarketing.getCardIconResourceId(), cardIcon, null, mActivity);
							
			TextView timelyMarketingTitle = (TextView) mView.findViewById(R.id.timely_marketing_title);		
			timelyMarketingTitle.setText(Html.fromHtml(mTimelyMarketing.mStrings.mCardTitle));
			
			((TextView) mView.findViewById(R.id.timely_marketing_body)).setText(Html.fromHtml((mTimelyMarketing.mStrings.mCardBody)));		
			if (mView != null)
			{
                TextView timelyMarketingTitleText = (TextView) mView.findViewById(R.id.timely_marketing_title);
                if (timelyMarketingTitleText != null)
                {
                    // Appends the header description string to the title text so accessibility
                    // services announce the title as a header.
                    String contentText = timelyMarketingTitleText.getText().toString() + mActivity.getString(R.string.cdesc_header);
                    timelyMarketingTitleText.setContentDescription(contentText);
                }
            }

			// With a photo the card removes its top padding; without one it keeps a top padding of
			// the doubled card-dot margin.
			if(!StringUtils.isNullOrEmpty(mTimelyMarketing.mImages.mPhotoUrl))
			{			 
				mActivity.getImageDownloader().download(mTimelyMarketing.mImages.mPhotoUrl, (ImageView) mView.findViewById(R.id.dinner_tonight_image), null, true);
				((ImageView) mView.findViewById(R.id.dinner_tonight_image)).setVisibility(View.VISIBLE);
				mView.setPadding(0, 0, 0, 0);
			}
			else
			{
				((ImageView) mView.findViewById(R.id.dinner_tonight_image)).setVisibility(View.GONE);
				mView.setPadding(0, (int)mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double), 0, 0);
			}
			
			ClientConfiguration.App.Links.Link buttonLink = mTimelyMarketing.mLinks.mButtonAction;
			TextView timelyMarketingCta = (TextView)mView.findViewById(R.id.timely_marketing_cta);
			// With no usable button link, both the label and the icon are hidden, overriding the
			// icon visibility chosen above.
			if(buttonLink == null || buttonLink.isNullLink())
			{
				timelyMarketingCta.setVisibility(View.GONE);
				ctaButtonIcon.setVisibility(View.GONE);
			}
			else
			{
				timelyMarketingCta.setText(buttonLink.mLabel);
				// The label is shown even when the URL is empty, but then tapping it does nothing
				// because no listener is attached.
				if(!StringUtils.isNullOrEmpty(buttonLink.mUrl))
			  	{
					timelyMarketingCta.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v)
						{
							clickActionClick(mTimelyMarketing.mLinks.mButtonAction);
						}
					});
				}
				timelyMarketingCta.setVisibility(View.VISIBLE);
			}			
		}
	}
	
	@Override
	public void onCardClick()
	{
		if(mTimelyMarketing != null)
		{
			clickActionClick(mTimelyMarketing.mLinks.mCardAction);
		}		
	}
	
	/**
	 * Does nothing for a null link or a null or empty URL. If launchAddToCozi handles the uri, it
	 * returns there. Otherwise it opens an in-app web view when mInApp is set, or else an external
	 * ACTION_VIEW intent. A missing handler is logged and swallowed.
	 */
	public void clickActionClick(ClientConfiguration.App.Links.Link link)
	{
		if(link != null)
		{
			String url = link.mUrl;
			if(!StringUtils.isNullOrEmpty(url))
			{
				Uri uri = Uri.parse(url);
				// Launch add to cozi Url
				if(uri != null)
				{
					if(mActivity.launchAddToCozi(uri))
					{
						return;						
					}					
				}				
				
				if(link.mInApp)
				{					
					CoziWebView.showWebView(mActivity, url, link.mLabel);						
				}
				else
				{
					try
					{
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch(ActivityNotFoundException e)
					{
						LogUtils.log(LOG_TAG, e.getMessage(), e);
					}
				}
			}		
		}		
	}
	
	@Override
	public boolean onDismiss()
	{
		mPreviousDismissedIds = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, "");
		// Prepends without checking for duplicates. For example, a stored "a%@b" becomes "c%@a%@b"
		// when "c" is dismissed, and an empty string becomes "c%@".
		String dismissedIds =  mId + "%@" + mPreviousDismissedIds;
		PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, dismissedIds);
		return true;
	}

	@Override
	public void onUndoDismiss()
	{
		// Writes back the exact string read by onDismiss, which removes only the id that was just
		// added.
		PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, mPreviousDismissedIds);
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
		return null;
	}

	@Override
	protected String getAnalyticsCardClickAction()
	{
		return null;
	}
	
	@Override
	public String getAnalyticsCardSlot()
	{
		// The slot comes from the configuration entry, so the analytics slot can differ from card
		// to card.
		return mTimelyMarketing != null ? mTimelyMarketing.mCardSlot : null;
	}
}
