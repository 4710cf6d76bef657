/*
 * Shows one day of the agenda: a day and date header over a list of appointment rows. setDay first
 * moves its current AppointmentRow children into the shared reuse cache and clears the list. It
 * then fills the list with a loading placeholder when appointments are null, a no-appointments
 * placeholder when the list is empty, or one row per item taken from the cache or newly inflated.
 * The active flag is passed to each row, and setActive later pushes changes to rows already shown.
 * The header height is measured once and shared by all instances, for use in setHeaderVisible.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewAppointmentList;
import com.cyrazo.androidfree.model.AppointmentDetails;
import com.cyrazo.androidfree.model.CalendarItem;
import com.cyrazo.androidfree.model.Day;
import com.cyrazo.androidfree.model.ToDoDetails;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarAgendaDay extends FrameLayout {
	/**
	 * Static, so the first instance to finish inflating measures it and every later instance
	 * reuses the value.
	 */
	private static int  mDayHeaderHeight;
	private ViewAppointmentList mActivity;
	private TextView    mDayView;
	private TextView    mDateView;
	private LinearLayout mAppts;
	private View        mShadow;
	private LayoutInflater mInflater;
    private boolean mShadowIsVisible = true;
    private boolean mIsActive;

    private LinkedList<View> mReusableAppointments;	

	public CalendarAgendaDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (ViewAppointmentList)context;
		mInflater = mActivity.getLayoutInflater();
	}
	
	@Override
	protected void onFinishInflate () {
		mAppts	    = (LinearLayout)findViewById(R.id.appointments);
		mDayView    = (TextView)findViewById(R.id.day);				
		mDateView    = (TextView)findViewById(R.id.date);
		mShadow     = findViewById(R.id.shadow);	
		
		if (mDayHeaderHeight<=0) {
			mDayView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mDayHeaderHeight = mDayView.getMeasuredHeight();
		}
	}
	
	public void setReusableAppointemntCache(LinkedList<View> appointemntCache) {
		mReusableAppointments = appointemntCache;
	}
	
	public void setDay(Day day, Day nextDay, int position, boolean isActive) {
		// This only records the flag; rows that are already shown are discarded below, and each
		// new row receives the flag through setAppointmentRow.
		if (mIsActive != isActive) mIsActive = isActive;

		// The header shows nextDay when one is given, but the rows always come from day.
		Day displayDate = nextDay != null ? nextDay : day;

        mDateView.setText(displayDate.getDateDisplay(getContext()));
        // Tapping the date header starts a new appointment on the displayed date.
        mDateView.setOnClickListener(new CalendarListViewAgenda.DateHeaderListener(mActivity, displayDate.getDate()));

		mDayView.setText(displayDate.getDayDisplay().toUpperCase());
		
		// Rows are handed to the shared cache before removeAllViews so that this or another day
		// can reuse them. Placeholder views are not AppointmentRow instances, so they are dropped
		// instead of cached.
		if (mReusableAppointments != null) {
			for (int i=0; i<mAppts.getChildCount(); i++) {
				View child = mAppts.getChildAt(i);
				if (child instanceof AppointmentRow) {
					mReusableAppointments.add(child);
				}
			}
		}

		mAppts.removeAllViews();
				
		boolean dayIsPast  = day.isPast();
		boolean dayIsToday = day.isToday();
		Date now = new Date();

		List<CalendarItem> appts = day.getAppointments();
		// A null list means the day's items are not loaded yet. An empty list means the day has
		// none.
		if (appts == null) {
			mInflater.inflate(R.layout.loading_dots, mAppts);
		} else if (appts.isEmpty()) {
			mInflater.inflate(R.layout.no_appointments, mAppts);
			// On an empty day, tapping the appointment area also starts a new appointment for that
			// day.
			mAppts.setOnClickListener(new CalendarListViewAgenda.DateHeaderListener(mActivity, day.getDate()));
		} else {
			for (int i = 0; i<appts.size(); i++) {
				CalendarItem appt = appts.get(i);
				// A whole past day marks every item past. On today, only timed items whose end is
				// already before now are past, so all-day items stay current.
				boolean isPast = dayIsPast ||
				                 (dayIsToday && !appt.isAllDay() && now.after(appt.getEndDate()));
								
				View apptView;
				// Rows are taken from the cache tail, which other day views may also have filled.
				// Inflation happens only when the cache is empty.
				if (mReusableAppointments != null && !mReusableAppointments.isEmpty()) {
					apptView = mReusableAppointments.removeLast();
				} else {
					apptView = mInflater.inflate(R.layout.appointment_row, mAppts, false);
				}
				
				setAppointmentRow((AppointmentRow)apptView, appt, isPast, day.getDate());
								
				AppointmentClickListener clickListener = new AppointmentClickListener(appt, day);
				apptView.setOnClickListener(clickListener);
				apptView.setOnLongClickListener(clickListener);
				// The tag holds the day's position and the item's index within that day.
				apptView.setTag(new Integer[] { position, i });
				mAppts.addView(apptView);					
			}
		}
	}
	
	/**
	 * Location and notes are cleared first because a recycled row may still show another item's
	 * values. For a to-do with details, completion replaces isPast, so a completed future to-do
	 * shows in the past color and an open one on a past day does not. setIsPast runs before
	 * setAttendees so the attendee color matches.
	 */
	private View setAppointmentRow(AppointmentRow row, CalendarItem appt, boolean isPast, Date displayDate) {
		boolean isRoutine = appt.isRoutine();
		row.setSubject(appt.getDescription(), isRoutine);
		row.setLocation(null);
		row.setNotes(null);
		
		if ("appointment".equals(appt.getType())) {
			AppointmentDetails apptDetails = appt.getAppointmentDetails();
			if (apptDetails != null) {
				row.setLocation(apptDetails.getLocation());
				row.setNotes(apptDetails.getNotes());
			}
		} else if ("todo".equals(appt.getType())) {
			ToDoDetails todoDetails = appt.getTodoListItemDetails();
			if (todoDetails != null) {
				isPast = todoDetails.isCompleted();
			}
		}

		// The 24-hour setting is read again for every row, so a change in system settings applies
		// on the next bind.
		final boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
		String startTimeStr = appt.getStartTimeDisplay(getResources(), displayDate, is24HourFormat, false);
		String endTimeStr = appt.getEndTimeDisplay(displayDate, is24HourFormat, false);
		
		row.setStartTime(startTimeStr, isRoutine);
		row.setEndTime(endTimeStr);
		row.setIsPast(isPast);
		row.setActive(mIsActive);
		row.setAttendees(appt.getAttendeeSet(mActivity.getHousehold()));
		
		return row;
	}
	
	
	public void setActive(boolean active) {
		// Rows are updated only when the flag changes, and always before mIsActive is stored.
		if (mIsActive != active) {
			setAppointmentsActive(active);
			mIsActive = active;
		}
	}

    public boolean getIsActive() {
        return mIsActive;
    }
	
	private void setAppointmentsActive(boolean active) {
		for (int j = 0; j<mAppts.getChildCount(); j++) {
			View apptRow = mAppts.getChildAt(j);
			if (apptRow instanceof AppointmentRow) {
				((AppointmentRow)apptRow).setActive(active);					
			}
		}
	}
	
	public void setHeaderVisible(boolean visible) {
		// The top padding leaves room for the header height when the header is visible.
		int padding = visible ? mDayHeaderHeight : 0;
		mAppts.setPadding(0, padding, 0, 0);
	}	
	
    public void setShadowVisible(boolean visible) {
        if (visible != mShadowIsVisible) {
            mShadowIsVisible = visible;
            mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * A tap views the item. A long press opens a quick action window with a view action, plus edit
	 * and delete actions unless the item is read-only. Each action dismisses the window after a
	 * delay of 500 or 200 ms.
	 */
	public class AppointmentClickListener implements OnClickListener, OnLongClickListener {
		private CalendarItem mAppt;
		private Day mDay;

		public AppointmentClickListener(CalendarItem appt, Day day) {
			mAppt = appt;
			mDay = day;
		}
		
		@Override
		public boolean onLongClick(View v) {
			final QuickActionWindow qa = new QuickActionWindow(mActivity, v);
			qa.addViewItem(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.viewAppointment(mAppt, mDay);
					qa.delayedDismiss(500);					
				}				
			});
			if (!mAppt.isReadOnly()) {
				qa.addEditItem(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.editAppointment(mAppt, mDay);
						qa.delayedDismiss(500);					
					}				
				});
				qa.addDeleteItem(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.deleteAppointment(mAppt, mDay);
						qa.delayedDismiss(200);
					}				
				});
			}
			qa.show();
			// Returning true consumes the long press so no tap follows it.
			return true;
		}

		@Override
		public void onClick(View v) {
			mActivity.viewAppointment(mAppt, mDay);
		}		
	}
}
