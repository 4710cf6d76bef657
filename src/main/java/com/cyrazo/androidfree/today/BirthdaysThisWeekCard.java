/*
 * Builds a single Today card that lists birthdays from yesterday through six days ahead, one row
 * per birthday. setUpData scans each day in the birthdays calendar, builds row data with a
 * relative day label, and decides from a dismissal set in preferences whether the card shows. It
 * clears the cached view so getView rebuilds the rows. Dismissing stores the ids of every listed
 * birthday in place of the earlier list, and undo writes the earlier list back.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.BirthdayDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BirthdaysThisWeekCard extends AbstractCard {
	
	/**
	 * Preference string as it was before the last onDismiss; onUndoDismiss restores it.
	 */
	private String mPreviousDismissedBirthdays;
	/**
	 * Row data for one birthday: the calendar item, the day label, the display name and the event
	 * id used for dismissal.
	 */
	public class BirthdayInfo{
		public BirthdayInfo(CalendarItem item, String day, String name, String id){
			this.item = item;
			this.day = day;
			this.name = name;
			this.id = id;
		}
		public CalendarItem item;
		public String day, name, id;
	}
	private List<BirthdayInfo> mBirthdaysToShow;
	
	private ViewGroup mView = null;
	/**
	 * Loop bound. With the start at -1, the loop covers eight days, yesterday through today plus
	 * six.
	 */
	private static final int BIRTHDAY_NOTICE = 7;
	
	public BirthdaysThisWeekCard(CoziTodayListView context, CoziTodayListAdapter adapter) {
		super(context, adapter);
	}
	
	//Reloads the birthdays when there is no view yet, no data type is given,
	//or birthday or calendar data was updated; otherwise keeps the current data
	public boolean setUpData(ResourceState.CoziDataType datatype) {
		boolean show=false;
    	ClientConfigurationProvider clientConfig = ClientConfigurationProvider.getInstance(mActivity);
    	if (clientConfig.canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
    		if(mView == null || datatype == null || ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(datatype) || ResourceState.CoziDataType.CALENDAR_ITEM.equals(datatype)){
    			show = false;
    			
	    		CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);
	    				
	        	Date todayDate = DateUtils.getUncachedToday();

	        	// The stored value is the ids that onDismiss joined with "%@".
	        	Set<String> dismissedBirthdays = PreferencesUtils.delimitedStringtoSet(
	        			PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, ""));

	        	//Show 1 weeks worth of birthdays
	        	List<BirthdayInfo> newBirthdaysToShow = new ArrayList<BirthdayInfo>();
	        	for (int i = -1; i < BIRTHDAY_NOTICE; i++) {
	        		//get 1 week of calendarItems
	        		Day currentDay = calendarProvider.getDay(DateUtils.getDatePlusDays(todayDate, i), CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API);
	        		if (currentDay != null && currentDay.getCalendarItems() != null) {
	        			for (CalendarItem item : currentDay.getCalendarItems()) {	   
	        				BirthdayDetails birthDetails = item.getBirthdayDetails();
	        				// Today's items tied to a household member are left out because
	        				// BirthdayDayOfCard shows them on their own cards. Items without
	        				// birthday details are skipped on every day.
	        				if (item.isBirthday() && (i != 0 || item.itemDetails.householdMember == null) && birthDetails != null) {
	        					String eventId = item.itemDetails.getId();
	        					
	    	                	// The card shows when at least one listed birthday has not been
	    	                	// dismissed. Dismissed ones still get rows when the card shows.
	    	                	if (!dismissedBirthdays.contains(eventId)) {
	    	                		show = true;
	    	                	}
	        					
	        					//build up name
	        					String name = birthDetails.mDetails.name;
	        					// The age is appended only when it is positive; an age of 5 turns
	        					// the name into name + " (5)".
	        					if (birthDetails.getBirthdayAge() > 0) {
	        						name += " (" + birthDetails.getBirthdayAge() + ")";
	        					}
	        					
	        					//Get label
	        					String day = null;
	        					// i of -1, 0 and 1 get yesterday, today and tomorrow; later days
	        					// get the weekday name.
	        					if (i == -1) {
	        						day = mActivity.getString(R.string.message_yesterday);
	        					} else if (i == 0) {
	        						day = mActivity.getString(R.string.message_today);
	        					} else if (i == 1) {
	        						day = mActivity.getString(R.string.message_tomorrow);	        		      					
	        					} else {
		        	                //Use the weekday name for the remaining days
		        	                day = DateFormats.weekdayOnlyFormatToString(currentDay.getDate());
	        					}

	        					newBirthdaysToShow.add(new BirthdayInfo(item, day, name, eventId));
		        			}
	        			}
	        		}
		        	// Runs on every pass of the day loop. From the second pass on,
		        	// mBirthdaysToShow is already the same list object, so only the first pass can
		        	// clear mView. BirthdayInfo defines no equals, so its elements compare by
		        	// identity.
		        	if(!newBirthdaysToShow.equals(mBirthdaysToShow)){
		        		mView = null;
		        	}
		        	mBirthdaysToShow = newBirthdaysToShow;
	        	}
	            
    		}
    		else{//a notification was received but not for birthday events 
    			// The card stays shown without checking the dismissal set again.
    			show = true;
    		}	
    	}
    	return show;
	}

	@SuppressLint("InflateParams")
	private void setUpView() {
		//use a container for rows since there can be several birthdays 
    	mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_this_week_card, null);
		ViewGroup container = (ViewGroup) mView.findViewById(R.id.birthday_container);

		Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
		CoziTodayListView.makeCardDot(R.drawable.nav_birthdays,(ImageView) mView.findViewById(R.id.icon), null, mActivity);
		
		// Relies on setUpData having filled mBirthdaysToShow first.
		for (int i = 0; i < mBirthdaysToShow.size(); i++) {
			BirthdayInfo info = mBirthdaysToShow.get(i);
			View v = CoziTodayListView.createBirthdayCardRow(mActivity, household, info.item, info.day, info.name, container);
			container.addView(v);
		}
	}
    
	@Override
	public void onCardClick() {
		super.onCardClick();
		mActivity.performBirthdaysClick("Cozi Today");
	}

	@Override
	public boolean onDismiss() {
		// The earlier value is saved for undo before being replaced.
		mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, "");
    	String allSeenBirthdays = "";
    	for(BirthdayInfo info : mBirthdaysToShow){
    		// For rows with ids a and b, this builds "a%@b%@". The result replaces the earlier
    		// list rather than extending it.
    		allSeenBirthdays += info.id + "%@";
    	}
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, allSeenBirthdays);
        return true;
	}

	@Override
	public void onUndoDismiss() {
		// Restores the exact string read by the last onDismiss.
		PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, mPreviousDismissedBirthdays);
 	}

	@Override
	public View getView() {
		// setUpData sets mView to null when the data may have changed, which forces a rebuild
		// here.
		if (mView == null) {
			setUpView();
		}
		return mView;
	}
	
	@Override
	protected String getAnalyticsCardSlot() {
		return "Bdays This Week";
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
