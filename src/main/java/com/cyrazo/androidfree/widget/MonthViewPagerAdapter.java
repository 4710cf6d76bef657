/*
 * Supplies the pages of a ViewPager that switches between calendar month layouts: 3 pages when
 * mDaysInWeek is 7 and 8 pages otherwise. Each page is a holder with its own day-of-week header,
 * inflated once and cached in mViews. A single shared CalendarListViewMonth is moved into the
 * holder of whichever page is current during finishUpdate. That pass also sets the list's
 * first-day shift and two-day offset from the page index. ignoreNextUpdate lets a caller skip
 * exactly one finishUpdate pass.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;

public class MonthViewPagerAdapter extends PagerAdapter {
	private static final String LOG_TAG = "MonthViewPagerAdapter";
	ViewGroup[] mViews = null;
	/**
	 * Wrapper inside the current page that holds mMonthList; finishUpdate empties it before moving
	 * the list elsewhere.
	 */
	ViewGroup mCurrentHolder = null;
	CalendarListViewMonth mMonthList = null;

	// Instance of 7 or 2
	int mDaysInWeek = 7;

	/**
	 * -1 matches no page, so the first finishUpdate always attaches the list.
	 */
	int mCurrentItem = -1;
	
	// When set, the next finishUpdate call is skipped
	private boolean mIgnoreNextUpdate = false;

	public MonthViewPagerAdapter(int daysInWeek, CalendarListViewMonth monthList) {
		mDaysInWeek = daysInWeek;
		// getCount reads mDaysInWeek, so it must be assigned first; for example, 2 gives an 8-slot
		// cache and 7 gives 3 slots.
		mViews = new ViewGroup[getCount()];
		mMonthList = monthList;
	}

	public void ignoreNextUpdate() {
		mIgnoreNextUpdate = true;
	}
	/**
	 * Empties the holder of every cached page and the current holder, leaving mMonthList without a
	 * parent; the next finishUpdate then sees an empty holder and reattaches it.
	 */
	public void clearViews(){
		for (int i = 0; i < mViews.length; i++) {
			if(mViews[i] != null){
				ViewGroup parent = (ViewGroup) mViews[i].findViewById(R.id.month_view_wrapper_holder);
				parent.removeAllViews();
			}
		}
		if(mCurrentHolder != null){
			mCurrentHolder.removeAllViews();
		}
	}

	@Override
	public int getCount() {
		return mDaysInWeek == 7 ? 3 : 8;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Use an internal list to cache and re-use the views.
		ViewGroup view = mViews[position]; 
		
		// Only the first visit to a position inflates; later visits reuse the cached view and just
		// add it back.
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			view = (ViewGroup) inflater.inflate(R.layout.calendar_monthview_holder, null, false);
			view.setTag(Integer.valueOf(position));

			LinearLayout header = (LinearLayout) view.findViewById(R.id.monthview_date_header);
			
			// The first page shifts the days back by one, the last page forward by one
			int firedListener = 0;
			// Page 0 gets -1 and the last page gets 1, that is page 2 with 7 days or page 7 with 2
			// days; middle pages get 0.
			if (position == 0) {
				firedListener = -1;
			} else if ((position == 2 && mDaysInWeek == 7)
					|| position == 7) {
				firedListener = 1;
			}
			
			// The position is the first visible label index; for example, 2-day page 3 shows
			// labels 3 and 4, and 7-day page 1 shows labels 1 to 7.
			updateMonthListHeader(header, mDaysInWeek, position, firedListener);
			
			View ruleView = view.findViewById(R.id.monthview_rule);
			if(ruleView != null) {
				ruleView.setBackgroundColor(
						ClientConfigurationProvider.getInstance(header.getContext())
							.getAccentColor());
			}
			
			mViews[position] = view; 
		}

		collection.addView(view, 0);

		return view;
	}

	/**
	 * Updates the month header. Only the labels from startDayOfWeek to
	 * startDayOfWeek + daysInWeek are shown.
	 * 
	 * @param header
	 * @param daysInWeek
	 * @param startDayOfWeek
	 * @param visible -1 bolds the first two labels, 1 bolds the last two, 0 bolds none
	 */
	private void updateMonthListHeader(LinearLayout header, int daysInWeek,
			int startDayOfWeek, int visible) {
		// A null header is skipped with no change.
		if (header != null) {
	        String[] dayLabels = header.getContext().getResources().getStringArray(R.array.days_of_week_short);
	        if(daysInWeek == 2) {
	        	dayLabels = header.getContext().getResources().getStringArray(R.array.days_of_week_full);
	        }
	        
			// Always reads nine children and nine labels, so the header needs at least nine
			// TextView children and both string arrays at least nine entries.
			for (int textViewIndex = 0; textViewIndex < 9; textViewIndex++) {
				TextView textView = (TextView) header.getChildAt(textViewIndex);
				textView.setText(dayLabels[textViewIndex]);
				// For example, 7-day page 0 shows labels 0 to 6 with 0 and 1 bold in the accent
				// color, while page 2 shows labels 2 to 8 with 7 and 8 bold.
				if (textViewIndex >= startDayOfWeek
						&& textViewIndex < (startDayOfWeek + daysInWeek)) {
					
					boolean bold = false;
					if((visible == -1) 
							&& (textViewIndex == 0 || textViewIndex == 1)) {
						bold = true;
					} else if((visible == 1)
							&& (textViewIndex == 7 || textViewIndex == 8)) {
						bold = true;
					}
					
					if(bold){
						textView.setTypeface(Typeface.DEFAULT_BOLD);
						textView.setTextColor(ClientConfigurationProvider.
								getInstance(header.getContext()).getAccentColor());
					}
					else {
						textView.setTypeface(Typeface.DEFAULT);
						textView.setTextColor(header.getContext().getResources()
								.getColor(R.color.cozi_dark_gray_text_v2));
					}
					
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Consumes the flag, so only one pass is skipped.
		if(mIgnoreNextUpdate) {
			mIgnoreNextUpdate = false;
			return;
		}

		int curItem = ((ViewPager) container).getCurrentItem();

		if(mViews == null || mViews[curItem] == null) {
			return;
		}else {

			boolean changeNeeded = true;
			// Staying on the same page needs no move while the holder still has a child; after
			// clearViews emptied it, the list is attached again.
			if ((mCurrentItem == curItem)) {
				if ((mCurrentHolder != null) && (mCurrentHolder.getChildCount() > 0)) {
					changeNeeded = false;
				}
			}
			
			if (changeNeeded) {
				mCurrentItem = curItem;
				LogUtils.d(LOG_TAG, "FINISH_UPDATE: Current item: " + curItem);
				
				if (mCurrentHolder != null) {
					// The listview was already there.
					mCurrentHolder.removeAllViews();
				}

				// A view can have only one parent and addView fails on a parented view, so the
				// list's current parent is emptied first.
				ViewParent parent = mMonthList.getParent();
				if(parent != null){
					// Just in case there is any latent junk
					((ViewGroup)parent).removeAllViews();
				}
				
				mCurrentHolder = (ViewGroup) mViews[curItem]
						.findViewById(R.id.month_view_wrapper_holder);
				mCurrentHolder.addView(mMonthList);
				
				// Page 0 maps to offset 0 and shift -1, and the last page maps to offset 5 and
				// shift 1. Other pages use offset curItem - 1 and shift 0; for example, 2-day page
				// 3 gives offset 2.
				int twoDayStart = 0;
				int shiftDateList = 0;
				if (curItem == 0) {
					if (mDaysInWeek == 7) {
						AnalyticsUtils.trackEvent(mMonthList.getContext(),
								"Cal Side By Side Weekend");		
					}					
					twoDayStart = 0;
					shiftDateList = -1;
				} else if ((curItem == 2 && mDaysInWeek == 7)
						|| curItem == 7) {
					if (mDaysInWeek == 7) {
						AnalyticsUtils.trackEvent(mMonthList.getContext(),
								"Cal Side By Side Weekend");		
					}					
					twoDayStart = 5;
					shiftDateList = 1;
				} else {
					twoDayStart = curItem - 1;
					shiftDateList = 0;
				}
				
				// Both values are set before notifyDataSetChanged so the refresh uses them.
				mMonthList.getMonthAdapter().setFirstDayShift(shiftDateList);
				mMonthList.setTwoDayOffset(twoDayStart);
	
				mMonthList.notifyDataSetChanged();

			}			
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Remove a page for the given position. The adapter is responsible for
	 * removing the view from its container, although it only must ensure this
	 * is done by the time it returns from finishUpdate(ViewGroup).
	 */
	@Override
	public void destroyItem(ViewGroup view, int position, Object key) {
		// Only detaches from the pager; the view stays in mViews and is reused by instantiateItem.
		view.removeView((View) key);
	}

	/**
	 * Determines whether a page view is the object returned by
	 * instantiateItem(ViewGroup, int).
	 * 
	 */
	@Override
	public boolean isViewFromObject(View view, Object key) {
		return view == (View) key;
	}

	@Override
	public Parcelable saveState() {
		// Returns null, so no page state is saved.
		return null;
	}
}
