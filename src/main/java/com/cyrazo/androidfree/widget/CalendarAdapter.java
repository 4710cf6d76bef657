package com.cyrazo.androidfree.widget;

import android.widget.BaseAdapter;

import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Rows map to dates as offsets from mFirstDay; subclasses set mFirstDay and mCount in
 * initializeDate, which runs inside this constructor before subclass fields are assigned.
 */
public abstract class CalendarAdapter extends BaseAdapter {
  protected int mCount;
  protected final int mRowsBehindBuffer;
  protected CalendarListView mListView;
  protected final int mReloadBuffer;
  protected Calendar mFirstDay;

  protected static final int MAX_DAYS_AHEAD = 100 * 365 /* years */;
  protected static final int MAX_DAYS_BEHIND = 100 * 365 /* years */;

  public CalendarAdapter(CalendarListView list, int rowsBehind, int reloadBuffer) {
    mListView = list;
    mRowsBehindBuffer = rowsBehind;
    mReloadBuffer = reloadBuffer;

    initializeDate();
  }

  /**
   * Returns a clone so callers cannot shift mFirstDay.
   */
  public Calendar getDateForIndex(int index) {
    Calendar temp = (Calendar)mFirstDay.clone();
    temp.add(Calendar.DATE, index);
    return temp;
  }

  public void addPastRows(boolean moveToPresent) {
    addPastRows(mRowsBehindBuffer, moveToPresent);
  }

  public int scrollToOffsetAfterLoadPast() {
    return mRowsBehindBuffer - 1;
  }

  /**
   * Moving mFirstDay back by rows shifts every existing index by rows, so the scroll compensates
   * to keep the same dates on screen.
   */
  public void addPastRows(int rows, boolean moveToPresent) {
    mFirstDay = getDateForIndex(-rows); // set first day - now X rows earlier
    mCount += rows; // increase stored total by X

    notifyDataSetChanged(); // tell list our adapter has changed (invalidate)

    if (moveToPresent) { // keep the previously visible rows in view
      mListView.scrollToPosition(mListView.getFirstVisibleViewIdx() + scrollToOffsetAfterLoadPast());
    }
  }

  public int getCount() {
    return mCount;
  }

  public long getItemId(int index) {
    return index;
  }

  public Object getItemForDate(Date date) {
    int index = getIndexForDate(date);
    return getItem(index);
  }

  /**
   * Reaching past the end grows the count by mReloadBuffer; a negative index prepends -index rows,
   * after which that day is the new first day, index 0.
   */
  public Day getDay(int index) {
    if (index >= mCount) {
      mCount = index + mReloadBuffer;
    }
    else if (index < 0) // move past as needed to display past
    {
      addPastRows(-index, false);
      index = 0;
    }

    Date date = getDateForIndex(index).getTime();
    Day retVal = mListView.getDay(date);
    return retVal;
  }

  public Date getMaximumDate() {
    return DateUtils.getNowPlusDays(MAX_DAYS_AHEAD);
  }

  public Date getMinimumDate() {
    return DateUtils.getNowPlusDays(-MAX_DAYS_BEHIND);
  }

  public Day getDayForPosition(int position) {
    return getFirstDayForItem(position);
  }

  public Date getFirstDate() {
    return mFirstDay.getTime();
  }

  public abstract void initializeDate();
  public abstract Day getFirstDayForItem(int index);
  public abstract Day getLastDayForItem(int index);
  public abstract int getIndexForDate(Date date);
}
