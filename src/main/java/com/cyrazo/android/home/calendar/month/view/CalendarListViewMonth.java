/*
 * Month form of the calendar list: one row per week from CalendarAdapterMonth, with the load-past
 * header always present and rows sized to the list height divided by the activity's row count.
 * zoomIn maps a tap point to a day cell and switches the activity to the two-day layout at that
 * cell's column, while zoomOut returns to seven days. Active-day highlighting clears every visible
 * week row, then marks the cell of the active date by counting days from the first visible week.
 */
package com.cyrazo.android.home.calendar.month.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cyrazo.android.R;
import com.cyrazo.android.home.calendar.view.CalendarListView;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.android.home.calendar.view.CalendarAdapter;
import com.cyrazo.android.widget.CalendarWeekDayInMonthView;

import java.util.Date;

/*
 *
 * ListView based calendar view for "Month" view
 *
 */

public class CalendarListViewMonth extends CalendarListView {

	/**
	 * Has no field initializer, so the adapter created when the base constructor calls
	 * getCalendarAdapter is not overwritten once this class's own initialization runs.
	 */
	private CalendarAdapterMonth mMonthAdapter;

	public CalendarListViewMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindListViewListener();
	}
	
	
	@Override
	public boolean hasLoadPastRow() {
		return true;
	}


	@Override
	public CalendarAdapter getCalendarAdapter() {
		if (mMonthAdapter == null) {
			mMonthAdapter = new CalendarAdapterMonth(this);
			setCalendarAdapter(mMonthAdapter);
		}
		return mMonthAdapter;
	}

	public void zoomIn(float xLoc, float yLoc) {

		for (int i = 0; i < this.getChildCount(); i++) {
			View weekViewGroup = this.getChildAt(i);
			Rect bounds = new Rect();
			weekViewGroup.getHitRect(bounds);
			if (bounds.contains((int) xLoc, (int) yLoc)) {
				if (weekViewGroup instanceof CalendarWeekInMonthView) {
					CalendarWeekInMonthView flwv = (CalendarWeekInMonthView) weekViewGroup;
					for (int j = 0; j < flwv.getChildCount(); j++) {
						View dayView = flwv.getChildAt(j);
						if (dayView instanceof CalendarWeekDayInMonthView) {
							CalendarWeekDayInMonthView fldv = (CalendarWeekDayInMonthView) dayView;
							// This is the cell's left edge in list coordinates. The tap must fall
							// strictly inside the cell's width.
							int leftX = weekViewGroup.getLeft() + dayView.getLeft();
							if (leftX < xLoc
									&& xLoc < (leftX + fldv.getWidth())) {
								int shift = 0;
								// A tap on the left half of a day cell moves the two-day view back
								// one day, so the day that was tapped sits in the second slot; in
								// column 0 it stays in the first.
								if (xLoc - leftX < fldv.getWidth() / 2) {
									if (j > 0) {
										shift = -1;
										j--;
									}
								}
								// A tap in the upper half of the row moves one more week back. For
								// example, a tap on the left half of column 3 in the upper half
								// gives column 2 and a date eight days before the tapped one.
								if (yLoc < bounds.centerY()) {
									shift -= 7;
								}
								Date date = fldv.getDate();
								date = DateUtils.getDatePlusDays(date, shift);
								mActivity.switchToTwoDayWeek(j);
								mActivity.dataUpdatedInternal();
								try {
									// On platform versions without View.setScaleX, the
									// NoSuchMethodError is ignored and the scale is left
									// unchanged.
									this.setScaleX((float) 1.0);
									this.setScaleY((float) 1.0);
								} catch (NoSuchMethodError err) {
								}
								setActiveDate(date, true);
								mActivity.setWindowShade(false);
								return;
							}
						}
					} // end for each day
				} // end if/else of weekview group
			} // end if within bounds
		} // end for each week
		// Reached when no day cell contains the point, in which case only the window shade is
		// closed.
		mActivity.setWindowShade(false);
	}

	@Override
	public CalendarProvider.SelectedCalendarAPI getAPI() {
		return CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
	}

	public void zoomOut() {
		mActivity.switchToSevenDayWeek();
		mActivity.dataUpdatedInternal();
		try {
			this.setScaleX((float) 1.0);
			this.setScaleY((float) 1.0);
		} catch (NoSuchMethodError err) {
		}
		mActivity.setWindowShade(false);
	}
	
	public CalendarAdapterMonth getMonthAdapter() {
		return mMonthAdapter;
	}

	public View getListItemView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		CalendarWeekInMonthView calendarRow = (CalendarWeekInMonthView)inflater.
			inflate(R.layout.calendar_week, this, false);
		calendarRow.setRowHeight(getRowHeight());
		return calendarRow;
	}

	private int getRowHeight() {
		// For example, a 600-pixel list with 6 month rows gives 100-pixel rows. Before layout,
		// getHeight is 0.
		return getHeight()/mActivity.getMonthViewRows();
	}


	private void setActiveDate(Date activeDate, boolean scrollToView, boolean updateElements) {
		// in two-day mode, switch the visible pair of days if the date falls outside it
		if (scrollToView && mActivity.getDaysInWeek() == 2) {
			// Finds the date's column within its week. A delta outside 0..1 means the date lies
			// outside the shown pair, and column 6 maps to 5 so the pair stays inside the week.
			// For example, offset 2 with column 5 switches to offset 5.
			int weekday = DateUtils.subtractDays(activeDate, getMonthAdapter().getFirstDate()) % 7;
			int delta = weekday - mActivity.getTwoDayOffset();
			if ((delta < 0) || (delta > 1)) {
				weekday = weekday == 6 ? 5 : weekday;
				mActivity.switchToTwoDayWeek(weekday);
				mActivity.dataUpdatedInternal();
			}
		}
		super.setActiveDate(activeDate, scrollToView);
		if (updateElements) {
			updateActiveElements();
		}
	}

	@Override
	public void activeDateUpdatedByScrolling(Date activeDate, boolean updateFromFirstVisible) {
		// The activeDate argument is not used. The first day of the first visible row becomes
		// active without scrolling or redrawing highlights.
		if (updateFromFirstVisible) {
			setActiveDate(mMonthAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(),
								false, false);
		}
	}

	@Override
	public void setActiveDate(Date activeDate, boolean scrollToView) {
		setActiveDate(activeDate, scrollToView, true);
	}

	@Override
	public void updateActiveElements() {
		clearActiveDay();
		CalendarWeekDayInMonthView activeDay = getViewForDate(getActiveDate());
			if (activeDay != null) {
				activeDay.setActive(true);
			}
			saveAdvertisingInformation();
	}

	private CalendarWeekDayInMonthView getViewForDate(Date date) {
		CalendarWeekDayInMonthView result = null;
		// Skips the header child when it is on screen. For example, a date 10 days after the first
		// visible week's first day lands in row 1, column 3.
		int headerOffset = mFirstViewIsHeader ? 1 : 0;
		View weekViewGroup = this.getChildAt(headerOffset);
		if (weekViewGroup instanceof CalendarWeekInMonthView) {
			Date firstDay = ((CalendarWeekInMonthView) weekViewGroup).getDay(0).getDate();
			if (date.before(firstDay)) {
				// date not visible
				return result;
			}
			int dayDelta = DateUtils.subtractDays(date, firstDay);
			int weekIndex = dayDelta / 7;
			int dayInWeek = dayDelta % 7;
			weekViewGroup = this.getChildAt(weekIndex + headerOffset);
			if (weekViewGroup != null && weekViewGroup instanceof CalendarWeekInMonthView) {
				CalendarWeekInMonthView weekInMonthView = (CalendarWeekInMonthView)weekViewGroup;
				result = weekInMonthView.getDay(dayInWeek);
			}
		}
		return result;
	}

	private void clearActiveDay() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View candidateView = this.getChildAt(i);
			if (candidateView instanceof CalendarWeekInMonthView) {
				CalendarWeekInMonthView flwv = (CalendarWeekInMonthView) candidateView;
				flwv.setInactive();
			}
		}
	}
	
	public void setTwoDayOffset(int offset) {
		mActivity.setTwoDayOffset(offset);
	}

	@Override
	public void updateOnScroll(Boolean isFlinging) {
		mActivity.updateActiveRange(isFlinging);
	}
}
