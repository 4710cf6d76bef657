package com.cyrazo.android.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewBirthdayItemList;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One day row in the birthdays list. It shows an optional month header, a shadow and one
 * CalendarItemRow per birthday, and it recycles rows through a cache shared with other day views.
 */
public class CalendarBirthdaysViewDay extends LinearLayout {
	private LinearLayout             mAppts;
	private FrameLayout              mDateDayContainer;
	private View                     mLoadingDotsView    = null;
	private final ViewBirthdayItemList mActivity;
	private boolean                  mIsActive;
	private View                     mShadow;
    private final int                mBirthdayViewLeftWidth;
	
	private TextView                 mBirthdayMonthView;
	
	private final LayoutInflater     mInflater;
	private LinkedList<CalendarItemRow> mReusableAppointments;
	
	public CalendarBirthdaysViewDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The hosting Context must be a ViewBirthdayItemList, otherwise this cast throws when the
        // layout is inflated.
        mActivity = (ViewBirthdayItemList) context;
        mInflater = mActivity.getLayoutInflater();
        mBirthdayViewLeftWidth = getContext().getResources().getDimensionPixelSize(R.dimen.birthday_left_column_width);
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

		mAppts              = (LinearLayout)  findViewById(R.id.appointments);
		mBirthdayMonthView  = (TextView)      findViewById(R.id.birthday_month);
		mDateDayContainer   = (FrameLayout)   findViewById(R.id.date_day_container);
		mShadow             = findViewById(R.id.shadow);
    }
    
	
	/**
	 * The list is shared, so rows removed from one day view can be reused by another. Passing null
	 * turns recycling off, and every row is then inflated fresh.
	 */
	public void setReusableAppointmentsCache(LinkedList<CalendarItemRow> reusables){
		mReusableAppointments = reusables;
	}
	
	private View getLoadingDotsView() {
		if (mLoadingDotsView == null) {
			mLoadingDotsView = (View) mInflater.inflate(R.layout.appointment_loading_dots, mAppts, false);
		}

		return mLoadingDotsView;
	}
	
    private String ordinalDate(Date date) {
    	if (mActivity != null) {
    		// The ordinals array is indexed by day of month (1 to 31), so it needs at least 32
    		// entries, with index 0 unused.
    		return mActivity.getResources().getStringArray(R.array.cdesc_appointment_ordinals)[DateUtils.getDayOfMonth(date)] + " " +
    		 mActivity.getResources().getString(R.string.cdesc_appointment_of) + " " + 
    		 DateUtils.MONTHS_LONG[DateUtils.getMonth(date)] + 
    		 mActivity.getResources().getString(R.string.cdesc_appointment_schedule);
    	}else{
    		return DateUtils.getDayOfMonth(date) + " " +DateUtils.MONTHS_LONG[DateUtils.getMonth(date)];
    	}
    }

	public void setDay(Day displayDay, 
			           Day headerDay, 
			           int position, 
			           boolean isActive,
			           CalendarAdapterBirthdays adapter) {
		Date 			    aDate;
		int 	            dMonth;
        boolean             isCurrentMonth;
		boolean             isFirstDayOfMonth;
		boolean             moreVisibleRowsInMonth;
		boolean             previousVisibleRowsInMonth;
	    boolean             isLastDayOfMonth;
        int                 iDate;
		boolean             isToday;
		boolean				isPast;
		boolean             isExpanded;
		boolean             isLoading;
		Date                currentDate;
		List<CalendarItem>  calItems;
		View                v;
		CalendarItem        calItem;
		boolean             isItemPast;
		
		
		// Only the flag is updated here. The rows get the value later through setActive on each
		// row, unlike the public setActive, which pushes it to the existing children.
		if (mIsActive != isActive) {
			mIsActive = isActive;
		}
		
		if (headerDay == null) {
			headerDay = displayDay;
		}
		// Existing rows must go into the cache before removeAllViews, so they can be reused below
		// instead of being inflated again.
		if (mReusableAppointments != null){
			for(int i = 0; i < mAppts.getChildCount(); i++){
				View maybeAppt = mAppts.getChildAt(i);
				if (maybeAppt instanceof CalendarItemRow){
					mReusableAppointments.add((CalendarItemRow) maybeAppt);
				}
			}
		}
		
		mAppts.removeAllViews();

		aDate = displayDay.getDate();
		isPast = displayDay.isPast();
		isToday = displayDay.isToday();
		currentDate = new Date();
		isExpanded = mActivity.listIsExpanded();

		isLastDayOfMonth = DateUtils.isLastDayOfMonth(aDate);
		dMonth = DateUtils.getMonth(aDate);
		iDate = DateUtils.getDayOfMonth(aDate);
		isFirstDayOfMonth = (iDate == 1);

		// When collapsed, the adapter's answers are negated. "Current month" and "previous rows"
		// are true when no other visible row of this month follows or precedes this day.
		if (!isExpanded) {
			moreVisibleRowsInMonth = !adapter.moreVisibleRowsInMonth(aDate);
			previousVisibleRowsInMonth = !adapter.previousVisibleRowsInMonth(aDate);
			isCurrentMonth = moreVisibleRowsInMonth;
		} else {
			// When expanded, every day is shown, so the first and last calendar days of the month
			// mark the month's edges.
			previousVisibleRowsInMonth = isFirstDayOfMonth;
			isCurrentMonth = isLastDayOfMonth;
		}


        // The month header only appears on the last day of a month, and never for December. When
        // collapsed, it also requires that the next month is not hidden.
        if (dMonth != Calendar.DECEMBER && 
                isLastDayOfMonth &&
                (isExpanded ||
                        !adapter.nextMonthIsHidden(aDate))) {

            String monthDisplay = headerDay.getMonthDisplay(false, true);
            mBirthdayMonthView.setText(monthDisplay);
            mBirthdayMonthView.setAccessibilityDelegate(new AccessibilityUtils(monthDisplay 
                    + mActivity.getString(R.string.cdesc_header), mActivity.getString(R.string.cdesc_birthdays_create_new)));
            mBirthdayMonthView.setVisibility(VISIBLE);

            mBirthdayMonthView.setOnClickListener(new CalendarListViewBirthdays.DateHeaderListener(
                    mActivity, DateUtils.getFirstOfMonth(headerDay.getDate())));

            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }

        // The shadow is never drawn on the first list position.
        setShadowVisible(position != 0 &&
                previousVisibleRowsInMonth &&
                !adapter.monthIsHidden(aDate));
		

		calItems = displayDay.getCalendarItems();

		isLoading = (calItems == null);

		// When collapsed, null items alone do not mean loading. Only the month's last day shows
		// loading, and only while the adapter reports the month as loading.
		if (!isExpanded) {
			isLoading = isLastDayOfMonth && adapter.monthIsLoading(aDate);
		}


		
		// Empty days take this branch. When expanded they get a placeholder row. When collapsed,
		// dots are shown only if this is the last loading row of the month, and nothing otherwise.
		if (isLoading || calItems == null || calItems.isEmpty()) {
			if (isExpanded || (isLoading && !adapter.moreLoadingRowsInMonth(aDate))) {
				if(!isExpanded) {
					v = getLoadingDotsView();
				}
				else{
					if (mReusableAppointments != null && !mReusableAppointments.isEmpty()){
						v = mReusableAppointments.removeLast();
					}
					else{
						v = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
					}
					v = setEmptyBirthdayRow((CalendarItemRow) v, aDate, isCurrentMonth, isLoading, iDate);
				}
				
	            if (v != null) {
	                mAppts.addView(v);
	            }
			}
			return;
		}
		
		for (int idx = 0; idx < calItems.size(); idx++) {
			calItem = calItems.get(idx);

			// A whole past day marks all its items as past. On today, only timed items whose end
			// time has passed count as past.
			if (isPast ||
					(isToday && !calItem.isAllDay() && currentDate.after(calItem.getEndDate()))) {
				isItemPast = true;
			} else {
				isItemPast = false;
			}
			
			// Reuse the last cached row when one is available, so scrolling does not inflate a new
			// view for every item.
			if (mReusableAppointments != null && !mReusableAppointments.isEmpty()){
				v = mReusableAppointments.removeLast();
			}
			else{
				v = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
			}

			v = setAppointmentRow((CalendarItemRow) v, calItem, isItemPast, aDate, idx, calItems.size(), position, displayDay, isCurrentMonth, iDate);
			mAppts.addView(v);
		}
		
			
	}
	
	/**
	 * Fills a recycled or new row for one item. Every field set conditionally is reset first,
	 * because a reused row may still hold data from another item.
	 */
	private View setAppointmentRow(CalendarItemRow row, 
			CalendarItem item, boolean isPast, Date date, 
			int idx, int total, int position, 
			Day day, boolean isCurrentMonth, int iDate) {
		HouseholdMember member = null;
		boolean hasIcon = false;
		String                  contentDescription = null;
		BirthdayDetails details = null;
		boolean backgroundEvent = item.isRoutine();

		String description = item.description;

		final boolean isBirthday = item.isBirthday();
		contentDescription = ordinalDate(date);

		// Clear location and notes first. A reused row would otherwise keep text from whatever it
		// showed before.
		row.setLocation(null);
		row.setNotes(null);
		LinearLayout icon = (LinearLayout) row.findViewById(R.id.birthday_attendee_icon);
		FrameLayout gift_icon = (FrameLayout) row.findViewById(R.id.birthday_icon);
		if (isBirthday) {
			details = item.getBirthdayDetails();
			if (details != null) {
				// For birthdays, the person's name replaces the item's description as the subject.
				description = item.getBirthdayDetails().mDetails.name;
				member = AccountPersonProvider.getInstance(mActivity).getMember(details.mDetails.householdMember);

				hasIcon = (member != null);

				if (description != null) {
					contentDescription += ", " + description;
				}

				String body = details.getTurnString(getResources(), null, true, mActivity.shouldShowCoolDateDiffs());
				if(body != null){
					contentDescription += ", " + body;
					row.setLocation(body);
				}
			
				row.setNotes(details.getNotesOrNotesPlain());
				if(details.getNotesOrNotesPlain() != null){
					contentDescription += ", " + details.getNotesOrNotesPlain();
				}
			}
		}

		if (icon != null) {
			if (hasIcon) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
		if (gift_icon != null) {
			gift_icon.setVisibility(View.GONE);
		}

		
		row.setSubject(description, backgroundEvent, false);
		boolean b24hour = DateFormat.is24HourFormat(getContext());
		String startTime;
		String endTime;
		// The start-time slot shows the day-of-month number, not a time.
		startTime = String.valueOf(iDate);
		endTime = item.getEndTimeDisplay(date, b24hour, false );

		row.setStartTime(startTime, backgroundEvent);
		
		row.setEndTime(endTime);

		// Past rows are never styled as past here, even though isPast is passed in.
		row.setIsPast(false );

		row.setActive(mIsActive);

		if (member != null) {
			List<HouseholdMember> members = new ArrayList<HouseholdMember>();
			members.add(member);
			row.setAttendees(members, true);
		}
		
		row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
		row.findViewById(R.id.no_appts).setVisibility(View.GONE);
		row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
		// Only the first item of a day shows the date number. On a reused row whose idx is 0,
		// start_time's visibility is left unchanged.
		if( idx != 0 ){
			row.findViewById(R.id.start_time).setVisibility(View.GONE);
		}
		row.findViewById(R.id.btm_row).setVisibility(View.GONE);
		row.findViewById(R.id.btm_spacer).setVisibility(View.VISIBLE);
		row.findViewById(R.id.start_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
		row.findViewById(R.id.end_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
		row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mBirthdayViewLeftWidth);

		
		// The last item closes the day with a full border only when the month continues. Other
		// items get a partial divider.
		if( idx == total-1 ){
			if( !isCurrentMonth ){
				row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
			}else{
				row.findViewById(R.id.complete_border).setVisibility(View.GONE);
			}
			row.findViewById(R.id.partial_border).setVisibility(View.GONE);
		}else{
			row.findViewById(R.id.complete_border).setVisibility(View.GONE);
			row.findViewById(R.id.partial_border).setVisibility(View.VISIBLE);
		}

		CalendarItemClickListener  clickListener = new CalendarItemClickListener(item, day);
		row.setOnClickListener(clickListener);
		row.setOnLongClickListener(clickListener);
		// The tag holds {list position, item index}, so handlers can find the source row.
		row.setTag(new Integer[] {position, idx});

		row.setContentDescription(contentDescription);
		return row;
	}
	
	/**
	 * Turns a row into the placeholder for a day with no birthdays. Tapping it starts creating a
	 * birthday on that date.
	 */
	private View setEmptyBirthdayRow(CalendarItemRow row, Date date,
			boolean isCurrentMonth, boolean isLoading, int iDate) {
		row.findViewById(R.id.start_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
		row.findViewById(R.id.end_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
		row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mBirthdayViewLeftWidth);
		row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
		row.findViewById(R.id.btm_row).setVisibility(View.GONE);
		row.findViewById(R.id.btm_spacer).setVisibility(View.VISIBLE);
		
		



		if( isCurrentMonth ){
			row.findViewById(R.id.complete_border).setVisibility(View.GONE);
		}else{
			row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
		}
		
		row.setStartTime(String.valueOf(iDate), false);
		row.setLocation(null);
		row.findViewById(R.id.birthday_attendee_icon).setVisibility(View.GONE);
		row.findViewById(R.id.birthday_icon).setVisibility(View.GONE);
		row.setNotes(null);
		row.setSubject(null, false, false);
		row.setIsPast(false );

		row.setActive(mIsActive);

		// Clear attendees for both flag values, so a reused row shows none.
		row.setAttendees(null, true);
		row.setAttendees(null, false);

		row.findViewById(R.id.partial_border).setVisibility(View.GONE);

		// Clicking the empty day starts a new birthday on that date. The long-click listener is
		// removed below, so it cannot act on a stale item.
		row.setOnClickListener(new CalendarListViewBirthdays.DateHeaderListener(mActivity, date));

		row.setOnLongClickListener(null);

		if (isLoading) {
			row.findViewById(R.id.loading_dots).setVisibility(View.VISIBLE);
		} else {
			row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
			// When the list is collapsed and not loading, the placeholder collapses to almost
			// nothing.
			if (!mActivity.listIsExpanded()) {
				row.findViewById(R.id.appointment_text).setVisibility(View.GONE);
				row.findViewById(R.id.complete_border).setVisibility(View.GONE);
				row.findViewById(R.id.btm_spacer).setVisibility(View.GONE);
			}
		}

		row.findViewById(R.id.no_appts).setVisibility(View.GONE);

		row.setContentDescription(ordinalDate(date));
		return row;
	}
	
	/**
	 * Only a real change pushes the new state to the child rows.
	 */
	public void setActive(boolean isActive) {
		if (mIsActive != isActive) {
			setAppointmentsActive(isActive);
			mIsActive = isActive;
		}
	}

	public boolean getIsActive() {
	    return mIsActive;
	}

	private void setAppointmentsActive(boolean isActive) {
		View v;

		for (int idx = 0; idx < mAppts.getChildCount(); idx++) {
			v = mAppts.getChildAt(idx);

			if (v instanceof CalendarItemRow) {
				((CalendarItemRow) v).setActive(isActive);
			}
		}
	}
	public void setHeaderVisible(boolean visible) {
		mDateDayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
    public void setShadowVisible(boolean visible) {
        mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	
	/**
	 * Tap opens the item. Long press opens a quick-action menu, which offers edit and delete only
	 * for items that are not read-only.
	 */
	public class CalendarItemClickListener implements OnClickListener, OnLongClickListener {
		private final CalendarItem        mCalendarItem;
		private final Day                 mDay;

		public CalendarItemClickListener(CalendarItem calendarItem, Day day) {
			mCalendarItem = calendarItem;
			mDay = day;
		}

		@Override
		public boolean onLongClick(View v) {
			final QuickActionWindow  qa = new QuickActionWindow(mActivity, v, false);

			qa.addViewItem(new OnClickListener() {
				public void onClick(View v) {
					mActivity.viewAppointment(mCalendarItem, mDay);
					qa.delayedDismiss();
				}
			});

			if (!mCalendarItem.isReadOnly()) {
				qa.addEditItem(new OnClickListener() {
					public void onClick(View v) {
						mActivity.editAppointment(mCalendarItem, mDay);
						qa.delayedDismiss();
					}
				});

				qa.addDeleteItem(new OnClickListener() {
					public void onClick(View v) {
						mActivity.deleteAppointment(mCalendarItem, mDay);
						qa.delayedDismiss();
					}
				});
			}

			qa.show();

			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}

		@Override
		public void onClick(View v) {
			mActivity.viewAppointment(mCalendarItem, mDay);
		}
	}
}
