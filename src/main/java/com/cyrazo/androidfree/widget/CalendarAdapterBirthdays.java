/*
 * A list adapter showing the 366 days of one fixed leap year, one Day per row, taken from the list
 * view by date. When expanded, every day is a row. When collapsed, empty or still-loading days are
 * hidden except the last day of each month. notifyDataSetChanged rebuilds the per-day tables,
 * through unhideAll or hideAllEmpty, before the list queries again; getCount, getDateForIndex and
 * getIndexForDate then translate between visible positions and day indexes through the
 * hidden-before and position-to-day tables. The month queries read per-day flags so views can tell
 * whether a month has visible or loading rows before or after a given day.
 */
package com.cyrazo.androidfree.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarAdapterBirthdays extends BaseAdapter {
  /**
   * 2092 is divisible by 4, so the 366 rows from January 1 include February 29.
   */
  public static final int BIRTHDAY_YEAR_IN_FUTURE = 2092;

  /**
   * Sizes every per-day table below; day indexes run 0..365.
   */
  public static final int MAX_DAYS_IN_YEAR = 366;
  public static final int EMPTY_COUNT = 12;
  protected int mCount;
  private Calendar mFirstDay;
  /**
   * Always equals the number of true entries in mPositionIsHidden, kept so by hidePosition and
   * unhidePosition; getCount subtracts it.
   */
  private int mHiddenCount = 0;

  /**
   * Maps a visible position to its day index; after hideAllEmpty only the first 366 - mHiddenCount
   * entries are written by that pass.
   */
  private int[] mContractedPositionExpandedIndex = new int[MAX_DAYS_IN_YEAR];
  /**
   * For each day index, the number of hidden days strictly before it.
   */
  private int[] mHiddenBeforeExpandedPosition = new int[MAX_DAYS_IN_YEAR];
  private boolean[] mPositionIsHidden = new boolean[MAX_DAYS_IN_YEAR];
  private boolean[] mPositionIsEmpty = new boolean[MAX_DAYS_IN_YEAR];
  private boolean[] mPositionIsLoading = new boolean[MAX_DAYS_IN_YEAR];
  /**
   * For each day, whether a later day in the same month has loaded, non-empty items.
   */
  private boolean[] mMoreVisibleRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];
  /**
   * For each day, whether a later day in the same month is still loading.
   */
  private boolean[] mMoreLoadingRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];
  /**
   * For each day, whether an earlier day in the same month has loaded, non-empty items.
   */
  private boolean[] mPreviousVisibleRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];

  /**
   * Starts expanded, so the first notifyDataSetChanged shows all days.
   */
  private boolean mBirthdaysExpanded = true;

  private CalendarListViewBirthdays mListView;

  public CalendarAdapterBirthdays(CalendarListViewBirthdays list) {
    mListView = list;
    mReusableAppointments = new LinkedList<CalendarItemRow>();
    initializeDate();
  }

  protected LinkedList<CalendarItemRow> mReusableAppointments;

  public void setExpanded(boolean expanded) {
    mBirthdaysExpanded = expanded;
  }

  /**
   * With dateIndex true the position is a day index and is looked up directly; otherwise it is a
   * visible position, clamped to the last visible one and first mapped to its day. Example: days 0
   * and 1 hidden and day 2 shown gives mContractedPositionExpandedIndex[0] = 2 and a hidden-before
   * count of 2, so visible position 0 lands on day 2.
   */
  public int getHiddenBefore(int position, boolean dateIndex) {
    if (position < 0) {
      position = 0;
    }

    if (dateIndex) {
      // date index is requested - we don't need to convert it
      if (position > MAX_DAYS_IN_YEAR - 1) {
        position = MAX_DAYS_IN_YEAR - 1;
      }

      return mHiddenBeforeExpandedPosition[position];
    }
    else {
      // convert position to date index
      if (position > MAX_DAYS_IN_YEAR - 1 - mHiddenCount) {
        position = MAX_DAYS_IN_YEAR - 1 - mHiddenCount;
      }

      return mHiddenBeforeExpandedPosition[mContractedPositionExpandedIndex[position]];
    }
  }

  /**
   * Both helpers act only on a change of state, so repeated calls cannot push mHiddenCount out of
   * step with the flags.
   */
  private void hidePosition(int i) {
    if (!mPositionIsHidden[i]) {
      mPositionIsHidden[i] = true;
      mHiddenCount++;
    }
  }

  private void unhidePosition(int i) {
    if (mPositionIsHidden[i]) {
      mPositionIsHidden[i] = false;
      mHiddenCount--;
    }
  }

  /**
   * Identity mapping with nothing hidden; the month flags are all set true.
   */
  private void unhideAll() {
    for (int i = 0; i < MAX_DAYS_IN_YEAR; i++) {
      mMoreVisibleRowsInMonth[i] = true;
      mMoreLoadingRowsInMonth[i] = true;
      mPreviousVisibleRowsInMonth[i] = true;
      mPositionIsEmpty[i] = false;
      mPositionIsLoading[i] = false;
      mPositionIsHidden[i] = false;
      mContractedPositionExpandedIndex[i] = i;
      mHiddenBeforeExpandedPosition[i] = 0;
    }

    mHiddenCount = 0;
  }

  /**
   * Runs only while mFirstDay is January 1, which initializeDate sets. A forward pass classifies
   * each day and fills the hide tables and the flags for earlier days; a backward pass then fills
   * the flags for later days.
   */
  private void hideAllEmpty() {
    if (mFirstDay.get(Calendar.DAY_OF_YEAR) == 1) {
      int hiddenSoFar = 0;
      Calendar tempCal = (Calendar)mFirstDay.clone();
      int i = 0;
      int expandedPosition = 0;

      do {
        boolean shouldHideThisDay = false;
        Date date = tempCal.getTime();
        Day day = mListView.getDay(date);
        boolean firstOfMonth = DateUtils.isFirstDayOfMonth(date);
        boolean lastOfMonth = DateUtils.isLastDayOfMonth(date);

        // The first row of a month has no earlier days in that month.
        if (firstOfMonth || i == 0) {
          mPreviousVisibleRowsInMonth[i] = false;
        }
        else {
          // The flag for day i - 1 was written one step earlier in this same pass, so the value
          // carries forward through empty or loading days.
          if (!mPositionIsEmpty[i - 1] && !mPositionIsLoading[i - 1]) {
            mPreviousVisibleRowsInMonth[i] = true;
          }
          else {
            mPreviousVisibleRowsInMonth[i] = mPreviousVisibleRowsInMonth[i - 1];
          }
        }

        List<CalendarItem> items = day.getCalendarItems();

        // A null item list means the day has not loaded yet, and it also counts as empty.
        boolean loading = items == null;
        boolean empty = loading || items.isEmpty();

        // The last day of each month is never hidden, so every month keeps at least one row.
        if ((loading || empty) && !lastOfMonth) {
          shouldHideThisDay = true;
        }

        mPositionIsEmpty[i] = empty;
        mPositionIsLoading[i] = loading;
        // Recorded before this day's own hide, so the count covers only earlier days.
        mHiddenBeforeExpandedPosition[i] = hiddenSoFar;

        if (shouldHideThisDay) {
          hidePosition(i);
          hiddenSoFar++;
        }
        else {
          unhidePosition(i);
          // Only shown days get a visible position, numbered in order.
          mContractedPositionExpandedIndex[expandedPosition] = i;
          expandedPosition++;
        }

        tempCal.add(Calendar.DATE, 1);
        i++;
      }
      while (i < MAX_DAYS_IN_YEAR);

      //work backwards to fill in the following rows of each month
      do {
        // After 366 forward steps tempCal sits one day past the last row, so stepping back first
        // realigns it with day i. Index 365 is December 31, a last day of month, so the i + 1
        // reads below stay in range.
        i--;

        tempCal.add(Calendar.DATE, -1);

        if (DateUtils.isLastDayOfMonth(tempCal.getTime())) {
          mMoreVisibleRowsInMonth[i] = false;
          mMoreLoadingRowsInMonth[i] = false;
        }
        else {
          if (!mPositionIsEmpty[i + 1] && !mPositionIsLoading[i + 1]) {
            mMoreVisibleRowsInMonth[i] = true;
          }
          else {
            mMoreVisibleRowsInMonth[i] = mMoreVisibleRowsInMonth[i + 1];
          }

          if (mPositionIsLoading[i + 1]) {
            mMoreLoadingRowsInMonth[i] = true;
          }
          else {
            mMoreLoadingRowsInMonth[i] = mMoreLoadingRowsInMonth[i + 1];
          }
        }
      }
      while (i > 0);
    }
  }

  private boolean isHidden(Date date) {
    // These lookups take a raw day index, clamped to 0..365 by getIndexForDate.
    return mPositionIsHidden[getIndexForDate(date, false)];
  }

  private boolean isLoading(Date date) {
    return mPositionIsLoading[getIndexForDate(date, false)];
  }

  public boolean moreVisibleRowsInMonth(Date date) {
    return mMoreVisibleRowsInMonth[getIndexForDate(date, false)];
  }

  public boolean moreLoadingRowsInMonth(Date date) {
    return mMoreLoadingRowsInMonth[getIndexForDate(date, false)];
  }

  public boolean previousVisibleRowsInMonth(Date date) {
    return mPreviousVisibleRowsInMonth[getIndexForDate(date, false)];
  }

  /**
   * A month counts as hidden only when its first day is hidden and not loading and no later day in
   * it is shown or loading.
   */
  public boolean monthIsHidden(Date date) {
    Date firstOfMonthDate = DateUtils.getFirstOfMonth(date);

    return (isHidden(firstOfMonthDate) && !isLoading(firstOfMonthDate)
        && !moreVisibleRowsInMonth(firstOfMonthDate) && !moreLoadingRowsInMonth(firstOfMonthDate));
  }

  /**
   * Loading if the first day or any later day of the month is still loading.
   */
  public boolean monthIsLoading(Date date) {
    Date firstOfMonthDate = DateUtils.getFirstOfMonth(date);
    return isLoading(firstOfMonthDate) || moreLoadingRowsInMonth(firstOfMonthDate);
  }

  public boolean nextMonthIsHidden(Date date) {
    int year = DateUtils.getYear(date);
    int month = DateUtils.getMonth(date);

    Date firstOfNextMonthDate = DateUtils.getDate(year, month + 1, 1);

    return (isHidden(firstOfNextMonthDate) && !isLoading(firstOfNextMonthDate)
        && !moreVisibleRowsInMonth(firstOfNextMonthDate) && !moreLoadingRowsInMonth(firstOfNextMonthDate));
  }

  public Calendar getDateForIndex(int index) {
    return getDateForIndex(index, true);
  }

  /**
   * Without addExpandedPosition the index is a plain day offset from January 1; with it the index
   * is a visible position shifted past the hidden days before it.
   */
  public Calendar getDateForIndex(int index, boolean addExpandedPosition) {
    if (!addExpandedPosition) {
      Calendar temp = (Calendar)mFirstDay.clone();
      temp.add(Calendar.DATE, index);
      return temp;
    }
    else {
      Calendar temp = (Calendar)mFirstDay.clone();
      int hiddenBefore = getHiddenBefore(index, false);
      temp.add(Calendar.DATE, index + hiddenBefore);
      return temp;
    }
  }

  /**
   * Counts days from January 1; for a visible position it subtracts the hidden days before that
   * date, then clamps to 0..365, so January 5 with 3 hidden days before it gives 4 - 3 = 1.
   */
  public int getIndexForDate(Date date, boolean expandedPosition) {
    int retVal = DateUtils.subtractDays(date, mFirstDay.getTime());

    if (expandedPosition) {
      int hiddenBefore = getHiddenBefore(retVal, true);
      retVal -= hiddenBefore;
    }

    if (retVal < 0) {
      retVal = 0;
    }
    else if (retVal > MAX_DAYS_IN_YEAR - 1) {
      retVal = MAX_DAYS_IN_YEAR - 1;
    }

    return retVal;
  }

  public int getIndexForDate(Date date) {
    return getIndexForDate(date, true);
  }

  /**
   * Midnight on January 1 of the fixed year, in the default time zone, with 366 rows.
   */
  public void initializeDate() {
    int displayYear = BIRTHDAY_YEAR_IN_FUTURE;
    int displayMonth = Calendar.JANUARY;
    int displayDay = 1;

    int newCount = MAX_DAYS_IN_YEAR;

    mFirstDay = Calendar.getInstance();
    mFirstDay.set(displayYear, displayMonth, displayDay, 0, 0, 0);
    mFirstDay.set(Calendar.MILLISECOND, 0);

    mCount = newCount;
  }

  /**
   * A recycled view of the right type is reused; otherwise a new one is taken from the list view
   * and given the shared row cache.
   */
  public View getView(int index, View recycledViewDay, ViewGroup parent) {
    // grab a view from the list for our reserved index
    CalendarBirthdaysViewDay calendarViewDay;

    if (recycledViewDay instanceof CalendarBirthdaysViewDay) {
      calendarViewDay = (CalendarBirthdaysViewDay)recycledViewDay;
    }
    else {
      calendarViewDay = (CalendarBirthdaysViewDay)mListView.getListItemView();
      calendarViewDay.setReusableAppointmentsCache(mReusableAppointments);
    }

    CalendarAdapterBirthdays adapter = mListView.getCalendarAdapter();

    // get the day for the index and reset the day on the given view
    Day theDay = getDay(index);
    // The following day is passed as well, and the first visible row is flagged.
    Day nextDay = getDay(index + 1);
    calendarViewDay.setDay(theDay, nextDay, index, index == mListView.getFirstVisibleViewIdx(), adapter);

    return calendarViewDay;
  }

  public Day getDay(int index) {
    Date date = getDateForIndex(index).getTime();
    return mListView.getDay(date);
  }

  /**
   * Only rows that are not hidden count.
   */
  public int getCount() {
    return mCount - mHiddenCount;
  }

  /**
   * The year is fixed, so no earlier rows are ever added.
   */
  public void addPastRows(int rows, boolean moveToPresent) {
    // do nothing
  }

  @Override
  public void notifyDataSetChanged() {
    // The tables are rebuilt before super notifies the list, so it reads the new count and
    // positions.
    if (mBirthdaysExpanded) {
      unhideAll();
    }
    else {
      hideAllEmpty();
    }

    super.notifyDataSetChanged();
  }

  public Object getItem(int index) {
    return getDay(index);
  }

  public Day getFirstDayForItem(int index) {
    return getDay(index);
  }

  public Day getLastDayForItem(int index) {
    return getDay(index);
  }

  public long getItemId(int index) {
    return index;
  }

  public Object getItemForDate(Date date) {
    int index = getIndexForDate(date);
    return getItem(index);
  }

  public Day getDayForPosition(int position) {
    return getFirstDayForItem(position);
  }
}
