/*
 * Pages a weekday header across a fixed set of positions: 3 pages when the week has 7 days,
 * otherwise 8. A single shared CalendarListViewMonth is moved into whichever page is current. Each
 * page holder is inflated once, cached in mViews and reused after destroyItem. Its header shows
 * mDaysInWeek of nine day columns, starting at the page index, with the first or last two columns
 * emphasised on the edge pages. finishUpdate reparents the list and passes it the matching shift
 * and offset. ignoreNextUpdate skips one such pass, and clearViews detaches the list from every
 * holder.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrazo.android.R;
import com.cyrazo.android.calendarviews.CalendarListViewMonth;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.LogUtils;

public class MonthViewPagerAdapter extends PagerAdapter {
	private static final String LOG_TAG = "MonthViewPagerAdapter";
	/**
	 * Page holders indexed by position. They are kept after destroyItem so instantiateItem can
	 * re-add the same view.
	 */
	ViewGroup[] mViews = null;
	ViewGroup mCurrentHolder = null;
	CalendarListViewMonth mMonthList = null;
	int mCurrentItem = -1;
	int mDaysInWeek;
	private boolean mIgnoreNextUpdate = false;
	
	public MonthViewPagerAdapter(int daysInWeek, CalendarListViewMonth monthList) {
		mDaysInWeek = daysInWeek;
		// getCount reads mDaysInWeek, so that field must be assigned before this array is sized.
		mViews = new ViewGroup[getCount()];
		mMonthList = monthList;
	}
	
	public void ignoreNextUpdate() {
		mIgnoreNextUpdate = true;
	}
	
	/**
	 * Empties the wrapper inside every cached holder, which detaches the shared month list
	 * wherever it sits. The holders themselves stay cached.
	 */
	public void clearViews() {
		for (int i=0; i<mViews.length; i++) {
			if (mViews[i] != null) {
				ViewGroup root = mViews[i];
				ViewGroup wrapperHolder = (ViewGroup) root.findViewById(R.id.month_view_wrapper_holder);
				wrapperHolder.removeAllViews();
			}
		}
		if (mCurrentHolder != null) {
			mCurrentHolder.removeAllViews();
		}
	}
	
	@Override
	public int getCount() {
		if (mDaysInWeek == 7)
			return 3;
		return 8;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Find or construct a view for the position, store it, and add it to the container
		ViewGroup monthHolder = mViews[position];
		if (monthHolder == null) {
			LayoutInflater li = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			monthHolder = (ViewGroup) li.inflate(R.layout.calendar_monthview_holder, null, false);
			monthHolder.setTag(Integer.valueOf(position));
			
			LinearLayout header = (LinearLayout) monthHolder.findViewById(R.id.monthview_date_header);
			int dayHighlight = 0;
			// The first page emphasises the first two columns. The last page (position 2 for a
			// 7-day week, position 7 otherwise) emphasises columns 7 and 8.
			if (position == 0) {
				dayHighlight = -1;
			}
			else if ( (position == 2 && mDaysInWeek == 7) || (position == 7) )
				dayHighlight = 1;
			updateMonthListHeader(header, mDaysInWeek, position, dayHighlight);
			View ruler = (View) monthHolder.findViewById(R.id.monthview_rule);
			if (ruler != null) {
				ruler.setBackgroundColor(ClientConfigurationProvider.getInstance(header.getContext()).getAccentColor());
			}
			mViews[position] = monthHolder;			
		}
		// The holder is added to the container, whether newly inflated or reused from the cache.
		container.addView(monthHolder, 0);
		return monthHolder;
	}
	
	
	/**
	 * Update the month list view header to manage the various showing/hidden weekdays and
	 * the highlighted edge days.
	 * @param headerLayout 		the day of week header layout
	 * @param numDays 			the number of days showing
	 * @param offsetIndex 		the starting index of the showing days
	 * @param dayHighlight 		-1 to highlight the first two days, 1 to highlight the last two, 0 for none
	 */
	private void updateMonthListHeader(LinearLayout headerLayout, int numDays, int offsetIndex, int dayHighlight) {
		if (headerLayout == null)
			return;

		String[] daysOfWeekStrings = headerLayout.getContext().getResources().getStringArray(R.array.days_of_week_short);
		// With two days per page there is room for the full weekday names; otherwise the short
		// names are used.
		if (numDays == 2) {
			daysOfWeekStrings = headerLayout.getContext().getResources().getStringArray(R.array.days_of_week_full);
		}
		// The header layout must have nine children, and both string arrays at least nine entries.
		// Example: a 7-day page at position 1 shows columns 1 to 7, and a 2-day page at position 3
		// shows columns 3 and 4.
		for (int i=0; i<9; i++) {
			TextView day = (TextView) headerLayout.getChildAt(i);
			day.setText(daysOfWeekStrings[i]);
		
			if (i >= offsetIndex && i < (offsetIndex + numDays)) {
				if ((dayHighlight == -1 && (i == 0 || i == 1)) || (dayHighlight == 1 && (i == 7 || i == 8)) ) {
					day.setTypeface(Typeface.DEFAULT_BOLD);
					day.setTextColor(ClientConfigurationProvider.getInstance(headerLayout.getContext()).getAccentColor());	
				}
				else {
					day.setTypeface(Typeface.DEFAULT);
					day.setTextColor(headerLayout.getContext().getResources().getColor(R.color.cozi_dark_gray_text_v2));
				}
				day.setVisibility(View.VISIBLE);
			}
			else {
				day.setVisibility(View.GONE);					
			}
		}
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Consumes the one-shot flag from ignoreNextUpdate, so the list stays where it is for this
		// single pass.
		if (mIgnoreNextUpdate) {
			mIgnoreNextUpdate = false;
			return;
		}
		ViewPager pager = (ViewPager) container;
		
		int currentItem = pager.getCurrentItem();
		if (mViews == null || mViews[currentItem] == null) {
			return;
		}
		// Skips reparenting when the page is unchanged and the list is still attached, because
		// re-adding it would only trigger a needless refresh.
		if (mCurrentItem == currentItem && (mCurrentHolder != null && mCurrentHolder.getChildCount() != 0)) {
			return;
		}
		
		mCurrentItem = currentItem;
		
		LogUtils.d(LOG_TAG, "FINISH_UPDATE: Current item: " + currentItem);
		
		if (mCurrentHolder != null) {
			mCurrentHolder.removeAllViews();
		}
		// The list must have no parent before addView, so whatever holds it now is emptied first.
		ViewParent options = mMonthList.getParent();
		if (options != null) {
			((ViewGroup) options).removeAllViews();
		}
		mCurrentHolder = (ViewGroup) mViews[currentItem].findViewById(R.id.month_view_wrapper_holder);
		mCurrentHolder.addView(mMonthList);
		
		// Page p normally gets offset p - 1. The first page gets offset 0 and shift -1, and the
		// last page gets offset 5 and shift 1. Example: 2-day page 3 gives offset 2 with no shift.
		int weekOffset = currentItem - 1;
		int dayHighlight = 0;
		if (currentItem == 0) {					
			dayHighlight = -1;
			weekOffset = 0;
		}
		else if ((currentItem == 2 && mDaysInWeek == 7) || (currentItem == 7) ) {
			dayHighlight = 1;
			weekOffset = 5;
		}
		mMonthList.getMonthAdapter().setFirstDayShift(dayHighlight);
		mMonthList.setTwoDayOffset(weekOffset);
		mMonthList.notifyDataSetChanged();

	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. The cached holder in mViews survives for later reuse.
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}
	
	@Override
	public Parcelable saveState() {
		// No pager state is saved, so the pager's current page is not restored from saved state.
		return null;
	}

}
