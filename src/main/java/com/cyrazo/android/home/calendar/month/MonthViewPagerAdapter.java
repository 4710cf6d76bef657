/*
 * Pages one shared month list under a row of day-header pages: three pages when seven days are
 * visible, eight otherwise. Each page view is inflated once, cached by index, and given a
 * nine-label header that shows only the days that page covers. After each pager update,
 * finishUpdate moves the single CalendarListViewMonth into the current page's holder and sets its
 * first-day shift and two-day offset. That move is skipped once if ignoreNextUpdate was called
 * first. clearViews empties the holders so that the next update reattaches the list.
 */
package com.cyrazo.android.home.calendar.month;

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
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.month.view.CalendarListViewMonth;
import com.cyrazo.data.util.LogUtils;

public class MonthViewPagerAdapter extends PagerAdapter {
	
	private static final String LOG_TAG = "MonthViewPagerAdapter";
	
    int mDaysInWeek;

    /**
     * Page views by index, sized by getCount; destroyItem leaves them here, so each header is
     * built once and reused.
     */
    ViewGroup[] mViews = null;

    ViewGroup mCurrentHolder = null;

    CalendarListViewMonth mMonthList = null;
    
    /**
     * Starts at -1 so the first finishUpdate never matches a page index and always attaches the
     * list.
     */
    int mCurrentItem = -1;
    
    /**
     * One-shot flag: the next finishUpdate clears it and returns without moving the list.
     */
    private boolean mIgnoreNextUpdate = false;

    public MonthViewPagerAdapter (int daysInWeek, CalendarListViewMonth monthList) {
        // Must be set before getCount is called on the next line, because the page count depends
        // on it; with the default of 0 the array would get 8 slots.
        mDaysInWeek = daysInWeek;
        mViews = new ViewGroup[getCount()];
        mMonthList = monthList;
    }
    
    public void ignoreNextUpdate() {
    	mIgnoreNextUpdate = true;
    }

    /**
     * mCurrentItem is left unchanged, so finishUpdate relies on its empty-holder check to reattach
     * the list even when the page has not changed.
     */
    public void clearViews() {
    	for (int i = 0; i < mViews.length; i++) {
    		ViewGroup v = mViews[i];
    		if (v == null)
    			continue;
    		ViewGroup holder = v.findViewById(R.id.month_view_wrapper_holder);
    		holder.removeAllViews();
    	}
        if (mCurrentHolder != null) {
        	mCurrentHolder.removeAllViews();
        }

    }

    public int getCount() {
        // Page index is the first visible header label. With 7 days, pages 0-2 cover labels 0-6
        // through 2-8; with any other width, pages 0-7 start at each label.
        if (mDaysInWeek == 7) {
        	return 3;
        } else {
        	return 8;
        }
        
    }

    public Object instantiateItem(ViewGroup container, int index) {
    	// Get previously inflated view and return it
        ViewGroup view = mViews[index];
        
        // If null, inflate new view
        if (view == null) { 
        	LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
        			Context.LAYOUT_INFLATER_SERVICE);
        	view = (ViewGroup) inflater.inflate(R.layout.calendar_monthview_holder, null, false);
        	// Add tag to view
        	view.setTag(index);
        	// Get monthview_date_header layout from new view
            LinearLayout layout = view.findViewById(R.id.monthview_date_header);
            // -1 marks the first page and 1 the last. The last is index 2 with 7 days, otherwise
            // index 7, which can't occur with 7 days because the count is then 3. This choice must
            // match the same choice in finishUpdate.
            int style = 0;
            if (index == 0) {
                style = -1;
            } else if ((index == 2 && mDaysInWeek == 7) || index == 7) {
                style = 1;
            }

            updateMonthListHeader(layout, mDaysInWeek, index, style);
            View v = view.findViewById(R.id.monthview_rule);
            if (v != null) {
                v.setBackgroundColor(ClientConfigurationProvider.getInstance(layout.getContext()).getAccentColor());
            }
            // Put view in array
            mViews[index] = view;
        }
        
        // A cached view must already be detached when it is reused, which destroyItem ensures;
        // otherwise addView throws.
        container.addView(view, 0); 
        return view;
    }

    /**
     * Updates the date header of the month list
     * @param layout the linear layout that contains the all the header's entry.
     * @param daysInWeek number of visible days
     * @param circleIndex index of the first visible day
     * @param heavy -1 to highlight the first two days, 1 to highlight the last two days
     */
    private void updateMonthListHeader(LinearLayout layout, int daysInWeek, int circleIndex, int heavy) {
        if (layout != null) {
            String[] days = layout.getContext().getResources().getStringArray(R.array.days_of_week_short);
            if (daysInWeek == 2) {
                days = layout.getContext().getResources().getStringArray(R.array.days_of_week_full);
            }
            // Reads nine labels and nine children, so the day arrays and the header layout need at
            // least nine entries; getChildAt returns null past the last child.
            final int numViews = 9;
            for (int i = 0; i < numViews; i++) {
                TextView text = (TextView) layout.getChildAt(i); 
                text.setText(days[i]);
                // display the days for the set of hi-lighted days
                if (i >= circleIndex && i < circleIndex + daysInWeek) {
                    if ((heavy == -1 && (i == 0 || i == 1)) || (heavy == 1 && (i == 7 || i == 8))) {
                        text.setTypeface(Typeface.DEFAULT_BOLD);
                        text.setTextColor(ClientConfigurationProvider.getInstance(layout.getContext()).getAccentColor());
                    } else {
                        text.setTypeface(Typeface.DEFAULT);
                        text.setTextColor(layout.getContext().getResources().getColor(R.color.cozi_dark_gray_text_v2));
                    }
                    text.setVisibility(View.VISIBLE);
                } else {
                    text.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (mIgnoreNextUpdate) {
        	mIgnoreNextUpdate = false;
        	return;
        }
        // Requires the container to be a ViewPager; the cast fails otherwise.
        int index = ((ViewPager) container).getCurrentItem();

        if (mViews == null || mViews[index] == null) {
            return;
        }

        // We only need to change the month list if the index changed or if the current holder is empty
        if (mCurrentItem == index && (mCurrentHolder != null && mCurrentHolder.getChildCount() != 0)) {
            return;
        }
        mCurrentItem = index;
        LogUtils.d(LOG_TAG, "FINISH_UPDATE: Current item: " + index);
        
        if (mCurrentHolder != null) {
        	mCurrentHolder.removeAllViews();
        }

        ViewParent listParent = mMonthList.getParent();
        // Clears the list's whole parent so that addView below doesn't throw for a child that
        // still has a parent.
        if (listParent != null) {
        	((ViewGroup) listParent).removeAllViews();
        }
        mCurrentHolder = (ViewGroup) mViews[index].findViewById(R.id.month_view_wrapper_holder);
        mCurrentHolder.addView(mMonthList);

        int style = 0;
        if (index == 0) {
            style = -1;
        } else if ((index == 2 && mDaysInWeek == 7) || index == 7) {
            style = 1;
        }

        // Example with 2 days: indexes 0 and 1 give offset 0, index 4 gives 3, and indexes 6 and 7
        // give 5. With 7 days, indexes 0, 1 and 2 give 0, 0 and 5.
        int offsetDays = index - 1;
        if (index == 0) {
            offsetDays = 0;
        } else if ((index == 2 && mDaysInWeek == 7) || index == 7) {
            offsetDays = 5;
        }

        mMonthList.getMonthAdapter().setFirstDayShift(style);
        mMonthList.setTwoDayOffset(offsetDays);
        mMonthList.notifyDataSetChanged();
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	super.setPrimaryItem(container, position, object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
