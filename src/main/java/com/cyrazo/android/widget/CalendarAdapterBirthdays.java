package com.cyrazo.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * An adapter to provide data to the calendar view.
 */
public class CalendarAdapterBirthdays extends BaseAdapter
{

    private final CalendarListViewBirthdays mListView;
    private Calendar mFirstDay;
    protected int mCount;
    private int mHiddenCount = 0;

    private final int[] mContractedPositionExpandedIndex = new int[MAX_DAYS_IN_YEAR];
    private final int[] mHiddenBeforeExpandedPosition = new int[MAX_DAYS_IN_YEAR];
    private final boolean[] mPositionIsHidden = new boolean[MAX_DAYS_IN_YEAR];
    private final boolean[] mPositionIsEmpty = new boolean[MAX_DAYS_IN_YEAR];
    private final boolean[] mPositionIsLoading = new boolean[MAX_DAYS_IN_YEAR];
    private final boolean[] mMoreVisibleRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];
    private final boolean[] mMoreLoadingRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];
    private final boolean[] mPreviousVisibleRowsInMonth = new boolean[MAX_DAYS_IN_YEAR];
    public static final int EMPTY_COUNT = 12;

    private boolean mBirthdaysExpanded = false;

    public static final int MAX_DAYS_IN_YEAR = 366;
    /**
     * Fixed year so month and weekday of birthdays are computed against one leap year; 2092 is a
     * leap year, which fills all MAX_DAYS_IN_YEAR positions including February 29.
     */
    public static final int BIRTHDAY_YEAR_IN_FUTURE = 2092; // Constant year used for birthdays
    protected LinkedList<CalendarItemRow> mReusableAppointments;

    /**
     * Constructs a new instance.
     *
     * @param listView ListView to which the arrays belong
     */
    public CalendarAdapterBirthdays(CalendarListViewBirthdays listView)
    {
        mListView = listView;
        mReusableAppointments = new LinkedList<CalendarItemRow>();
        initializeDate();
    }

    public void setExpanded(boolean expanded)
    {
        mBirthdaysExpanded = expanded;
    }

    // returns the number of hidden days before a certain position
    public int getHiddenBefore(int hiddenPosition, boolean expanded)
    {
        if (hiddenPosition < 0)
        {
            hiddenPosition = 0;
        }
        if (expanded)
        {
            int expandedPositionIndex = hiddenPosition;
            if (expandedPositionIndex > MAX_DAYS_IN_YEAR - 1)
            {
                expandedPositionIndex = MAX_DAYS_IN_YEAR - 1;
            }
            return mHiddenBeforeExpandedPosition[expandedPositionIndex];
        }
        else
        {
            int contractedPositionIndex = hiddenPosition;
            // The contracted list has only MAX_DAYS_IN_YEAR - mHiddenCount entries, so the index
            // is clamped to the last valid one; with 300 hidden days that is 65.
            int maxContractedPosition = MAX_DAYS_IN_YEAR - 1 - mHiddenCount;
            if (contractedPositionIndex > maxContractedPosition)
            {
                contractedPositionIndex = maxContractedPosition;
            }
            // Maps the contracted row back to its day-of-year position before reading the hidden
            // count.
            int  expandedPositionIndex = mContractedPositionExpandedIndex[contractedPositionIndex];
            return mHiddenBeforeExpandedPosition[expandedPositionIndex];
        }
    }


    /**
     * Marks the specified position hidden
     *
     * @param hiddenPosition position index
     */
    private void hidePosition(int hiddenPosition)
    {
        if (!mPositionIsHidden[hiddenPosition])
        {
            mPositionIsHidden[hiddenPosition] = true;
            mHiddenCount++;
        }
    }

    /**
     * Unhides the specified position
     *
     * @param unHiddenPosition position index
     */
    private void unhidePosition(int unHiddenPosition)
    {
        if (mPositionIsHidden[unHiddenPosition]) {
            mPositionIsHidden[unHiddenPosition] = false;
            mHiddenCount--;
        }
    }

    /**
     * Resets all hidden data and unhides all positions
     */
    private void unhideAll()
    {
        for (int i = 0; i < MAX_DAYS_IN_YEAR; i++)
        {
            mMoreVisibleRowsInMonth[i] = true;
            mMoreLoadingRowsInMonth[i] = true;
            mPreviousVisibleRowsInMonth[i] = true;
            mPositionIsEmpty[i] = false;
            mPositionIsLoading[i] = false;
            mPositionIsHidden[i] = false;
            // With nothing hidden, contracted and expanded positions are the same.
            mContractedPositionExpandedIndex[i] = i;
            mHiddenBeforeExpandedPosition[i] = 0;
        }
        mHiddenCount = 0;
    }

    /**
     * Marks all meaningless days hidden
     */
    private void hideAllEmpty()
    {
        // Contraction only works when the list starts on the first of January, because positions
        // double as day-of-year offsets; otherwise the current hidden state is kept.
        if (mFirstDay.get(Calendar.DAY_OF_YEAR) != 1) {
            return;
        }

        // mark all the days based on whether they are empty or not
        Calendar day = (Calendar) (mFirstDay.clone());
        int expandedPosition = 0;
        int contractedPosition = 0;
        do
        {
            Date date = day.getTime();
            Day dayItem = mListView.getDay(date);
            boolean isFirstDayOfMonth = DateUtils.isFirstDayOfMonth(date);
            boolean isLastDayOfMonth = DateUtils.isLastDayOfMonth(date);

            // Looks back one day: a run of empty or loading days inherits the flag of the day
            // before it, so the flag tells whether any shown-with-content day came earlier in the
            // same month.
            if (isFirstDayOfMonth || expandedPosition == 0) {
                mPreviousVisibleRowsInMonth[expandedPosition] = false;
            } else if (mPositionIsEmpty[expandedPosition - 1] ||
                    mPositionIsLoading[expandedPosition - 1]) {
                mPreviousVisibleRowsInMonth[expandedPosition] =
                        mPreviousVisibleRowsInMonth[expandedPosition - 1];
            } else {
                mPreviousVisibleRowsInMonth[expandedPosition] = true;
            }

            List<CalendarItem> calendarItems = dayItem.getCalendarItems();
            boolean isLoading = calendarItems == null;
            boolean isEmpty = isLoading || calendarItems.isEmpty();
            // The last day of a month is always kept, even when empty, so every month keeps at
            // least one row in the contracted list.
            boolean shouldHideEmpty = (isEmpty || isLoading) && !isLastDayOfMonth;
            mPositionIsEmpty[expandedPosition] = isEmpty;
            mPositionIsLoading[expandedPosition] = isLoading;
            // Number of hidden days so far; a visible day at expanded position 5 after 3 hidden
            // ones sits at contracted position 2, so 5 - 2 = 3.
            mHiddenBeforeExpandedPosition[expandedPosition] = expandedPosition - contractedPosition;
            if (shouldHideEmpty) {
                hidePosition(expandedPosition);
            } else {
                unhidePosition(expandedPosition);
                mContractedPositionExpandedIndex[contractedPosition] = expandedPosition;
                contractedPosition++;
            }
            day.add(Calendar.DATE, 1);
            expandedPosition++;
        }
        while (expandedPosition < MAX_DAYS_IN_YEAR);

        //mark days depending on whether the next day has any visible (non-empty) rows in the month
        do {
            // The first loop leaves expandedPosition at MAX_DAYS_IN_YEAR and day one past the last
            // position, so both step back first.
            expandedPosition--;
            day.add(Calendar.DATE, -1);
            Date date = day.getTime();
            boolean isLastDayOfMonth = DateUtils.isLastDayOfMonth(date);
            // The last day of a month has nothing after it in the month, so both look-ahead flags
            // stop there and never carry into the next month.
            if (isLastDayOfMonth) {
                mMoreVisibleRowsInMonth[expandedPosition] = false;
                mMoreLoadingRowsInMonth[expandedPosition] = false;
            }
            else
            {
                if (mPositionIsEmpty[expandedPosition + 1]||
                        mPositionIsLoading[expandedPosition + 1]) {
                    mMoreVisibleRowsInMonth[expandedPosition] =
                            mMoreVisibleRowsInMonth[expandedPosition + 1];
                } else {
                    mMoreVisibleRowsInMonth[expandedPosition] = true;
                }
                // A loading day after this one makes the flag true; an empty but loaded day passes
                // the later day's flag through.
                if (mPositionIsLoading[expandedPosition + 1]) {
                    mMoreLoadingRowsInMonth[expandedPosition] = true;
                } else {
                    mMoreLoadingRowsInMonth[expandedPosition] =
                            mMoreLoadingRowsInMonth[expandedPosition + 1];
                }
            }
        } while (expandedPosition > 0);
    }

    /**
     * Checks if the specified position is hidden or not
     *
     * @param date
     * @return true if position is hidden; false otherwise
     */
    private boolean isHidden(Date date)
    {
        int position = getIndexForDate(date, false);
        return mPositionIsHidden[position];
    }

    /**
     * Checks if the specified position is loading or not
     *
     * @param date
     * @return true if position is loading; false otherwise
     */
    private boolean isLoading(Date date)
    {
        int position = getIndexForDate(date, false);
        return mPositionIsLoading[position];
    }

    public boolean moreVisibleRowsInMonth(Date date)
    {
        int position = getIndexForDate(date, false);
        return mMoreVisibleRowsInMonth[position];
    }

    public boolean moreLoadingRowsInMonth(Date date)
    {
        int position = getIndexForDate(date, false);
        return mMoreLoadingRowsInMonth[position];
    }

    public boolean previousVisibleRowsInMonth(Date date)
    {
        int position = getIndexForDate(date, false);
        return mPreviousVisibleRowsInMonth[position];
    }

    public boolean monthIsHidden(Date date) {
        Date firstOfMonth = DateUtils.getFirstOfMonth(date);
        return (isHidden(firstOfMonth) && !isLoading(firstOfMonth) &&
                !moreVisibleRowsInMonth(firstOfMonth) && !moreLoadingRowsInMonth(firstOfMonth));
    }

    public boolean monthIsLoading(Date date) {
        Date firstOfMonth = DateUtils.getFirstOfMonth(date);
        return (isLoading(firstOfMonth) ||
                moreLoadingRowsInMonth(firstOfMonth));
    }

    public boolean nextMonthIsHidden(Date date) {
        // Month 12 plus one is handed to DateUtils.getDate as is; whether it rolls into the next
        // year depends on that method.
        Date nextMonth = DateUtils.getDate(DateUtils.getYear(date),DateUtils.getMonth(date) + 1, 1);
        return (isHidden(nextMonth) && !isLoading(nextMonth) &&
                !moreVisibleRowsInMonth(nextMonth) && !moreLoadingRowsInMonth(nextMonth));
    }

    /**
     * Returns the date shown at the given position, skipping hidden days.
     */
    public Calendar getDateForIndex(int position)
    {
        return getDateForIndex(position, true);
    }

    public Calendar getDateForIndex(int position, boolean expanded)
    {
        if (!expanded)
        {
            Calendar calendar = (Calendar)(mFirstDay.clone());
            calendar.add(Calendar.DATE, position);
            return calendar;
        }
        else
        {
            Calendar calendar = (Calendar)(mFirstDay.clone());
            int expandedPosition = position;
            // The flag is passed as false here on purpose: the position given is a contracted row,
            // and adding the days hidden before it gives the offset from the first day, e.g. row 2
            // with 3 hidden before it is day 5.
            int hiddenBefore = getHiddenBefore(expandedPosition, false);
            int adjustedPosition = expandedPosition + hiddenBefore;
            calendar.add(Calendar.DATE, adjustedPosition);
            return calendar;
        }
    }

    public int getIndexForDate(Date date, boolean expanded)
    {
        int expandedPosition = DateUtils.subtractDays(date, mFirstDay.getTime());
        if (expanded)
        {
            // Turns a day offset into a contracted row by removing the hidden days before it.
            expandedPosition -= getHiddenBefore(expandedPosition, true);
        }
        // Dates outside the year clamp to the first or last position, so lookups into the
        // fixed-size arrays stay in range.
        if (expandedPosition < 0) {
            expandedPosition = 0;
        } else if (expandedPosition > MAX_DAYS_IN_YEAR - 1) {
            expandedPosition = MAX_DAYS_IN_YEAR - 1;
        }
        return expandedPosition;
    }

    public int getIndexForDate(Date date)
    {
        return getIndexForDate(date, true);
    }

    /**
     * Initialize the first day of the calendar
     */
    public void initializeDate()
    {
        mFirstDay = Calendar.getInstance();
        mFirstDay.set(BIRTHDAY_YEAR_IN_FUTURE, Calendar.JANUARY, 1, 0, 0, 0);
        mFirstDay.set(Calendar.MILLISECOND, 0);
        mCount = MAX_DAYS_IN_YEAR;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        CalendarBirthdaysViewDay activeView = null;
        if (convertView instanceof CalendarBirthdaysViewDay)
        {
            activeView = (CalendarBirthdaysViewDay) convertView;
        }
        else
        {
            activeView = (CalendarBirthdaysViewDay) mListView.getListItemView();
            activeView.setReusableAppointmentsCache(mReusableAppointments);
        }

        CalendarAdapterBirthdays adapter = mListView.getCalendarAdapter();
        // The next day is passed too, so the row can tell whether a month boundary follows it.
        activeView.setDay(getDay(index), getDay(index+1), index, (index == mListView.getFirstVisibleViewIdx()), adapter);
        return activeView;
    }

    public Day getDay(int pos)
    {
        Date theDate = getDateForIndex(pos).getTime();
        return mListView.getDay(theDate);
    }

    /**
     * Returns the number of items
     *
     * @return The number of items
     */
    @Override
    public int getCount()
    {
        // Hidden rows are left out of the count, so the list view only ever asks for visible
        // positions.
        return mCount- mHiddenCount;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The hidden state is rebuilt before the base class tells the list view, so getCount and
        // getView already reflect the new data.
        if (mBirthdaysExpanded)
        {
            unhideAll();
        }
        else
        {
            hideAllEmpty();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return getDay(position);
    }

    /**
     * Returns the first day associated with a position
     *
     * @param position position in the adapter
     * @return first Day definition
     */
    public Day getFirstDayForItem(int position)
    {
        return getDay(position);
    }

    /**
     * Returns the last day associated with a position
     *
     * @param position position in the adapter
     * @return last Day definition
     */
    public Day getLastDayForItem(int position)
    {
        return getDay(position);
    }

    public Object getItemForDate(Date date) {
        return getItem(getIndexForDate(date));
    }

    public Day getDayForPosition(int position)
    {
        return getFirstDayForItem(position);
    }

    @Override
    public long getItemId(int index)
    {
        return index;
    }
}
