/*
 * A LinearLayout row of day cells for one week of the month view. The context must be a
 * CalendarActivity, which supplies the number of days shown and the two-day offset.
 * setDaysAndAppointmentCache must run first: it inflates one cell per displayed day, gives each
 * the shared item cache and one shared click listener, and applies the row height if one is set.
 * setDays then binds Day objects to those cells by index and marks the one matching the active
 * date.
 */
package com.cyrazo.android.home.calendar.month.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.widget.CalendarWeekDayInMonthView;
import com.cyrazo.data.model.Day;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarWeekInMonthView extends LinearLayout {

	private final List<CalendarWeekDayInMonthView> mDayViews;
	private final LayoutInflater mInflater;
	private CalendarWeekDayClickListener mDayClickListener = null;
	private View mShadow;
	private boolean mShadowIsVisible = true;
	private final CalendarActivity mActivity;
	/**
	 * A value of -1 means no fixed height. setRowHeight accepts only positive values, and the
	 * height affects only cells created after it is set.
	 */
	private int mRowHeight = -1;

	public CalendarWeekInMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mActivity = (CalendarActivity) context;
		mInflater = mActivity.getLayoutInflater();
		mDayViews = new ArrayList<CalendarWeekDayInMonthView>();
	}
	
	public void setDaysAndAppointmentCache(CalendarWeekDayInMonthView.ReusableCalendarItemCache cache) {
		CalendarWeekDayClickListener clickListener = getDayClickListener();
		// Each call appends new cells to both the layout and mDayViews, so calling it twice
		// doubles the row.
		for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
			CalendarWeekDayInMonthView wday = (CalendarWeekDayInMonthView) mInflater
					.inflate(R.layout.calendar_week_day, this, false);
			wday.setReusableAppointmentCache(cache);
			wday.setOnClickListener(clickListener);
			wday.setOnLongClickListener(clickListener);
			if (mRowHeight > 0) {
				ViewGroup.LayoutParams params = wday.getLayoutParams();
				params.height = mRowHeight;
				wday.setLayoutParams(params);
			}
			addView(wday);
			mDayViews.add(wday);
		}
	}

	protected void setRowHeight(int height) {
		if (height > 0) {
			mRowHeight = height;
		}
	}
	
	protected int getRowHeight() {
		return mRowHeight;
	}

	public int getDayViewsCount() {
		return mDayViews.size();
	}

	public void setDays(List<Day> days, Date activeDate) {
		for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
			// The two-day offset only applies when not showing a full week
			int offset = mActivity.getTwoDayOffset();
			// With 7 days, cells map to days 0 to 6. With fewer days, for example 2 days and an
			// offset of 3, cells map to days 3 and 4. The list must hold at least offset plus
			// days-in-week entries.
			if (mActivity.getDaysInWeek() == 7) {
				offset = 0;
			}
			Day day = days.get(offset + i);
			CalendarWeekDayInMonthView wday = mDayViews.get(i);
			// Date.equals compares exact milliseconds, so activeDate must match the day's date
			// including its time part.
			wday.setDay(day, day.getDate().equals(activeDate));
		}
	}

	public CalendarWeekDayInMonthView getDay(int position) {
		// Only positions past the end return null; a negative position throws.
		if (position < mDayViews.size()) {
			return mDayViews.get(position);
		}
		return null;
	}

	public void setShadowVisible(boolean visible) {
		if (visible != mShadowIsVisible) {
			mShadowIsVisible = visible;
			// mShadow is assigned nowhere here, so the visibility is only applied when it is set.
			if (mShadow != null) {
				mShadow.setVisibility(visible ? VISIBLE : GONE);
			}
		}
	}

	public void setInactive() {
		for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
			CalendarWeekDayInMonthView day = getDay(i);
			// The null check covers calls made before the cells are created, when getDay returns
			// null.
			if (day != null) {
				day.setActive(false);
			}
		}
	}

	public CalendarWeekDayClickListener getDayClickListener() {
		// The listener is created once and shared by every cell, so all cells share one long-press
		// cancel flag.
		if (mDayClickListener == null) {
			mDayClickListener = new CalendarWeekDayClickListener(mActivity);
		}
		return mDayClickListener;
	}

}
