/*
 * Maps list positions to calendar days counted from mFirstDay, so position n is n days after that
 * day. Subclasses set the first day in initializeDate and supply counts and per-row days. Loading
 * the past moves the first day back and grows the counts to match. getDay also widens the range on
 * demand before asking the owning CalendarListView for the Day.
 */
package com.cyrazo.android.home.calendar.view;

import android.widget.BaseAdapter;

import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Class object that follows the Android Adapter Model to be used by CalendarListView for
 * displaying views.  Extending classes are detailed and implement specific layout and layout sizing.
 **/
public abstract class CalendarAdapter extends BaseAdapter
{
	/**
	 * 365*100 = 36500 days each way, about a century with leap days not counted; getMaximumDate
	 * and getMinimumDate offset the current time by these.
	 */
	protected final static int MAX_DAYS_BEHIND = 365*100;
	protected final static int MAX_DAYS_AHEAD = 365*100;
	
    protected int mCount;
    protected CalendarListView mListView;
    protected int m30DayTeaserCount = 30;
    
    protected final int mRowsBehindBuffer;
    protected final int mReloadBuffer;
    protected Calendar mFirstDay;
    
    
    public CalendarAdapter(CalendarListView listView, int rowsBehind, int reloadBuffer)
    {
        this.mListView = listView;
        this.mRowsBehindBuffer = rowsBehind;
        this.mReloadBuffer = reloadBuffer;
        // This runs inside the base constructor, before subclass field initializers, so overrides
        // cannot rely on subclass fields being set yet.
        initializeDate();
    }

    public int get30DayTeaserCount() { return m30DayTeaserCount; }

    //overridden date functions that rely on the starting day stored in calendar adapter
    public abstract void initializeDate();
    public abstract Day getLastDayForItem(int pos);
    public abstract int getCount();
    
    public Calendar getDateForIndex(int index)
    {
        // Cloning is needed because Calendar.add changes the object; adding to mFirstDay directly
        // would move the whole range.
        Calendar calendarDate = (Calendar)this.mFirstDay.clone();
        calendarDate.add(Calendar.DATE, index);
        return calendarDate;
    }

    public abstract int getIndexForDate(Date date);

    public void addPastRows(boolean scrollToVisibleElements)
    {
        addPastRows(mRowsBehindBuffer, scrollToVisibleElements);
    }

    public int scrollToOffsetAfterLoadPast()
    {
        return this.mRowsBehindBuffer - 1;
    }
    
    /**
     * Updates the first viewed day and resets count to include additional number of days
     *
     * @param daysBehind
     * @param scrollToVisibleElements
     */
    public void addPastRows(int daysBehind, boolean scrollToVisibleElements)
    {
    	// The old first day is used as the base, so every existing index i now lives at i +
    	// daysBehind; with 10 days, the old index 0 becomes 10.
    	this.mFirstDay = getDateForIndex(-daysBehind);
    	
        this.mCount += daysBehind;
        this.m30DayTeaserCount += daysBehind;

        notifyDataSetChanged();

        if(scrollToVisibleElements)
        {
            // The jump is by scrollToOffsetAfterLoadPast, not by daysBehind; the default is
            // mRowsBehindBuffer - 1.
            mListView.scrollToPosition(mListView.getFirstVisibleViewIdx() + scrollToOffsetAfterLoadPast());
        }
        
    }

    public long getItemId(int i)
    {
        return i;
    }

    public Object getItemForDate(Date date)
    {
        return getItem(getIndexForDate(date));
    }

    public Day getDay(int index)
    {
        if(index >= mCount)
        {
            // Extends the range past the requested index by the reload buffer: index 50 with a
            // buffer of 20 gives a count of 70.
            mCount = mReloadBuffer + index;
        }
        else if(index < 0)
        {
            // A negative index prepends that many days, so the requested day becomes index 0;
            // index -5 moves the first day back five days.
            addPastRows(-index, false);
            index = 0;
        }
        
        Date date = this.getDateForIndex(index).getTime();
        Day resultDay = mListView.getDay(date);
        
        return resultDay;
    }

    public Date getMaximumDate()
    {
        return DateUtils.getNowPlusDays(MAX_DAYS_AHEAD);
    }

    public Date getMinimumDate()
    {
        return DateUtils.getNowPlusDays(-MAX_DAYS_BEHIND);
    }

    public abstract Day getFirstDayForItem(int pos);

    public Day getDayForPosition(int pos)
    {
        return getFirstDayForItem(pos);
    }

    public Date getFirstDate()
    {
        return mFirstDay.getTime();
    }
    
    
}
