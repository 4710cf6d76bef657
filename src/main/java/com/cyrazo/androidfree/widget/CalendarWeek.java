/*
 * Lays out one week as a row of CalendarWeekDay views. setDaysAndAppointmentCache has to run
 * before setDays, getDay or setInactive, because it creates the seven day views and gives each one
 * the shared appointment text cache. setDays then binds seven Day models in order and marks the
 * day whose date equals activeDate. A tap or a long press on any day asks the activity to switch
 * with setMonthView(false, date).
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewAppointmentList;
import com.cyrazo.androidfree.model.Day;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarWeek  extends LinearLayout {
	private ViewAppointmentList mActivity;
	private LayoutInflater mInflater;
	private View mShadow;
	private List<CalendarWeekDay> mDayViews;
    private boolean mShadowIsVisible = true;

	public CalendarWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (ViewAppointmentList)context;
		mInflater = mActivity.getLayoutInflater();
		mDayViews = new ArrayList<CalendarWeekDay>();
	} 

    /**
     * Each call inflates and appends seven new day views, in the same order as the days later
     * passed to setDays, and all of them share one cache list.
     */
    public void setDaysAndAppointmentCache(LinkedList<TextView> appointemntCache) {
        for(int i=0; i<7; i++) {
            CalendarWeekDay c = (CalendarWeekDay)mInflater.inflate(R.layout.calendar_week_day, this, false);
            c.setReusableAppointemntCache(appointemntCache);
            DayClickListener dc = new DayClickListener();
            c.setOnClickListener(dc);
            c.setOnLongClickListener(dc);
            addView(c);
            mDayViews.add(c);
        }
    }

	@Override
	protected void onFinishInflate () {}
	
	public void setDays(List<Day> days, Date activeDate) {
		// Exactly seven days are required; a list of six or eight throws IllegalArgumentException.
		if (days.size() != 7) {
			throw new IllegalArgumentException();
		}
		for (int i=0; i<7; i++) {
			Day day = days.get(i);
			CalendarWeekDay dayView = mDayViews.get(i);			
			// Date.equals needs an exact millisecond match, so the active date must carry the same
			// time as the day's date. A null activeDate leaves every day inactive.
			dayView.setDay(day, activeDate != null && day.getDate().equals(activeDate));
		}
	}

	public CalendarWeekDay getDay(int idx) {
        return mDayViews.get(idx);
    }

    public void setShadowVisible(boolean visible) {
        if (visible != mShadowIsVisible) {
            mShadowIsVisible = visible;
            // mShadow is never assigned in this class, so it may be null.
            if (mShadow != null) {
                mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

	public void setInactive() {
		// Clears the active state on all seven day views.
		for (int i = 0; i<7; i++) {
			mDayViews.get(i).setActive(false);
		}
	}
	
	/**
	 * A tap and a long press do the same thing. The long press returns true so it is consumed and
	 * no tap follows it.
	 */
	public class DayClickListener implements OnClickListener, OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Views that are not CalendarWeekDay are ignored.
			if (v instanceof CalendarWeekDay) {
				CalendarWeekDay d = (CalendarWeekDay)v;
				mActivity.setMonthView(false, d.getDate());
			}			
			return true;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof CalendarWeekDay) {
				CalendarWeekDay d = (CalendarWeekDay)v;
				mActivity.setMonthView(false, d.getDate());
			}			
		}		
	}
}
