/*
 * Month grid of week rows built on the week list, with the load-past header always shown. zoomIn
 * maps a tap to a day cell and switches the activity to a two-day view around it, while zoomOut
 * returns to seven days; both reset the view's scale and close the window shade. Active-date
 * changes keep the two-day offset covering the chosen date and repaint the highlight, whose cell
 * is found by counting days from the first visible week row.
 */
package com.cyrazo.androidfree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Date;

public class CalendarListViewMonth extends CalendarListView {
    /**
     * Created once by getCalendarAdapter, which the base constructor calls.
     */
    private CalendarAdapterMonth mMonthAdapter;

    /**
     * CalendarListViewMonth constructor
     * 
     * @param activity
     * @param attrs
     */
    public CalendarListViewMonth(Context activity, AttributeSet attrs) {
        super(activity, attrs);
        // Listener binding waits until super has attached the adapter.
        bindListViewListener();
    }

    public boolean hasLoadPastRow() {
        return true;
    }
    
    public CalendarAdapter getCalendarAdapter() {
        if (mMonthAdapter == null) {
            mMonthAdapter = new CalendarAdapterMonth(CalendarListViewMonth.this);
            setCalendarAdapter(mMonthAdapter);
        }
        return mMonthAdapter;
    }

    @SuppressLint("NewApi")
    public void zoomIn(float x, float y) {
        // Hit-tests each visible row, then each day column inside it; adding the row's left to the
        // column's left gives the column's x in list coordinates.
        for (int i = 0; i < getChildCount(); i++) {
            View v = this.getChildAt(i);
            Rect hitRect = new Rect();
            v.getHitRect(hitRect);
            if (hitRect.contains((int) x, (int) y)) {
                if (v instanceof CalendarWeekInMonthView) {
                    CalendarWeekInMonthView w = (CalendarWeekInMonthView) v;
                    for (int j = 0; j < w.getChildCount(); j++) {
                        View col = w.getChildAt(j);
                        if (col instanceof CalendarWeekDayInMonthView) {
                            CalendarWeekDayInMonthView day = (CalendarWeekDayInMonthView) col;
                            int childX = col.getLeft() + v.getLeft();
                            if (childX < x && x < childX + day.getWidth()) {
                                // E.g. a tap on the left half of column 3 in the top half of its
                                // row gives offset 2 and daysToAdd -8.
                                int offset = j, daysToAdd = 0;
                                // A tap on the left half of a day moves one day back, and the
                                // two-day offset moves back too; in column 0 neither moves. A tap
                                // on the top half of the row moves back one more week.
                                if (x - childX < day.getWidth() / 2) {
                                    if (offset > 0) {
                                        daysToAdd--;
                                        offset--;
                                    }
                                }
                                if (y < hitRect.centerY()) {
                                    daysToAdd -= 7;
                                }
                                Date date = day.getDate();
                                date = DateUtils.getDatePlusDays(date, daysToAdd);
                                mActivity.switchToTwoDayWeek(offset);
                                mActivity.dataUpdated();
                                // setScaleX and setScaleY need API 11; catching NoSuchMethodError
                                // lets older platforms skip the reset.
                                try {
                                    this.setScaleX(1.0f);
                                    this.setScaleY(1.0f);
                                }
                                catch (NoSuchMethodError e) {
                                }
                                setActiveDate(date, true);
                                mActivity.setWindowShade(false);
                                // Only the first day cell found under the tap is used.
                                return;
                            }
                        }
                    }
                }
            }
        }
        // A tap on no day cell, such as on the header, only closes the shade.
        mActivity.setWindowShade(false);
    }

    public CalendarProvider.SelectedCalendarAPI getAPI() {
        return CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
    }
    
    @SuppressLint("NewApi")
    public void zoomOut() {
        mActivity.switchToSevenDayWeek();
        mActivity.dataUpdated();
        try {
            this.setScaleX(1.0f);
            this.setScaleY(1.0f);
        }
        catch (NoSuchMethodError e) {
        }

        mActivity.setWindowShade(false);
    }

    public CalendarAdapterMonth getMonthAdapter() {
        return mMonthAdapter;
    }

    @Override
    public View getListItemView() {
        CalendarWeekInMonthView row = (CalendarWeekInMonthView) mActivity.getLayoutInflater().inflate(R.layout.calendar_week, this, false);
        // Rows take an equal share of the list height, so the list must already be laid out.
        row.setRowHeight(getRowHeight());
        return row;
    }
    
    private int getRowHeight() {
        // Integer division, e.g. 600 px over 6 rows gives 100 px each with any remainder dropped;
        // zero rows would throw ArithmeticException.
        return getHeight() / mActivity.getMonthViewRows();
    }

    private void setActiveDate(Date date, boolean doScroll, boolean doHighlight) {
        // In two-day mode, days % 7 is the date's column counted from the adapter's first date; if
        // it is not one of the two columns starting at the current offset, the offset moves to
        // that column. Column 6 becomes offset 5 so the pair stays inside the week, e.g. 20 days
        // gives column 6 and shows columns 5 and 6.
        if (doScroll && mActivity.getDaysInWeek() == 2) {
            int days = DateUtils.subtractDays(date, getMonthAdapter().getFirstDate());
            int index = days % 7 - mActivity.getTwoDayOffset();
            if (index < 0 || index > 1) {
                int offset = days % 7;
                if (offset == 6) {
                    offset = 5;
                }
                mActivity.switchToTwoDayWeek(offset);
                mActivity.dataUpdated();
            }
        }

        super.setActiveDate(date, doScroll);
        if (doHighlight){
            updateActiveElements();
        }
    }

    @Override
    public void setActiveDate(Date date, boolean doScroll)
    {
        setActiveDate(date, doScroll, true);
    }

    @Override
    public void activeDateUpdatedByScrolling(Date activeDate, boolean userInitiated)
    {
        if (userInitiated)
            setActiveDate(mMonthAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false, false);
    }

    @Override
    public void updateActiveElements() {
        // Every row is cleared first so only one cell ends up marked; nothing is marked when the
        // active date's row is off screen.
        clearActiveDay();

        Date activeDate = getActiveDate();
        CalendarWeekDayInMonthView activeView = getViewForDate(activeDate);

        if (activeView != null) {
            activeView.setActive(true);
        }
    }

    private void clearActiveDay() {
        for (int i = 0; i < getChildCount(); i++) {
            View row = this.getChildAt(i);
            if (row instanceof CalendarWeekInMonthView) {
                CalendarWeekInMonthView w = (CalendarWeekInMonthView) row;
                w.setInactive();
            }
        }
    }

    private CalendarWeekDayInMonthView getViewForDate(Date date) {
        CalendarWeekDayInMonthView returnView = null;
        // Child 0 is the load-past header while it is visible, so the first week row is then child
        // 1.
        int firstVisibleWeek = mFirstViewIsHeader ? 1 : 0;
        View row = this.getChildAt(firstVisibleWeek);
        if (row instanceof CalendarWeekInMonthView) {
            CalendarWeekInMonthView w = (CalendarWeekInMonthView) row;
            CalendarWeekDayInMonthView d = w.getDay(0);
            Date firstVisibleDate = d.getDate();
            if (date.before(firstVisibleDate)) {
                returnView = null;
            }
            else {
                // Row and column come from the day count, e.g. 10 days after the first visible day
                // is row 1, column 3; a row past the last visible child gives null.
                int days = DateUtils.subtractDays(date, firstVisibleDate);
                int offset = days / 7;
                int index = days % 7;
                View r2 = this.getChildAt(offset + firstVisibleWeek);
                if (r2 != null && r2 instanceof CalendarWeekInMonthView) {
                    w = (CalendarWeekInMonthView) r2;
                    returnView = w.getDay(index);
                }
            }
        }
        return returnView;
    }

    public void setTwoDayOffset(int offset) {
        mActivity.setTwoDayOffset(offset);
    }
}
