/*
 * Renders one day of a week-view calendar list. The view shows a date/day header, then one of
 * three things: a loading-dots placeholder, a "no appointments" placeholder, or one
 * CalendarItemRow per calendar item. setDay is the entry point. It first hands the current rows to
 * a LinkedList cache given by setReusableAppointmentsCache, then clears the container and refills
 * it, taking rows from that cache before inflating new ones. The active flag, set by setDay or
 * setActive, drives the row styling and the placeholder background. onFinishInflate must have run
 * first, since it looks up the child views every other method uses.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.AppointmentDetails;
import com.cyrazo.androidfree.newmodel.BirthdayDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.CalendarItemDetails;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.newmodel.ToDoDetails;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CalendarWeekViewDay extends LinearLayout {
	private View mShadow;
	/**
	 * Shared by setDay, setActive, setAppointmentRow and updateNoApptsViewActiveState; the
	 * placeholder background only follows a change when updateNoApptsViewActiveState runs.
	 */
	private boolean mIsActive;
	private LinearLayout mAppts;
	private TextView mDayView;
	private TextView mDateView;
	private ViewCalendarItemList mActivity;
	private FrameLayout mDateDayContainer;
	private LayoutInflater mInflater;
	private int mWeekViewLeftWidth;
	/**
	 * Pool of rows set through setReusableAppointmentsCache. setDay appends rows to it while
	 * clearing and takes from its tail while filling. When null, nothing is recycled and every row
	 * is inflated.
	 */
	private LinkedList<CalendarItemRow> mReusableAppointments;
	/**
	 * Inflated once on first use and then kept; setDay's removeAllViews detaches it before it can
	 * be added again.
	 */
	private View mLoadingDotsView = null;
	private View mNoApptsView = null;
	
	public CalendarWeekViewDay(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The context must be a ViewCalendarItemList or this cast throws ClassCastException; that
        // activity supplies the inflater, the household and the view, edit and delete actions.
        mActivity = (ViewCalendarItemList) context;
        mInflater = mActivity.getLayoutInflater();
        // The same pixel width is set as minimum width on every row's start-time, end-time and
        // border-spacer columns.
        mWeekViewLeftWidth = getContext().getResources().getDimensionPixelSize(R.dimen.weekview_left_column_width);
	}
	
	@Override
	protected void onFinishInflate(){
		// Children exist only once inflation finishes, so they are found here; setDay and the
		// visibility setters depend on these being found.
		mAppts = (LinearLayout) findViewById(R.id.appointments);
        mDayView = (TextView) findViewById(R.id.day);
        mDateView = (TextView) findViewById(R.id.date);
        mDateDayContainer = (FrameLayout) findViewById(R.id.date_day_container);
		mShadow = findViewById(R.id.shadow);
	}
	
	public void setReusableAppointmentsCache(LinkedList<CalendarItemRow> r){
		mReusableAppointments = r;
	}
	
    /**
     * Get the preinflated loading view for the dots
     */
    private View getLoadingDotsView() {
        if (mLoadingDotsView == null) {
            // Passing mAppts with attach=false gives the view its layout params without adding it;
            // setDay adds it.
            mLoadingDotsView = mInflater.inflate(R.layout.appointment_loading_dots, mAppts, false);
        }

        return mLoadingDotsView;
    }
    
    /**
     * Get the preinflated no appointment view
     */
    private View getNoApptsView() {
        if (mNoApptsView == null) {
            mNoApptsView = mInflater.inflate(R.layout.no_appointments, mAppts, false);
        }
        
        // Refreshed on every fetch so a cached view picks up an active-state change made after it
        // was inflated.
        updateNoApptsViewActiveState();
        
        return mNoApptsView;
    }
    
    /**
     * Updates the "no appts" view for the current active state.
     * Only recreate the background state list -- everything else
     * in the view is the same as the other "no appts" views
     * in calendar.
     */
    private void updateNoApptsViewActiveState() {
        // Nothing to update until getNoApptsView has inflated the view.
        if (mNoApptsView != null) {
            ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(getContext());
            View text = mNoApptsView.findViewById(R.id.no_appts);
            int backgroundColor;
            if (mIsActive) {
                backgroundColor = clientConfigProvider.getBackgroundColor();
            } else {
                backgroundColor = getContext().getResources().getColor(R.color.white);
            }
    
            // Pressed, selected and focused show the header color; state_empty and the empty
            // catch-all set show the active or white background. StateListDrawable picks the first
            // matching entry, so the empty set must stay last or it would match every state.
            StateListDrawable sld = new StateListDrawable();
    
            sld.addState(new int[] {android.R.attr.state_empty}, new ColorDrawable(
                    backgroundColor));
            sld.addState(new int[] {android.R.attr.state_pressed},
                    new ColorDrawable(clientConfigProvider.getHeaderColor()));
            sld.addState(new int[] {android.R.attr.state_selected},
                    new ColorDrawable(clientConfigProvider.getHeaderColor()));
            sld.addState(new int[] {android.R.attr.state_focused},
                    new ColorDrawable(clientConfigProvider.getHeaderColor()));
            sld.addState(new int[0], new ColorDrawable(backgroundColor));
    
            text.setBackgroundDrawable(sld);
        }
    }
	
	/**
	 * Set the contents to display
	 * 
	 * @param day
	 * @param nextDay
	 * @param position
	 * @param active
	 * @param adapter
	 */
	public void setDay(Day day, Day nextDay, int position, boolean active, CalendarAdapter adapter){
		// Only the flag is stored here; rows built below read it through setAppointmentRow, and
		// the placeholder reads it when getNoApptsView runs.
		if (mIsActive != active){
			mIsActive = active;
		}
		
		// Header texts and the header click target use nextDay when given, while item rows, past
		// checks and the placeholder click target still use day.
		Day displayDay = day;
		if (nextDay != null) {
		    displayDay = nextDay;
		}
		
		// Clean up old appointment rows
		if (mReusableAppointments != null) {
			// Rows go into the cache before removeAllViews detaches them; placeholders and other
			// non-row children are not cached.
			for (int i=0; i < mAppts.getChildCount(); i++) {
				View r = mAppts.getChildAt(i);
				if (r instanceof CalendarItemRow){
					mReusableAppointments.add((CalendarItemRow)r);
				}
			}
		}
		
		mAppts.removeAllViews();
		
		// Set up the date information
		Date dd = day.getDate();
		boolean isPastDay = day.isPast();
		boolean isToday = day.isToday();
		Date now = new Date();
        boolean lastRowOfMonth = DateUtils.isLastDayOfMonth(dd);
        int dom = DateUtils.getDayOfMonth(dd);
        
        mDateView.setText(displayDay.getDateDisplay(getContext()));
		mDayView.setText(displayDay.getDayDisplay().toUpperCase(Locale.US));
		mDateView.setOnClickListener(new CalendarListViewWeek.DateHeaderListener(mActivity, displayDay.getDate()));
		setHeaderVisible(true);
		
		// Position 0 hides its shadow; every later position shows it.
		if(position == 0){
			setShadowVisible(false);
		} else {
			setShadowVisible(true);
		}
		
		List<CalendarItem> mCalendarItems = day.getCalendarItems();
		// A null list means the items are not loaded yet and shows loading dots; an empty list
		// shows the no-appointments view.
		boolean needsRefresh = mCalendarItems == null;
		
		if (needsRefresh || mCalendarItems == null || mCalendarItems.isEmpty()){
			// Add the no event or loading dots view
			View viewToAdd = null;
			if (needsRefresh){
				viewToAdd = getLoadingDotsView();
			} else {
				viewToAdd = getNoApptsView();
				// Taps on the empty day container and key events on the placeholder text both use
				// a DateHeaderListener for this day's date.
				mAppts.setOnClickListener(new CalendarListViewWeek.DateHeaderListener(mActivity, dd));
				View noAppts = viewToAdd.findViewById(R.id.no_appts);
				if (noAppts != null){
					noAppts.setOnKeyListener(new CalendarListViewWeek.DateHeaderListener(mActivity, dd));
				}
			}
			if (viewToAdd != null){
			    mAppts.addView(viewToAdd);
			}
		} else {
			for (int j=0; j < mCalendarItems.size(); j++){
				final CalendarItem calendarItem = mCalendarItems.get(j);
				// An item is past if the whole day is past, or if the day is today, the item is
				// not all-day and now is after its end. Example: at 14:00 today, a 9:00–10:00 item
				// is past, a 13:00–15:00 item is not, and an all-day item today never is.
				boolean isEventPast = (isPastDay || (isToday && !calendarItem.isAllDay() && now.after(calendarItem.getEndDate())));
				View r = null;
				if (mReusableAppointments != null && !mReusableAppointments.isEmpty()){
					// Takes from the tail of the cache; the cast below relies on only
					// CalendarItemRow instances having been added to it.
					r = (View) mReusableAppointments.removeLast(); 
				} else {
					r = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
				}
				// j and the list size let the row drop its bottom border when it is the last item;
				// position and j go into the row tag.
				setAppointmentRow((CalendarItemRow) r, calendarItem, isEventPast, dd, j, mCalendarItems.size(), position, day, lastRowOfMonth, dom);
				mAppts.addView(r);
			}
		}
	}
	
	/**
	 * Fills a row that may be new or recycled, so every field and visibility that any item type
	 * sets is set again on each call. Returns the same row.
	 */
	private View setAppointmentRow(CalendarItemRow row, CalendarItem calItem, boolean isPast, Date date, int whichCalItem, 
	        int count, int position, Day day, boolean lastRowOfMonth, int dom){
		boolean isRoutine = calItem.isRoutine();
		String myDesc = calItem.description;
		boolean isBirthday = calItem.isBirthday();
        // Cleared first because a recycled row may still hold a previous item's location and
        // notes, and only some item types set them.
        row.setLocation(null);
        row.setNotes(null);
        boolean needAttendeeIcon = false;
        boolean needMemberIcon = false;
        LinearLayout memberIcon = (LinearLayout)row.findViewById(R.id.birthday_attendee_icon);
        FrameLayout birthdayIcon = (FrameLayout)row.findViewById(R.id.birthday_icon);
        boolean cancelled = false;
        
        if (isBirthday) {
            BirthdayDetails bdayDetails = calItem.getBirthdayDetails();
            if (bdayDetails != null) {
                if (birthdayIcon != null) {
                    ActivityUtils.setupMemberBirthdayIcon(birthdayIcon, mActivity.getHousehold(), mActivity,
                            bdayDetails.mDetails.householdMember);
                    needMemberIcon = true;
                }
                String ageString = bdayDetails.getTurnString(getResources(), false, mActivity.shouldShowCoolDateDiffs());
                if (ageString != null) {
                    row.setLocation(ageString);
                }
                row.setNotes(bdayDetails.getNotesOrNotesPlain());
                // A cancelled birthday row is still filled in and added, but is set GONE at the
                // end.
                if (bdayDetails.mDetails.getBirthYear() > 0) {
                    // We have age info.  If the age would be negative, cancel this row
                    int age = bdayDetails.getBirthdayAge();
                    if (age < 0) {
                        cancelled = true;
                    }
                }
            }
        } else if (calItem.isAppointment()) {
            AppointmentDetails apptDetails = calItem.getAppointmentDetails();
            if (apptDetails != null) {
                CalendarItemDetails.Recurrence recurrence = apptDetails.mDetails.recurrence;
                // A recurrence whose text array is null or zero-length counts as not yet synced,
                // and the offline message replaces the location.
                if ( recurrence != null && (recurrence.text == null || recurrence.text.length == 0)) {
                    // Appt is not fully synched yet to the server
                    row.setLocation(getResources().getString(R.string.message_saved_offline));
                } else {
                    row.setLocation(apptDetails.mDetails.location);
                }
                row.setNotes(apptDetails.getNotesOrNotesPlain());
            }
        } else if (calItem.isTodo()) {
            ToDoDetails toDoDetails = calItem.getTodoListItemDetails();
            if (toDoDetails != null) {
                // For to-dos, completion decides the past styling, overriding the date-based value
                // passed in.
                isPast = toDoDetails.mDetails.completed;
            }
        }
        
        // Visibility is set on every call so a recycled row does not keep the icon state of its
        // previous item.
        if (memberIcon != null) {
            if (needAttendeeIcon) {
                memberIcon.setVisibility(View.VISIBLE);
            } else {
                memberIcon.setVisibility(View.GONE);
            }
        }
        
        if (birthdayIcon != null) {
            if (needMemberIcon) {
                birthdayIcon.setVisibility(View.VISIBLE);
            } else {
                birthdayIcon.setVisibility(View.GONE);
            }
        }
	    
		row.setSubject(myDesc, isRoutine);
		// Read per row so the time strings follow the device's current 12/24-hour setting.
		boolean is24 = android.text.format.DateFormat.is24HourFormat(getContext());
		
		String startTime = calItem.getStartTimeDisplay(getResources(), date, is24, false);
		String endTime = calItem.getEndTimeDisplay(date, is24, false);
        row.setStartTime(startTime, isRoutine);
        row.setEndTime(endTime);
        row.setIsPast(isPast);
		row.setActive(mIsActive);
		row.setAttendees(calItem.getAttendeeSet(mActivity.getHousehold(), true), false);
		
		// The row layout also holds placeholder parts; these are hidden and the item parts shown
		// explicitly, since a recycled row keeps its prior visibility.
		row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
        row.findViewById(R.id.no_appts).setVisibility(View.GONE);
		row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
		row.findViewById(R.id.btm_row).setVisibility(View.VISIBLE);
		row.findViewById(R.id.btm_spacer).setVisibility(View.GONE);
		
		row.findViewById(R.id.start_time_container).setVisibility(View.VISIBLE);
        row.findViewById(R.id.start_time_container).setMinimumWidth(mWeekViewLeftWidth);
        row.findViewById(R.id.end_time_container).setMinimumWidth(mWeekViewLeftWidth);
        row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mWeekViewLeftWidth);
        
 		// Only the last item drops the full bottom border; with 3 items, rows 0 and 1 show it and
 		// row 2 hides it.
 		if (whichCalItem == count - 1){
			row.findViewById(R.id.complete_border).setVisibility(View.GONE);
		} else {
			row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
		}
		row.findViewById(R.id.partial_border).setVisibility(View.GONE);
		
		CalendarItemClickListener calendarItemClickListener = new CalendarItemClickListener(calItem, day);
		row.setOnClickListener(calendarItemClickListener);
		row.setOnLongClickListener(calendarItemClickListener);
		// Tag holds {day position, item index} as an Integer array.
		row.setTag(new Integer[] {position, whichCalItem});
		
		if (cancelled) {
		    row.setVisibility(View.GONE);
		} else {
		    row.setVisibility(View.VISIBLE);
		}
		
		return row;
	}

    /**
     * One listener per row handles both a tap, which opens the item, and a long press, which opens
     * a quick-action window; it keeps the item and day given to setDay.
     */
    public class CalendarItemClickListener implements OnClickListener, OnLongClickListener {
  	    private CalendarItem mCalendarItem;
  	    private Day mDay;

        public CalendarItemClickListener(CalendarItem ci, Day day) {
	        mCalendarItem = ci;
	        mDay = day;
        }

		@Override
		public boolean onLongClick(final View v) {
			// View is always offered; edit and delete are added only when the item is not
			// read-only, and each action dismisses the window after calling the activity.
			final QuickActionWindow qa = new QuickActionWindow(mActivity, v, false);
			
            qa.addViewItem(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	mActivity.viewAppointment(mCalendarItem, mDay);
                	qa.delayedDismiss();
                }
            });
            
            if (!mCalendarItem.isReadOnly()){
	            qa.addEditItem(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	mActivity.editAppointment(mCalendarItem, mDay);
	                	qa.delayedDismiss();
	                }
	            });
	            
	            qa.addDeleteItem(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	mActivity.deleteAppointment(mCalendarItem, mDay);
	                	qa.delayedDismiss();
	                }
	            });
            }
            
            qa.show();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}

		@Override
		public void onClick(View v) {
			mActivity.viewAppointment(mCalendarItem, mDay);
		}
    };

    /**
     * No-op when unchanged. Rows are updated first; the placeholder background is refreshed after
     * the flag changes because it reads mIsActive.
     */
    public void setActive(boolean active) {
        if (mIsActive != active) {
            setAppointmentsActive(active);
            mIsActive = active;
            updateNoApptsViewActiveState();
        }
    }

    public boolean getIsActive() {
        return mIsActive;
    }
    
    private void setAppointmentsActive(boolean active){
    	int numCalendarItems = mAppts.getChildCount();
    	for (int j=0; j<numCalendarItems; j++){
    		View view = mAppts.getChildAt(j);
    		// Placeholders are skipped; only item rows take the active styling.
    		if (view instanceof CalendarItemRow){
	    		CalendarItemRow calendarItemRow = (CalendarItemRow) view;
	            calendarItemRow.setActive(active);
    		}
    	}
    }
    
    public void setHeaderVisible(boolean visible) {
    	mDateDayContainer.setVisibility(visible ? VISIBLE : GONE);
    }
    
    public void setShadowVisible(boolean visible){
    	mShadow.setVisibility(visible ? VISIBLE : GONE);
    }
}
