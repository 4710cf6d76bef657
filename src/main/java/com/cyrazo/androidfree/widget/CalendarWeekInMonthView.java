/*
 * Lays out one week row of the month grid as a horizontal strip of day cells, one per
 * activity-reported day count. setDaysAndAppointmentCache must run first: it inflates the cells,
 * gives them a shared item-view cache and the activity's click listener, and fills mDayViews,
 * which setDays, getDay and setInactive index. setDays then maps a list of Day objects onto the
 * cells, shifted by the two-day offset when fewer than seven days are shown.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.newmodel.Day;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarWeekInMonthView extends LinearLayout {

	private View mShadow;

	private boolean mShadowIsVisible = true;
	private int mRowHeight = -1;
	private ViewCalendarItemList mActivity;

	private LayoutInflater mInflater;
	private List<CalendarWeekDayInMonthView> mDayViews;

	public CalendarWeekInMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (ViewCalendarItemList) context;
		mInflater = mActivity.getLayoutInflater();
		mDayViews = new ArrayList<CalendarWeekDayInMonthView>();
	}

	public void setDaysAndAppointmentCache(CalendarWeekDayInMonthView.ReusableCalendarItemCache appointmentCache) {

		CalendarWeekDayClickListener clickListener = mActivity.getDayClickListener();

		// The loop bound is read from the activity each pass, so the number of cells follows its
		// current setting.
		for (int dayIndex = 0; dayIndex < mActivity.getDaysInWeek(); dayIndex++) {
			CalendarWeekDayInMonthView dayView = (CalendarWeekDayInMonthView) mInflater.inflate(
					R.layout.calendar_week_day, this, false);
			dayView.setReusableAppointmentCache(appointmentCache);
			dayView.setOnClickListener(clickListener);
			dayView.setOnLongClickListener(clickListener);

			// if a row height has been established and stored, apply it to the child
			// views as we add them in.
			if (mRowHeight > 0) {
				ViewGroup.LayoutParams params = dayView.getLayoutParams();
				params.height = mRowHeight;
				dayView.setLayoutParams(params);
			}

			addView(dayView);
			mDayViews.add(dayView);
		}
	}

	@Override
	protected void onFinishInflate() {
	}

	protected void setRowHeight(int rowHeight) {
		// Non-positive heights are ignored, so -1 stays the "not established" marker.
		if (rowHeight > 0) {
			mRowHeight = rowHeight;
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
			// The offset applies only to non-seven-day layouts. Example: two days with offset 3
			// show days[3] and days[4], so the list needs at least offset plus day count entries.
			int twoDayOffset = mActivity.getTwoDayOffset();
			if (mActivity.getDaysInWeek() == 7)
				twoDayOffset = 0;

			Day day = days.get(i + twoDayOffset);

			CalendarWeekDayInMonthView dayView = mDayViews.get(i);
			// The cell is active only when its date equals activeDate; a null activeDate leaves
			// every cell inactive.
			dayView.setDay(day, activeDate != null && day.getDate().equals(activeDate));
		}
	}

	/**
	 * Returns null for an index at or beyond the number of built cells.
	 */
	public CalendarWeekDayInMonthView getDay(int id) {
		CalendarWeekDayInMonthView ret = null;
		if (id < mDayViews.size()) {
			ret = mDayViews.get(id);
		}

		return ret;
	}

	public void setShadowVisible(boolean isVisible) {
		if (isVisible != mShadowIsVisible) {
			mShadowIsVisible = isVisible;
			// mShadow is never assigned by this class, so it may be null.
			if (mShadow != null) {
				mShadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * Clears the active state of each built cell. setActive changes nothing for a cell that is
	 * already inactive.
	 */
	public void setInactive() {
		for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
			CalendarWeekDayInMonthView day = getDay(i);
			if (day != null) {
				day.setActive(false);
			}
		}
	}
}
