/*
 * Shows one week of a month calendar grid as a row of day cells, hosted by a ViewCalendarItemList
 * activity that the constructor takes from the context. setDaysAndAppointmentCache must run first:
 * it inflates one cell per shown day, wires each cell to the activity's shared click listener and
 * a shared item cache, and applies any row height set earlier. setDays then binds Day data to
 * those cells by position, and setInactive marks them inactive.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewCalendarItemList;
import com.cyrazo.data.model.Day;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarWeekInMonthView extends LinearLayout{

        private ViewCalendarItemList mActivity;
        private LayoutInflater mInflater;
        private List<CalendarWeekDayInMonthView> mDayViews;
        private View mShadow;
        private boolean mShadowIsVisible = true;
        private int mRowHeight = -1;

        public CalendarWeekInMonthView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The cast throws ClassCastException if this view is inflated from any other kind of
            // context.
            mActivity = (ViewCalendarItemList)context;
            mInflater = mActivity.getLayoutInflater();
            mDayViews = new ArrayList<CalendarWeekDayInMonthView>();
        }

        /**
         * Each call appends another full set of cells, because neither the layout nor mDayViews is
         * cleared first.
         */
        public void setDaysAndAppointmentCache(CalendarWeekDayInMonthView.ReusableCalendarItemCache appointmentCache) {
            CalendarWeekDayClickListener listener = mActivity.getDayClickListener();
            for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
                CalendarWeekDayInMonthView day =
                    (CalendarWeekDayInMonthView)mInflater.inflate(R.layout.calendar_week_day, this, false);
                day.setReusableAppointmentCache(appointmentCache);
                day.setOnClickListener(listener);
                day.setOnLongClickListener(listener);
                // Only a height set through setRowHeight before this call is applied, and later
                // changes do not resize existing cells.
                if (mRowHeight > 0) {
                    ViewGroup.LayoutParams params = day.getLayoutParams();
                    params.height = mRowHeight;
                    day.setLayoutParams(params);
                }
                addView(day);
                mDayViews.add(day);
            }
        }

        protected void setRowHeight(int rowHeight) {
            // Zero or negative values are ignored, so the default -1 stays in place.
            if (rowHeight > 0) {
                mRowHeight = rowHeight;
            }
        }

        protected int getRowHeight() {
            return mRowHeight;
        }

        public int getDayViewsCount() {
            return mDayViews.size();
        }

        public void setDays(List<Day> days, Date currentDate) {

            // For example, with 2 days shown and an offset of 3, cells 0 and 1 get days[3] and
            // days[4], so days needs at least offset plus shown-day entries.
            for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
                int twodayOffset = mActivity.getTwoDayOffset();
                // the offset only applies when fewer than seven days are shown
                if (mActivity.getDaysInWeek() == 7){
                    twodayOffset = 0;
                }
                Day day = days.get(twodayOffset + i);
                mDayViews.get(i).setDay(day,
                                        currentDate != null && day.getDate().equals(currentDate));
            }
        }

        public CalendarWeekDayInMonthView getDay(int index) {
            // A negative index still throws.
            return index < mDayViews.size() ? mDayViews.get(index) : null;
        }

        public void setShadowVisible(boolean visible) {
            if (visible != mShadowIsVisible) {
                mShadowIsVisible = visible;
                if (mShadow != null) {
                    mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        public void setInactive() {
            for (int i = 0; i < mActivity.getDaysInWeek(); i++) {
                // getDay returns null past the created cells, so before setup this does nothing.
                CalendarWeekDayInMonthView day = getDay(i);
                if (day != null) {
                    day.setActive(false);
                }
            }
        }
}
