package com.cyrazo.android.calendarviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrazo.android.R;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.widget.CalendarWeekDayClickListener;
import com.cyrazo.android.widget.CalendarWeekDayInMonthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarWeekInMonthView extends LinearLayout {
	private View mShadow;
	private boolean mShadowIsVisible = true;
	private final CalendarActivity mActivity;
	private final LayoutInflater mInflater;
	private int mRowHeight = -1;
	private final List<CalendarWeekDayInMonthView> mDayViews;
	
	public CalendarWeekInMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mActivity = (CalendarActivity) context;
		mInflater = mActivity.getLayoutInflater();
		mDayViews = new ArrayList<CalendarWeekDayInMonthView>();
	}
	
	public void setDaysAndAppointmentCache(CalendarWeekDayInMonthView.ReusableCalendarItemCache cache) {
		CalendarWeekDayClickListener clickListener = mActivity.getDayClickListener();
		// Each call inflates and appends another set of day views, so calling it twice doubles the
		// children and mDayViews.
		for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
			CalendarWeekDayInMonthView dayView = (CalendarWeekDayInMonthView) mInflater.inflate(R.layout.calendar_week_day, this, false);
			dayView.setReusableAppointmentCache(cache);
			dayView.setOnClickListener(clickListener);
			dayView.setOnLongClickListener(clickListener);
			// A row height of -1 means none was set; the inflated layout height is kept in that
			// case.
			if(mRowHeight>0){
			ViewGroup.LayoutParams lp=dayView.getLayoutParams();
			lp.height=mRowHeight;
			dayView.setLayoutParams(lp);
			}
			addView(dayView);
			mDayViews.add(dayView);
		}
	}
	
	protected void setRowHeight(int height){
		// Zero or negative heights are ignored, so the previous height stays.
		if(height>0){
			mRowHeight=height;
		}
	}
	
	protected int getRowHeight(){
		return mRowHeight;
	}

	public int getDayViewsCount() {
		return mDayViews.size();
	}

	public void setDays(List<Day> items, Date selectedDate) {		
		// a full week starts at the first day; shorter views start at the activity's offset
		for (int j = 0; j < mActivity.getDaysInWeek(); j++) {
			// For a full week the offset is ignored and the row starts at index 0; items must hold
			// at least offset plus days-in-week entries.
			int i=	mActivity.getTwoDayOffset();
			if (mActivity.getDaysInWeek() == 7) {
				i = 0;
			}
			Day day = items.get(i + j);
			// Exact Date equality, so the selected date must match the day's date down to the
			// millisecond.
			mDayViews.get(j).setDay(day, ((day.getDate().equals(selectedDate))));
		}
	}
	
	public CalendarWeekDayInMonthView getDay(int i) {
		// Returns null for an index past the views created so far, which is why setInactive checks
		// before use.
		if (i < mDayViews.size()) {
			return mDayViews.get(i);
		} 
		
		return null;
	}


	public void setShadowVisible(boolean visible) {
		// Visibility only changes on a real state change; if mShadow is null, only the flag is
		// stored.
		if (visible != mShadowIsVisible) {
			mShadowIsVisible = visible;
			if (mShadow != null) {
				mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	public void setInactive() {
		for(int i = 0; i < mActivity.getDaysInWeek(); i++) {
			CalendarWeekDayInMonthView v = getDay(i);
			if(v != null) {
				v.setActive(false);
			}
		}		
	}
}
