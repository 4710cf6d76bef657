/*
 * Shows the agenda as a scrolling list backed by a CalendarAdapterAgenda, which is created and
 * attached in the constructor. setupHeaderView fills an external header group with the date header
 * layout and enables updateActiveElements. That method then shows the active day in the header and
 * marks only the first visible day row as active. Scrolling calls the same refresh.
 * DateHeaderListener starts a new appointment for its stored date when clicked.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewAppointmentList;
import com.cyrazo.androidfree.model.Day;

import java.util.Date;

public class CalendarListViewAgenda extends CalendarListView {
	private ViewGroup   mAgendaListHeader = null;
	private TextView    mDayOfMonthView = null;
	private TextView    mDayOfWeekView = null;
	private boolean     mInitialized = false;

	public CalendarListViewAgenda(Context activity, AttributeSet attrs) {
		super(activity, attrs);
		mAdapter = new CalendarAdapterAgenda(this);
		this.setAdapter(mAdapter);
		bindListViewListener();		
	}
	
	/**
	 * The header text views are looked up only here, and updateActiveElements does nothing until
	 * this has run. It ends by refreshing the header right away.
	 */
	public void setupHeaderView(ViewGroup header) {
		mAgendaListHeader = header; 
	    mActivity.getLayoutInflater().inflate(R.layout.calendar_date_header, header, true);
		mDayOfMonthView    = (TextView)header.findViewById(R.id.date);				
		mDayOfWeekView    = (TextView)header.findViewById(R.id.day);				
		mInitialized = true;
		updateActiveElements();
	}

	private void setHeaderDate() {
		Day activeDay = getActiveDay();
		// When no day is active, the header keeps its previous text and listener.
		if (activeDay != null) {
            mDayOfMonthView.setText(activeDay.getDateDisplay(this.getContext()));
            mAgendaListHeader.setOnClickListener(new DateHeaderListener(mActivity, activeDay.getDate()));
			mDayOfWeekView.setText(activeDay.getDayDisplay().toUpperCase());
		}
	}

    @Override
    public View getListItemView() {
        return mActivity.getLayoutInflater().inflate(R.layout.appointments_day, this, false);
    }

	@Override
	public void updateActiveElements() {
		if (mInitialized) {
			setHeaderDate();

			// When the list's first child is a header, the day rows start at child 1. Only the
			// child at that index becomes active, and every later day row becomes inactive.
			int fistVisibleDay = mFirstViewIsHeader ? 1 : 0;
			for (int i=fistVisibleDay; i<this.getChildCount(); i++) {
				View row = this.getChildAt(i);
				if (row instanceof CalendarAgendaDay) {
					((CalendarAgendaDay)row).setActive(i==fistVisibleDay);
				}
			}
		}
	}
	
	@Override
	public void activeDateUpdatedByScrolling(Date activeDate) {
		updateActiveElements();
	}

    /**
     * A static class, so CalendarAgendaDay can build one from only the activity and a date, with
     * no list instance.
     */
    public static class DateHeaderListener implements OnClickListener {
        private ViewAppointmentList mActivity;
        private Date mDate;

        public DateHeaderListener(ViewAppointmentList activity, Date date) {
            mActivity = activity;
            mDate = date;
        }

        @Override
        public void onClick(View v) {
            mActivity.createAppointment(mDate);
        }
    }
}
