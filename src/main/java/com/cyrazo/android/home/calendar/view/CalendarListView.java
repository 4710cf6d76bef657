/*
 * A ListView base for calendar views that turns scroll positions into calendar dates and keeps the
 * host CalendarActivity informed. An optional "load past" header row asks the adapter for earlier
 * rows, and every adapter position is shifted by one while it is shown. The scroll listener
 * records the first and last visible adapter indices. When either changes, it posts a refresh of
 * the activity's month display and scroll state. Active-date requests made while the list is
 * moving are held until scrolling goes idle. The visible days are also scanned to feed keywords
 * and a density flag to the activity's advertising thread.
 */
package com.cyrazo.android.home.calendar.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateFormats;

import java.util.Date;
import java.util.LinkedList;

/**
 * Base class for extending other CalendarView
 *
 */
public abstract class CalendarListView extends ListView implements CalendarView
{
    /**
     * Upper bound on how many days saveAdvertisingInformation reads in one pass.
     */
    public static final int MAX_ADVERTISING_SCAN_AHEAD = 30;

    /**
     * -1 means not yet known, or reset by scrollToPosition, so the next onScroll always counts as
     * a change.
     */
    protected int mFirstVisibleViewIdx = -1;
    protected int mLastVisibleViewIdx = -1;
    protected boolean mFirstViewIsHeader = false;
    protected int mScrollState;
    /**
     * Date waiting to be applied once scrolling is idle; null when nothing is pending.
     */
    protected Date mDatePendingRequest = null;
    /**
     * True while the header row exists; it adds one to every list position compared with adapter
     * positions.
     */
    private boolean mLoadPastDisplayed = false;
    private CalendarAdapter mAdapter;
    private Date mActiveDate = null;
    protected boolean mShowInlineAds = false;
    public CalendarActivity mActivity;

    public CalendarListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be a CalendarActivity, or this cast throws.
        this.mActivity = (CalendarActivity)context;
        setupListView();
        getCalendarAdapter();
    }
    
	public abstract boolean hasLoadPastRow();
    public abstract View getListItemView();
    public abstract CalendarAdapter getCalendarAdapter();
    public abstract void updateActiveElements();
    public abstract void updateOnScroll(Boolean isFlinging);
    public abstract CalendarProvider.SelectedCalendarAPI getAPI();
    public abstract void activeDateUpdatedByScrolling(Date date, boolean isFlinging);
    
    private void setupListView()
    {
    	// hasLoadPastRow is called from this base constructor, before subclass fields are
    	// initialized.
    	if ( hasLoadPastRow() )
    	{
	    	View load_past = mActivity.getLayoutInflater().inflate(R.layout.load_past, null);
	        load_past.setFocusable(true);
	        load_past.setOnClickListener( (view) ->
	        	{
	        		// mAdapter is read when the row is clicked, not when the listener is made, so
	        		// it uses whatever setCalendarAdapter stored last.
	        		mAdapter.addPastRows(true);
	        	}
	        );
	        addHeaderView(load_past);
	        mLoadPastDisplayed = true;
    
	        ClientConfigurationProvider cfgProvider = ClientConfigurationProvider.getInstance(mActivity);
	        ActivityUtils.setBackgroundHighlight(cfgProvider, load_past);
	        
	        ClientConfigurationProvider provider = ClientConfigurationProvider.getInstance(getContext());
	        provider.applyHighContrastColor(load_past.findViewById(R.id.load_past_label));
    	}
        else
        {
        	mLoadPastDisplayed = false;
        }
    	
        mShowInlineAds = false;
        setVerticalScrollBarEnabled(false);	//hide scroll bar
    }

    protected void setCalendarAdapter(CalendarAdapter adapter)
    {
        mAdapter = adapter;
        setAdapter(mAdapter);
    }

    public CalendarActivity getActivity()
    {
        return mActivity;
    }

    public int getFirstVisibleViewIdx()
    {
        // Clamps the -1 sentinel to 0 so callers always get a usable index.
        return mFirstVisibleViewIdx < 0 ? 0 : mFirstVisibleViewIdx;
    }

    protected void bindListViewListener()
    {
        setItemsCanFocus(true);
        scrollToPosition(0);
        setOnScrollListener(new CalendarListOnScrollListener());
    }

    @Override
    public void setActiveDateRequest(Date date)
    {
        mDatePendingRequest = date;
        // When idle, the date is applied at once. Otherwise the activity is marked as reloading,
        // and onScrollStateChanged applies the date and clears that flag when scrolling stops.
        if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
        {
            fulfillActiveDateRequest();
        }
        else
        {
            mActivity.setReloading(true);
        }
    }

    public void fulfillActiveDateRequest()
    {
    	// Clearing the pending date after use stops later idle transitions from applying it again.
    	if(mDatePendingRequest != null)
        {
            setActiveDate(mDatePendingRequest, true);
            mDatePendingRequest = null;
        }
    }

    
    private void onDateReachedLimits(Date date, CalendarAdapter adapter)
    {
    	String message = "";
    	
        // Only one dialog can appear, because the maximum is checked first; the message ends with
        // the year of the limit that was crossed.
        if(date.after(adapter.getMaximumDate()))
        {
            Date maximumDate = adapter.getMaximumDate();
            CoziAlertDialog dialog = new CoziAlertDialog(mActivity);
            dialog.setTitle(R.string.message_date_not_supported_1);
            message = mActivity.getString(R.string.message_date_not_supported_prior) + " " + DateFormats.yearOnlyOutputFormat(maximumDate) + ".";
            dialog.setMessage(message);
            dialog.show();
        }
        else if(date.before(adapter.getMinimumDate()))
        {
            Date minimumDate = adapter.getMinimumDate();
            CoziAlertDialog dialog = new CoziAlertDialog(mActivity);
            dialog.setTitle(R.string.message_date_not_supported_1);
            message = mActivity.getString(R.string.message_date_not_supported_after) + " " + DateFormats.yearOnlyOutputFormat(minimumDate) + ".";
            dialog.setMessage(message);
            dialog.show();
        }
    }
    
    @Override
    public void setActiveDate(Date date, boolean scrollToView)
    {
        mActiveDate = date;

        CalendarAdapter adapter = getCalendarAdapter();
        onDateReachedLimits(date, adapter);
        adapter.getItemForDate(date);

        if(scrollToView)
        {
            // The index is an adapter index; scrollToPosition adds the header offset itself.
            scrollToPosition(adapter.getIndexForDate(date));
        }
    }

    protected void saveAdvertisingInformation()
    {
        if(mActivity.getAdvertisingThread() != null)
        {
            // The visible span is tripled and capped at 30. For example, indices 10 to 14 give 4,
            // then 12, so days 10 to 21 are read; a span of 12 would give 36, capped at 30.
            int scanAdLimit = mLastVisibleViewIdx - getFirstVisibleViewIdx();
            if(scanAdLimit > 0)
            {
                scanAdLimit = Math.min(scanAdLimit * 3, MAX_ADVERTISING_SCAN_AHEAD);
                int finalIdx = getFirstVisibleViewIdx() + scanAdLimit;

                mActivity.getAdvertisingThread().clearKeywords();
                
                LinkedList<String> keywordValues = new LinkedList<String>(); 
                
                int nMonthlyTotal=0;
                
                int nCount=0;
                
                for(int i = getFirstVisibleViewIdx(); i < finalIdx; i++)
                {
                	// getDay can raise the adapter's count when i lies beyond it.
                	Day nextDay = this.mAdapter.getDay(i);
                	// Null days still count here, so they lower the average without adding
                	// keywords.
                	++nCount;

                	if ( (nextDay != null) && (nextDay.getCalendarItems() != null) )
                	{
	                	nMonthlyTotal += nextDay.getCalendarItems().size();
	                	
	                	for (CalendarItem cal : nextDay.getCalendarItems())
	                	{
	                		keywordValues.add(cal.description);
	                	}

                	}
                }//for next day
                
                // nCount equals scanAdLimit, which is above zero here, so the division cannot be
                // by zero.
                mActivity.getAdvertisingThread().addKeywords(keywordValues, true);
                // integer average of items per scanned day
                int d = nMonthlyTotal / nCount;
                
                // Dense means at least three items per day on integer average: 36 items over 12
                // days gives 3 and is dense, while 30 over 12 gives 2 and is not.
                boolean isDense = (d > 2);
                
                mActivity.setDenseCalendar(isDense);
                                
            }//if scanlimit
        }//if advt thread
    }//saveAdvt()

    private void postSetActiveRange()
    {
    	Runnable myRunnable = new Runnable() {
    	     public void run() 
    	     {
				mActivity.updateMonthDisplay(getFirstVisibleDate(), getLastVisibleDate());
				if(mScrollState != OnScrollListener.SCROLL_STATE_IDLE)
				{
				    mActivity.updateOnScroll(getFirstVisibleDate());
				}
				// The flag is true for any non-idle state, touch scrolling included, not only
				// flinging.
				updateOnScroll(mScrollState != OnScrollListener.SCROLL_STATE_IDLE);
			} 
		};
		
		Handler mHandler = new Handler(); 
		// The Handler binds to the calling thread's looper. Posting runs the update after the
		// current scroll callback, so both visible indices are already stored.
		mHandler.post(myRunnable);
    }

    public Day getFirstVisbleDay()
    {
        int firstVisibleViewIdx = getFirstVisibleViewIdx();
        return mAdapter.getFirstDayForItem(firstVisibleViewIdx);
    }

    public Date getFirstVisibleDate()
    {
    	if ( mAdapter == null )
    		mAdapter = getCalendarAdapter();
    	
        Date firstVisible = null;
        if(mAdapter != null)
        {
            // The first visible row's last day is used here; if the adapter or day is missing, the
            // current time is returned.
            Day day = mAdapter.getLastDayForItem(getFirstVisibleViewIdx());
            if(day != null)
            {
                firstVisible = day.getDate();
            }
        }
        return firstVisible == null ? new Date() : firstVisible;
    }

    public Date getLastVisibleDate()
    {
        Date lastVisible = null;

        // Before any scroll has set the last index, the first visible row's first day is used
        // instead.
        if(mLastVisibleViewIdx < 0)
        {
            Day day = getFirstVisbleDay();
            lastVisible = day != null ? day.getDate() : null;
        }

        if(lastVisible == null)
        {
            Day day = mAdapter.getFirstDayForItem(mLastVisibleViewIdx);
            lastVisible = day != null ? day.getDate() : null;
        }
        
        return lastVisible == null ? new Date() : lastVisible;
    }

    public int getActiveViewIdx()
    {
        // With no active date set, the first visible row stands in for it.
        if(mActiveDate == null)
        {
            return getFirstVisibleViewIdx();
        }

        return mAdapter.getIndexForDate(mActiveDate);
    }

    public Day getActiveDay()
    {
    	if ( mAdapter == null )
    		mAdapter = getCalendarAdapter();
    	
        int activeViewIdx = getActiveViewIdx();
        return mAdapter.getDayForPosition(activeViewIdx);
    }

    public Date getActiveDate()
    {
        if(mActiveDate == null)
        {
            // The first lookup is cached, so later calls keep returning this date until
            // setActiveDate replaces it.
            mActiveDate = getActiveDay().getDate();
        }
        return mActiveDate;
    }

    public boolean shouldShowInlineAds()
    {
        return mActivity.getAdsEnabled() && mShowInlineAds;
    }

    public void notifyDataSetChanged()
    {
    	
    	// The adapter may not be stored yet, so it is fetched from the subclass on first use.
    	if ( mAdapter == null )
    		mAdapter = getCalendarAdapter();
    	
    	mAdapter.notifyDataSetChanged();
    }

    public void scrollToPosition(final int position)
    {
    	// Resetting both indices makes the next onScroll count as a change, so postSetActiveRange
    	// runs for the new position.
    	mFirstVisibleViewIdx = -1;
    	mLastVisibleViewIdx = -1;
    	
    	Handler handler = new Handler();
    	Runnable runRunnable = new Runnable() 
    		{		
    			@Override
    			public void run() 
    			{
    				 // Position is an adapter index, so one is added when the header is shown: 5
    				 // becomes list position 6.
    				 CalendarListView.this.setSelection(position + (CalendarListView.this.mLoadPastDisplayed ? 1 : 0));
    			}
    		};
    		
    	handler.post(runRunnable);
    }

    public Day getDay(Date date)
    {
        return mActivity.getDay(date);
    }
    
    public int getDaysInWeek()
    {
        return mActivity.getDaysInWeek();
    }

    private class CalendarListOnScrollListener implements OnScrollListener
    {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        	mActivity.hidePopupDay();   //hide the day popup on any scroll.
        	
            mFirstViewIsHeader = (mLoadPastDisplayed && firstVisibleItem == 0) ? true : false;
            // Converts the list position to an adapter index by dropping the header, clamped at 0
            // when the header itself is on top.
            int firstVisibleViewIdx = Math.max(firstVisibleItem - (mLoadPastDisplayed ? 1 : 0), 0);

            //Last visible doesn't include header
            int lastVisibleItem = visibleItemCount + firstVisibleItem - 2;

            boolean changedFirstOrLast = false;
            // These calls go to the listener's same-named comparison methods, not the outer
            // fields; either index differing counts as a change.
            if(!mFirstVisibleViewIdx(firstVisibleViewIdx) || !mLastVisibleViewIdx(lastVisibleItem))
            {
            	changedFirstOrLast = true;
                mFirstVisibleViewIdx = firstVisibleViewIdx;
                mLastVisibleViewIdx = lastVisibleItem;
            }

            if(changedFirstOrLast)
            {
                postSetActiveRange();
            }

            // Above 1 means the header and the first row have scrolled off the top. Once the
            // callback sets mShowInlineAds, later scrolls skip the request.
            if(firstVisibleItem > 1)
            {
                if(!mShowInlineAds)
                {
                    mActivity.hideAdhesionAd(new Runnable()
                            {
                        @Override
                        public void run()
                        {
                            mShowInlineAds = true;
                        }
                    });
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            mScrollState = scrollState;

            if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                if(mDatePendingRequest != null)
                {
                    fulfillActiveDateRequest();
                    mActivity.setReloading(false);
                }
            }
            
        }

        /**
         * Compares the outer field with the new value; it shares the field's name but only reads
         * it.
         */
        private boolean mFirstVisibleViewIdx(int firstViewIdx)
        {
            return mFirstVisibleViewIdx == firstViewIdx;
        }

        private boolean mLastVisibleViewIdx(int lastViewIdx)
        {
            return mLastVisibleViewIdx == lastViewIdx;
        }
    }
    
    
    @Override
    protected void onDetachedFromWindow() 
    {
    	super.onDetachedFromWindow();
    }
}
