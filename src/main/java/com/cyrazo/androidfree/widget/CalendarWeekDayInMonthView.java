/*
 * Renders one day cell of a month grid: a day number, month-boundary borders, an optional
 * month-name label and that day's calendar items, all styled from the hosting activity's settings.
 * setDay drives everything. It first hands the previous item views back to a
 * ReusableCalendarItemCache through recycleAppointments. It then draws borders from the day's
 * position in the displayed week and fills the list with compact lines (more than two days per
 * week) or detailed rows (two or fewer). The cache can be shared between cells, so views one day
 * gives back can be taken by another.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.AppointmentDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CalendarWeekDayInMonthView extends FrameLayout {
	/**
	 * Font sizes in dip, from fewest to most items; index 0 is also used for the month-name label.
	 */
	private static final float[] TEXT_SIZES_MOBILE = { 10.0f, 7.0f, 5.0f, 4.0f, 3.0f };
	private static final float[] TEXT_SIZES_TABLET = { 12.0f, 10.0f, 9.0f, 7.0f, 5.0f };
	/**
	 * Cap on detailed rows in the narrow (two-or-fewer-day) layout; any further items are folded
	 * into a single "more" row.
	 */
	private static int NUM_ITEMS_2X2_DAY = 7;

	private boolean mIsActive = false;

	private ReusableCalendarItemCache mItemCache;
	private Day mDay = null;
	private LinearLayout mItems = null;
	private TextView mDayOfMonthView = null;
	private View mTopBorder = null;
	private View mLeftBorder = null;
	private View mRightBorder = null;
	private View mBottomBorder = null;
	private View mLoadingDots = null;
	/**
	 * Set by setDay and reused by recycleAppointments and getTextView as the cache key, so it must
	 * still hold the size the current TextViews were styled with when they are recycled.
	 */
	float mTextSize = 12.0f;
	private int mPastItemColor;
	private int mDefaultColor;
	private int mMonthNameColor;
	private int mTodayColor;
	private int mDayOfMonthColor;
	private int mActiveDayOfMonthColor;

	private ViewCalendarItemList mActivity;

	public CalendarWeekDayInMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources r = getResources();
		mPastItemColor = r.getColor(R.color.cozi_gray_text_v2);
		mDefaultColor = r.getColor(R.color.cozi_dark_gray_text_v2);
		ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(context);
		mMonthNameColor = configurationProvider.getAccentColor();
		mTodayColor = configurationProvider.getAccentColor();
		mDayOfMonthColor = configurationProvider.getCalMonthViewDayNumColor();
		mActiveDayOfMonthColor = r.getColor(R.color.white);
		// The cast means this view can only be inflated with a ViewCalendarItemList context; any
		// other context throws ClassCastException.
		mActivity = (ViewCalendarItemList) context;
	}

	@Override
	protected void onFinishInflate() {
		mItems = (LinearLayout) findViewById(R.id.appointments);
		mDayOfMonthView = (TextView) findViewById(R.id.day_of_month);
		mLeftBorder = (View) findViewById(R.id.left_border);
		mTopBorder = (View) findViewById(R.id.top_border);
		mRightBorder = (View) findViewById(R.id.right_border);
		mBottomBorder = (View) findViewById(R.id.bottom_border);
	}

	public void setReusableAppointmentCache(ReusableCalendarItemCache appointmentCache) {
		mItemCache = appointmentCache;
	}

	public Date getDate() {
		return mDay == null ? null : mDay.getDate();
	}

	public Day getDay() {
		return mDay;
	}

	private void setBorder(View v, boolean isVisible) {
		v.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isActive() {
		return mIsActive;
	}

	/**
	 * Acts only on a change of state and reads mDay, so a day must already be set. Today's number
	 * is left alone because setDay colours it with mTodayColor whatever the active state.
	 */
	public void setActive(boolean isActive) {
		if (mIsActive != isActive) {
			mIsActive = isActive;
			setSelected(isActive);
			boolean dayIsToday = this.mDay.isToday();
			if (!dayIsToday) {
				mDayOfMonthView.setTextColor(isActive ? mActiveDayOfMonthColor : mDayOfMonthColor);
			}
		}
	}

	public void setDay(Day day, boolean isActive) {
		// Recycling must come first: it files the old views under the mTextSize they were styled
		// with, before this call changes it.
		recycleAppointments();
		mDay = day;

		Date date = day.getDate();

		// set the active and selected state.
		setActive(isActive);

		float[] textSizes = TEXT_SIZES_MOBILE;

		if (mActivity.isLargeScreenDevice())
			textSizes = TEXT_SIZES_TABLET;

		ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(getContext());

		// Date.getMonth is 0-based, so Feb, Apr, Jun, and so on take the configured background and
		// the other months white, which shades alternate months. The state-0 entry is added last
		// because StateListDrawable uses the first entry that matches, which makes it the fallback
		// after the selected and focused states.
		if (date.getMonth() % 2 == 1) {
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] {
				android.R.attr.state_selected
			}, new ColorDrawable(configurationProvider.getHeaderColor()));
			sld.addState(new int[] {
				android.R.attr.state_focused
			}, new ColorDrawable(configurationProvider.getHeaderColor()));
			sld.addState(new int[] {
				0
			}, new ColorDrawable(configurationProvider.getBackgroundColor()));
			setBackgroundDrawable(sld);
		} else {
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] {
				android.R.attr.state_selected
			}, new ColorDrawable(configurationProvider.getHeaderColor()));
			sld.addState(new int[] {
				android.R.attr.state_focused
			}, new ColorDrawable(configurationProvider.getHeaderColor()));
			sld.addState(new int[] {
				0
			}, new ColorDrawable(getContext().getResources().getColor(R.color.white)));
			setBackgroundDrawable(sld);
		}

		// A shift of -1 starts weeks on Saturday, 1 on Monday, and any other value on Sunday.
		int weekStartDay = Calendar.SUNDAY;
		int selectedShift = mActivity.getFirstDayShift();
		if (selectedShift == -1)
			weekStartDay = Calendar.SATURDAY;
		else if (selectedShift == 1)
			weekStartDay = Calendar.MONDAY;

		Calendar calendar = day.getCalendar(weekStartDay);

		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// Convert dayOfWeek into the day's position (1-based) within the displayed week,
		// so the border calculations below work for any configured first day.
		if (weekStartDay == Calendar.SATURDAY) {
			//Increment dayOfWeek, ex. Sunday =2 Saturday = 1
			if (dayOfWeek == Calendar.SATURDAY) {
				// Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so these constants stand for
				// positions 1 and 7 after the wrap.
				dayOfWeek = Calendar.SUNDAY;
			} else {
				dayOfWeek += 1;
			}
		} else if (weekStartDay == Calendar.MONDAY) {
			//Decrement dayOfWeek starting, ex. Monday =1 Sunday = 7
			if (dayOfWeek == Calendar.SUNDAY) {
				dayOfWeek = Calendar.SATURDAY;
			} else {
				dayOfWeek -= 1;
			}
		}

		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
		int lastWeekOfMonth = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

		// if this was the last day of last month, don't show a left border...
		if (weekOfMonth == 1 && dayOfWeek != dayOfMonth) {
			setBorder(mLeftBorder, dayOfMonth == 1 && dayOfWeek > 1);
			setBorder(mTopBorder, true);
			setBorder(mRightBorder, false);
			setBorder(mBottomBorder, false);
		} else if (lastWeekOfMonth == weekOfMonth) {
			// Only the month's last day draws a right border, and only when it is not in the last
			// column. Example: with seven columns, a 30th at position 3 gets one.
			setBorder(mRightBorder, lastDay == dayOfMonth && dayOfWeek < mActivity.getDaysInWeek());
			setBorder(mBottomBorder, true);
			setBorder(mLeftBorder, false);
			setBorder(mTopBorder, false);
		} else {
			setBorder(mLeftBorder, false);
			setBorder(mTopBorder, false);
			setBorder(mRightBorder, false);
			setBorder(mBottomBorder, false);
		}

		// is this the first day in the month?
		if (dayOfMonth == 1) {
			// this is the month name...

			TextView month = new TextView(mActivity);
			month.setSingleLine();
			month.setHorizontalFadingEdgeEnabled(true);
			month.setTextColor(mMonthNameColor);
			month.setTypeface(Typeface.DEFAULT_BOLD);
			month.setText(day.getMonthDisplay(false, false));
			month.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0]);

			// Added before any item views, so the month name is always the first line in the cell.
			mItems.addView(month, mItems.getChildCount());
		}

		boolean dayIsPast = day.isPast();
		boolean dayIsToday = day.isToday();
		Date now = new Date();

		mDayOfMonthView.setText("" + dayOfMonth);
		int dayNumberColor = isActive ? mActiveDayOfMonthColor : mDayOfMonthColor;
		mDayOfMonthView.setTextColor(dayIsToday ? mTodayColor : dayNumberColor);

		// Wide weeks get a small day number; two-or-fewer-day layouts enlarge it, more so on large
		// screens.
		if (mActivity.getDaysInWeek() > 2) {
			mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

		} else {
			if (mActivity.isLargeScreenDevice()) {

				mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
			} else
				mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
		}

		List<CalendarItem> items = day.getCalendarItems();
		// A null list means the items are not loaded yet, so loading dots are shown. The dots view
		// is looked up lazily and cached in mLoadingDots.
		if (items == null) {
			if (mLoadingDots == null) {
				mLoadingDots = findViewById(R.id.loading_dots);
			}
			mLoadingDots.setVisibility(View.VISIBLE);
		} else if (items.size() > 0) {
			if (mLoadingDots != null) {
				mLoadingDots.setVisibility(View.GONE);
			}

			// Reset to 12 on each call; the narrow layout never changes it.
			mTextSize = 12;
			if (mActivity.getDaysInWeek() > 2) {
				mTextSize = textSizes[0];

				int numAppts = items.size();

				// The thresholds are cumulative. Example: 6 items pass >3 and >5, giving
				// textSizes[2], which is 5 on mobile and 9 on tablet.
				if (numAppts > 3)
					mTextSize = textSizes[1];
				if (numAppts > 5)
					mTextSize = textSizes[2];
				if (numAppts > 7)
					mTextSize = textSizes[3];
				if (numAppts > 9)
					mTextSize = textSizes[4];

				for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
					CalendarItem item = items.get(itemIndex);

					boolean apptIsPast = false;

					// An item counts as past if its whole day is past, or if it is a timed item
					// today whose end time has already gone. All-day items today are never greyed.
					if (!dayIsPast && !(dayIsToday && !item.isAllDay() && now.after(item.getEndDate()))) {

						apptIsPast = false;
					}

					else {
						apptIsPast = true;
					}

					TextView dayItem = getTextView();

					// Every attribute is set again because the view may come from the cache with
					// another item's styling.
					dayItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
					dayItem.setTextColor(apptIsPast ? mPastItemColor : mDefaultColor);
					dayItem.setTypeface(Typeface.DEFAULT);
					dayItem.setText(item.description);
					mItems.addView(dayItem, mItems.getChildCount());

				}
			} else {

				// Example: 10 items draw rows for items 0 to 6, then a "more" row for the
				// remaining 3.
				for (int itemIndex = 0; itemIndex < items.size() && itemIndex < NUM_ITEMS_2X2_DAY; itemIndex++) {
					CalendarItem item = items.get(itemIndex);

					boolean apptIsPast = false;

					if (!dayIsPast && !(dayIsToday && !item.isAllDay() && now.after(item.getEndDate()))) {

						apptIsPast = false;
					} else {
						apptIsPast = true;
					}

					ViewGroup dayItem = getViewGroup();

					TextView subject = (TextView) dayItem.findViewById(R.id.subject);

					subject.setTextColor(apptIsPast ? mPastItemColor : mDefaultColor);
					// Routine items use the regular typeface and all others bold.
					subject.setTypeface(item.isRoutine() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
					subject.setText(item.description);
					boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
					String time = item.getStartTimeDisplay(this.getResources(), getDate(), is24HourFormat, false);

					TextView startTime = (TextView) dayItem.findViewById(R.id.start_time);
					startTime.setTextColor(apptIsPast ? mPastItemColor : mDefaultColor);
					startTime.setTypeface(Typeface.DEFAULT);
					startTime.setText(time);
					// Forced visible because a reused row may be a former "more" row with its time
					// hidden.
					startTime.setVisibility(View.VISIBLE);

					TextView location = (TextView) dayItem.findViewById(R.id.location);
					// Hidden first so that a reused row does not keep an earlier item's location.
					// It is shown again only for an appointment with a non-blank location.
					location.setVisibility(View.GONE);
					if (item.isAppointment()) {
						AppointmentDetails details = item.getAppointmentDetails();
						if (details != null) {
							String locationString = details.mDetails.location;
							if (locationString != null && locationString.trim().length() > 0) {
								location.setTextColor(apptIsPast ? mPastItemColor : mDefaultColor);
								location.setTypeface(Typeface.DEFAULT);
								location.setText("(" + locationString + ")");
								location.setVisibility(View.VISIBLE);
							}
						}
					}

					mItems.addView(dayItem, mItems.getChildCount());
				}
				if (items.size() > NUM_ITEMS_2X2_DAY) {

					ViewGroup dayItem = getViewGroup();

					TextView subject = (TextView) dayItem.findViewById(R.id.subject);

					// The "more" row is greyed only when the whole day is past, not per item.
					subject.setTextColor(dayIsPast ? mPastItemColor : mDefaultColor);
					subject.setTypeface(Typeface.DEFAULT_BOLD);
					int numberMore = items.size() - NUM_ITEMS_2X2_DAY;
					subject.setText(mActivity.getString(R.string.label_more, numberMore));

					TextView startTime = (TextView) dayItem.findViewById(R.id.start_time);
					startTime.setVisibility(View.GONE);

					TextView location = (TextView) dayItem.findViewById(R.id.location);
					location.setVisibility(View.GONE);

					mItems.addView(dayItem, mItems.getChildCount());
				}
			}
		} else {
			if (mLoadingDots == null) {
				mLoadingDots = findViewById(R.id.loading_dots);
			}
			mLoadingDots.setVisibility(View.GONE);
		}
	}

	/**
	 * With no cache set, the children are simply discarded. Otherwise plain TextViews, including
	 * any month label, are filed by the current mTextSize and detailed rows go to the ViewGroup
	 * pool. The list is always emptied afterwards.
	 */
	public void recycleAppointments() {
		int apptViewsCount = mItems.getChildCount();

		if (mItemCache != null) {
			for (int childIndex = 0; childIndex < apptViewsCount; childIndex++) {
				View child = mItems.getChildAt(childIndex);
				if (child instanceof TextView) {

					mItemCache.add((TextView) child, mTextSize);
				} else if (child instanceof ViewGroup)
					mItemCache.add((ViewGroup) child);

			}
		}

		mItems.removeAllViews();
	}

	/**
	 * Takes the most recently pooled row if there is one; otherwise inflates a new
	 * appointment_row_monthview.
	 */
	private ViewGroup getViewGroup() {
		ViewGroup ret = null;

		if (mItemCache != null)
			ret = mItemCache.removeLastViewGroup();

		if (ret == null) {
			ret = (ViewGroup) inflate(mActivity, R.layout.appointment_row_monthview, null);
		}
		return ret;
	}

	/**
	 * Lookup is by exact float size, so a view recycled at another size is not reused here. New
	 * views get the same single-line fading style as the month label.
	 */
	private TextView getTextView() {
		TextView ret = null;

		if (mItemCache != null)
			ret = mItemCache.removeLastTextView(mTextSize);

		if (ret == null) {
			ret = new TextView(mActivity);
			ret.setSingleLine();
			ret.setHorizontalFadingEdgeEnabled(true);
		}

		return ret;
	}

	/**
	 * Last-in-first-out pools of item views. TextViews are grouped per text size in a HashMap
	 * keyed by the boxed float; detailed rows share one list. It is not synchronized, so it should
	 * be used only from the UI thread that owns these views.
	 */
	public static class ReusableCalendarItemCache {
		private HashMap<Float, LinkedList<TextView>> mTextViewCache = new HashMap<Float, LinkedList<TextView>>();

		private LinkedList<ViewGroup> mReusableDetailedCalendarItems = new LinkedList<ViewGroup>();

		void add(TextView v, float textSize) {
			LinkedList<TextView> list = mTextViewCache.get(textSize);
			if (list == null) {
				list = new LinkedList<TextView>();
				mTextViewCache.put(textSize, list);
			}

			list.add(v);
		}

		TextView removeLastTextView(float textSize) {
			LinkedList<TextView> list = mTextViewCache.get(textSize);
			TextView ret = null;
			if (list != null && !list.isEmpty())
				ret = list.removeLast();

			return ret;
		}

		void add(ViewGroup v) {
			mReusableDetailedCalendarItems.add(v);
		}

		ViewGroup removeLastViewGroup() {
			return mReusableDetailedCalendarItems.isEmpty() ? null : mReusableDetailedCalendarItems.removeLast();
		}
	}
}
