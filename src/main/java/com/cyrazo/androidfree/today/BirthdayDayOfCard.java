/*
 * Builds one Today card for each household member whose birthday is today. Each card is keyed by
 * today's time in milliseconds followed by the member id. getTodayBirthdayCards reads today's
 * birthday items, drops those whose key is already in the dismissed list stored in preferences,
 * and makes a card for each one left. setUpData checks the same key. onDismiss prepends it to that
 * stored list, and onUndoDismiss writes back the list as it was before. The view is inflated on
 * the first getView call and reused after that.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BirthdayDayOfCard extends AbstractCard {
	
	/**
	 * Stays null until getView builds it; after that the same view is returned.
	 */
	private View mView = null;
	private CalendarItem mItem;
	/**
	 * Dismissal key. For example, time 86400000 and member "abc" give "86400000abc". Because the
	 * time is part of the key, a dismissal matches only while getUncachedToday returns that same
	 * value.
	 */
	private String mDismissInfo;
	/**
	 * Preference string as it was before the last onDismiss; onUndoDismiss writes it back.
	 */
	private String mPreviousDismissedBirthdays;
	protected static final int MAXIMUM_BIRTHDAY_LIST_ITEMS = 3;

	public BirthdayDayOfCard(CoziTodayListView context, CoziTodayListAdapter adapter, CalendarItem item) {
		super(context, adapter);
		this.mItem = item;
    	long date = DateUtils.getUncachedToday().getTime(); 
    	String memberId = mItem.itemDetails.householdMember;
    	mDismissInfo = date + memberId;
	}

	// Get all birthdays for Today.  If birthday card is dismissed for today
	// it will be put in the persistent dismissed birthday store with today's time + member id as identifier.
	// If there are multiple birthday for today they will each have own card
	// so in CoziTodyListView we don't have to handle unlike possibly multiple
	// birthdays for this week which all need to appear in one card 
	public static List<BirthdayDayOfCard> getTodayBirthdayCards(CoziTodayListView activity, CoziTodayListAdapter adapter) { 
		// Null when the Birthdays feature is not allowed; in that case an empty list is returned.
		List<CalendarItem> birthdayDayOf = getAllBirthdays(activity);
		List<BirthdayDayOfCard> result = new ArrayList<BirthdayDayOfCard>();
		if (birthdayDayOf != null) {
			for (CalendarItem item : birthdayDayOf) {
				BirthdayDayOfCard card = new BirthdayDayOfCard(activity, adapter, item);
				// Keeps the card only when its key is not in the dismissed set.
				if(card.setUpData(null) == true){
					result.add(card);
				}
			}
		}
		return result;
    }

	/**
	 * Returns null when the client configuration denies Birthdays. Returns an empty list when
	 * today has no data.
	 */
	private static List<CalendarItem> getAllBirthdays(CoziBaseActivity activity) {
		// Check client configuration
		List<CalendarItem> result = null;
		ClientConfigurationProvider clientConfig = ClientConfigurationProvider.getInstance(activity);
    	if (clientConfig.canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
    		//Get all household member birthdays for today
    		result = new ArrayList<CalendarItem>();

    		Date todayDate = DateUtils.getUncachedToday();
    		CalendarProvider calendarProvider = CalendarProvider.getInstance(activity);
    		Day today = calendarProvider.getDay(todayDate, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API);
    		if (today != null && today.getCalendarItems() != null) {

    			Set<String> dismissedBirthdays = dismissedBirthdays(activity);
    			
    	    	// Uses the same time source as the constructor, so the identifiers built here
    	    	// match keys saved by onDismiss.
    	    	long date = DateUtils.getUncachedToday().getTime();
    			for (CalendarItem item : today.getCalendarItems()) {
    		    	String memberId = item.itemDetails.householdMember;
    		    	String identifier = date + memberId;
    				
    				// Only items tied to a household member get their own card. Today's items
    				// without a member are listed by BirthdaysThisWeekCard instead.
    				if (item.isBirthday() && 
    						item.itemDetails.householdMember != null &&
    						!dismissedBirthdays.contains(identifier)) {
    					result.add(item);
    				}
    			}
    		}
    	}
    	return result;
	}

	/**
	 * The data type is ignored; the card shows unless its key was dismissed.
	 */
	public boolean setUpData(ResourceState.CoziDataType datatype) {
		boolean show = false;
		String identifier = mDismissInfo;
		
		Set<String> dismissedBirthdays = dismissedBirthdays(mActivity);
		
		if (!dismissedBirthdays .contains(identifier)){
			show = true;
		}
		return show;
	}

	private static Set<String> dismissedBirthdays(CoziBaseActivity activity) {
		String delimitedElements = PreferencesUtils.getString(activity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");
		Set<String> dismissedBirthdays = new HashSet<String>(Arrays.asList(delimitedElements.split("%@")));
		return dismissedBirthdays;
	}
	
	@SuppressLint("InflateParams")
	private void setUpView() {
    	// set up balloon colors
		Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
		ClientConfigurationProvider clientConfig = ClientConfigurationProvider.getInstance(mActivity);
		
		//Use all attendees color for back balloon
		HouseholdMember all = null;
		// A null member asks for the colour index used for all attendees, which tints the back
		// balloon.
		int allColor = clientConfig.getAttendeeColor(household.getColorIndexForMember(all));
		
		//Add the birthday person's title 
		mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthday_household_day_of, null);
		// Builds the happy-birthday string, then ", ", a line break and the member's name, then
		// "!".
		String titleString = mActivity.getString(R.string.birthday_happy_title) + ", " + "\n" + mItem.getBirthdayDetails().mDetails.name + "!";
		TextView title = (TextView) mView.findViewById(R.id.birthday_household_day_of_title);
		title.setText(titleString);
		
		//Use color of this birthday person for the front balloon
        int colorToUse = clientConfig.getAttendeeColor(household.getColorIndexForMember(mItem.itemDetails.householdMember));
        ((ImageView)mView.findViewById(R.id.back_balloon)).setColorFilter(allColor);
        ((ImageView)mView.findViewById(R.id.front_balloon)).setColorFilter(colorToUse);
	}
    
	@Override
	public void onCardClick() {
		super.onCardClick();
		// The base click sends the card-click analytic first; then the birthdays screen opens with
		// "Cozi Today" as its source.
		mActivity.performBirthdaysClick("Cozi Today");
	}

	@Override
	public boolean onDismiss() {
		// The old value is saved for undo. The new key is prepended, so keys from earlier
		// dismissals stay in the list.
		mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");
    	String newString = mDismissInfo + "%@" + mPreviousDismissedBirthdays;
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, newString);
        return true;
 	}

	@Override
	public void onUndoDismiss() {
		// Restores the exact string read by the last onDismiss.
		PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, mPreviousDismissedBirthdays);
 	}

	@Override
	public View getView() {
		// Built once, on first request.
		if (mView == null) {
			setUpView();
		}
		return mView;
	}
	
	@Override
	protected String getAnalyticsCardSlot() {
		return "Happy Bday";
	}
	@Override
	protected String getAnalyticsCardClickAction() {
		return "to Birthdays";
	}
	@Override
	protected String getAnalyticsCardTitle() {
		return null;
	}
	@Override
	protected boolean unsampledCardShownAnalytics() {
		// Along with the 2% sampled event, each "card shown" also sends the unsampled event.
		return true;
	}
}
