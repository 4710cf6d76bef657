/*
 * Month view built from week rows supplied by CalendarAdapterMonth, each row a
 * CalendarWeekInMonthView of day views. zoomIn maps a tap position to a day and a column, switches
 * the activity to a two-day week there and makes that day active; zoomOut returns to a seven-day
 * week. setActiveDate in two-day mode moves the two-day window when the date falls outside it,
 * then highlights the active day among the rows now laid out.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrazo.android.R;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.util.DateUtils;

import java.util.Date;

/**
 * Main month view
 */
public class CalendarListViewMonth extends CalendarListView
{
    private CalendarAdapterMonth mMonthAdapter;

    public CalendarListViewMonth(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        bindListViewListener();
    }

    /**
     * Lazily creates the month adapter, since the base constructor calls this before this class's
     * constructor body runs.
     */
    @Override
    public CalendarAdapter getCalendarAdapter()
    {
        if (mMonthAdapter == null)
        {
            mMonthAdapter = new CalendarAdapterMonth(this);
            setCalendarAdapter(mMonthAdapter);
        }

        return mMonthAdapter;
    }

    /**
     * x and y are in this list's coordinates; a day view's left edge is offset by its row's left
     * edge to compare with x.
     */
    public void zoomIn(float x, float y)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            Rect r = new Rect();
            view.getHitRect(r);
            if (r.contains((int)x, (int)y))
            {
                if (view instanceof CalendarWeekInMonthView)
                {
                    CalendarWeekInMonthView weekView = (CalendarWeekInMonthView)view;
                    for (int j = 0; j < weekView.getChildCount(); j++)
                    {
                        View dayView = weekView.getChildAt(j);
                        if (dayView instanceof CalendarWeekDayInMonthView)
                        {
                            CalendarWeekDayInMonthView weekDayView = (CalendarWeekDayInMonthView)dayView;
                            final int loWidthBound = dayView.getLeft() + view.getLeft();
                            final int hiWidthBound = loWidthBound + weekDayView.getWidth();
                            if (loWidthBound < x && x < hiWidthBound)
                            {
                                // Example: a tap in the left half of column 3 gives offset -1 and
                                // column 2; if it is also above the row's middle, the offset
                                // becomes -8, a week earlier. A left-half tap in column 0 keeps
                                // offset 0 and column 0.
                                int dayOfTwoDayOffset = 0;
                                final float widthDelta = x - loWidthBound;
                                final float halfWidth = weekDayView.getWidth() / 2;
                                // A tap in the left half of a day picks the day before it as the
                                // first of the two days; in column 0 the tapped day stays first.
                                final boolean usePreviousWeekRow = widthDelta < halfWidth;
                                if (usePreviousWeekRow)
                                {
                                    if (j > 0)
                                    {
                                        dayOfTwoDayOffset--;
                                        j--;
                                    }
                                }

                                final float middleYRow = r.centerY();
                                if (y < middleYRow)
                                {
                                    dayOfTwoDayOffset -= 7;
                                }

                                final Date clickedDate = DateUtils.getDatePlusDays(weekDayView.getDate(), dayOfTwoDayOffset);

                                // Switch to the two day week at the tapped column
                                mActivity.switchToTwoDayWeek(j);

                                // Update the data
                                mActivity.dataUpdatedInternal();
                                // On a platform without setScaleX/setScaleY the error is swallowed
                                // and the scale stays as it was.
                                try
                                {
                                    setScaleX(1.0f);
                                    setScaleY(1.0f);
                                }
                                catch (NoSuchMethodError e)
                                {
                                }
                                setActiveDate(clickedDate, true);
                                mActivity.setWindowShade(false);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no day view lies under the tap.
        mActivity.setWindowShade(false);
    }

    @Override
    public CalendarProvider.SelectedCalendarAPI getAPI()
    {
        return CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
    }

    /**
     * Leaves the active date unchanged and resets any scale before closing the window shade.
     */
    public void zoomOut()
    {
        mActivity.switchToSevenDayWeek();
        mActivity.dataUpdatedInternal();
        try
        {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
        catch (NoSuchMethodError e)
        {
        }
        mActivity.setWindowShade(false);
    }

    public CalendarAdapterMonth getMonthAdapter()
    {
        return mMonthAdapter;
    }

    @Override
    public View getListItemView()
    {
        // Each new row gets the current height share, so rows created before layout get height 0.
        CalendarWeekInMonthView v = (CalendarWeekInMonthView)mActivity.getLayoutInflater().inflate(R.layout.calendar_week, this, false);
        v.setRowHeight(getRowHeight());
        return v;
    }

    @Override
    public boolean hasLoadPastRow()
    {
        return true;
    }

    /**
     * Integer division of the list height; 900 pixels over 6 rows gives 150 per row.
     */
    private int getRowHeight()
    {
        return getHeight() / mActivity.getMonthViewRows();
    }

    @Override
    public void setActiveDate(Date date, boolean animate)
    {
        setActiveDate(date, animate, true);
    }

    /**
     * d is the date's column, the number of days since the adapter's first date modulo 7. A diff
     * of 0 or 1 means the date already lies in the shown pair. Example: offset 3 and d 5 give diff
     * 2, so the window moves to column 5; d 6 becomes 5 so the pair covers columns 5 and 6.
     */
    private void setActiveDate(Date date, boolean animate, boolean updateElements)
    {
        if (animate)
        {
            if (mActivity.getDaysInWeek() == 2)
            {
                int d = DateUtils.subtractDays(date, getMonthAdapter().getFirstDate()) % CalendarAdapterMonth.DAYS_IN_WEEK;
                int diff = d - mActivity.getTwoDayOffset();
                if (diff < 0 || diff > 1)
                {
                    if (d == 6)
                    {
                        // Keep the two day window inside the week
                        d = 5;
                    }
                    mActivity.switchToTwoDayWeek(d);
                    mActivity.dataUpdatedInternal();
                }
            }
        }
        // Runs after any window switch, so the scroll and highlight use the new layout.
        super.setActiveDate(date, animate);
        if (updateElements)
            updateActiveElements();
    }

    @Override
    public void activeDateUpdatedByScrolling(Date date, boolean update)
    {
        // Makes the first day of the first visible week active without scrolling; unlike the week
        // view, no highlight update follows.
        if (update)
        {
            super.setActiveDate(mMonthAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false);
        }
    }

    @Override
    public void updateActiveElements()
    {
        // All rows are cleared first, since the previous active day may still be on screen.
        clearActiveDay();
        CalendarWeekDayInMonthView dayView = getViewForDate(getActiveDate());
        if (dayView != null)
        {
            dayView.setActive(true);
        }
        saveAdvertisingInformation();
    }

    private void clearActiveDay()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view instanceof CalendarWeekInMonthView)
            {
                ((CalendarWeekInMonthView)view).setInactive();
            }
        }
    }

    /**
     * Finds the day view among laid-out children by day distance from the first visible row.
     * Example: 10 days after that row's first day gives week row 1, column 3, child 1 plus the
     * header offset. Returns null for earlier dates or rows not laid out.
     */
    private CalendarWeekDayInMonthView getViewForDate(Date d)
    {
        CalendarWeekDayInMonthView dayView = null;
        int headerOffset = mFirstViewIsHeader ? 1 : 0;
        View weekInMonthView = getChildAt(headerOffset);
        if (weekInMonthView instanceof CalendarWeekInMonthView)
        {
            Date firstMonthDate = ((CalendarWeekInMonthView)weekInMonthView).getDay(0).getDate();
            if (d.before(firstMonthDate))
            {
                return dayView;
            }

            // offset in the month (number of days from the first day in month)
            int monthOffset = DateUtils.subtractDays(d, firstMonthDate);

            // calculate the week row and and day in week
            int weekRowInMonth = monthOffset / CalendarAdapterMonth.DAYS_IN_WEEK;
            int dayInWeek = monthOffset % CalendarAdapterMonth.DAYS_IN_WEEK;

            // get specific view for that date
            View weekRow = getChildAt(weekRowInMonth + headerOffset);
            if (weekRow != null && weekRow instanceof CalendarWeekInMonthView)
            {
                dayView = ((CalendarWeekInMonthView)weekRow).getDay(dayInWeek);
            }
        }

        // return the view (null if not loaded)
        return dayView;
    }

    public void setTwoDayOffset(int newOffset)
    {
        mActivity.setTwoDayOffset(newOffset);
    }

}
