/*
 * Stand-alone list of birthday days using the same scrolling and date-request scheme as the week
 * list, but with no header row and no range clamping. The constructor attaches the adapter and the
 * scroll listener; the activity later calls setupHeaderView, which supplies the month label and
 * turns on highlighting. Scrolling records the first and last visible positions and posts an
 * active-range update, while a requested date is moved into the year of the current active date
 * and applied once the list is idle. Scroll-state changes and requested months are also passed to
 * the activity.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewBirthdayItemList;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Birthday calendar View
 * 
 */
public class CalendarListViewBirthdays extends ListView {

    /**
     * Created lazily by getCalendarAdapter; the constructor calls it, so later methods can rely on
     * it being set.
     */
    private CalendarAdapterBirthdays mBirthdaysAdapter;
    private int mScrollState;
    private TextView mBirthdayMonthView = null;

    /**
     * Stays false until setupHeaderView runs; until then updateActiveElements does nothing.
     */
    private boolean mInitialized = false;
    private int mFirstVisibleViewIdx = -1;
    private int mLastVisibleViewIdx = -1;

    private Date mDatePendingRequest = null;
    private Date mActiveDate = null;
    ViewBirthdayItemList mActivity;

    /**
     * CalendarListViewBirthdays constructor
     * 
     * @param activity
     * @param attrs
     */
    public CalendarListViewBirthdays(Context activity, AttributeSet attrs) {
        super(activity, attrs);
        // The hosting context must be a ViewBirthdayItemList, or this cast throws
        // ClassCastException.
        mActivity = (ViewBirthdayItemList) activity;
        setupListView();

        getCalendarAdapter();

        // Bound last so the adapter is attached before the listener and the posted initial
        // selection.
        bindListViewListener();
    }

    public boolean hasLoadPastRow() {
        return false;
    }
    
    public CalendarAdapterBirthdays getCalendarAdapter() {
        if (mBirthdaysAdapter == null) {
            mBirthdaysAdapter = new CalendarAdapterBirthdays(this);
            setAdapter(mBirthdaysAdapter);
        }

        return mBirthdaysAdapter;
    }
    
    public CalendarProvider.SelectedCalendarAPI getAPI() {
        return CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API;
    }
    
    public void fulfillActiveDateRequest() {
        if (mDatePendingRequest != null) {
            // Keeps the requested month and day but takes the year of the current active date, at
            // midnight with milliseconds cleared; e.g. day 14 of month M with an active date in
            // year Y gives day 14, month M, year Y at 00:00:00.000. Calendar is lenient by
            // default, so a day missing from that year rolls into the next month.
            Calendar dateInActiveYear = Calendar.getInstance();
            dateInActiveYear.set(DateUtils.getYear(getActiveDate()), DateUtils.getMonth(mDatePendingRequest), DateUtils.getDayOfMonth(mDatePendingRequest),0,0,0);
            dateInActiveYear.set(Calendar.MILLISECOND, 0);
            setActiveDate(dateInActiveYear.getTime(), true);
            mDatePendingRequest = null;
        }
    }

    /**
     * Used to inform birthday list to expand all birthdays or not.
     * 
     * @param newBirthdaysExpanded
     */
    public void setExpanded(boolean newBirthdaysExpanded) {
        mBirthdaysAdapter.setExpanded(newBirthdaysExpanded);
    }

    public void notifyDataSetChanged() {
        mBirthdaysAdapter.notifyDataSetChanged();
    }

    public void setupHeaderView(ViewGroup header) {
        // The inflated layout is attached to the given group, so birthday_month is looked up
        // inside it.
        mActivity.getLayoutInflater().inflate(R.layout.calendar_birthdays_date_header, header, true);
        mBirthdayMonthView = (TextView) header.findViewById(R.id.birthday_month);
        mInitialized = true;
        updateActiveElements();
    }

    public void setBirthdayHeaderText(String newText) {
        // Needs setupHeaderView to have run first, since that is where the label view is found.
        mBirthdayMonthView.setText(newText);
    }

    /**
     * Listener for a date header: a click, or Enter or D-pad center released, creates a birthday
     * item on the stored date.
     */
    public static class DateHeaderListener implements OnClickListener, OnKeyListener {
        private ViewBirthdayItemList mActivity;
        private Date mDate;

        public DateHeaderListener(ViewBirthdayItemList activity, Date date) {
            mActivity = activity;
            mDate = date;
        }

        @Override
        public void onClick(View v) {
            mActivity.createAppointment(mDate, "Day Header", CalendarItem.CalendarItemType.CALENDAR_TYPE_BIRTHDAY);
        }

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-up of these two keys counts, so one press fires once; returning true
            // consumes it, and any other key is passed on.
            boolean result = (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                    && event.getAction() == KeyEvent.ACTION_UP;
            if (result) {
                onClick(v);
            }

            return result;
        }

    }

    public View getListItemView() {
        return mActivity.getLayoutInflater().inflate(R.layout.appointments_birthday, this, false);
    }

    public void updateActiveElements() {
        if (mInitialized) {
            int firstVisibleDay = 0;

            // The active adapter index minus the first visible index gives its child slot; e.g.
            // active 12 with first visible 10 marks child 2. An active item off screen matches no
            // child, so none is marked.
            int activeDayPos = getActiveViewIdx() +  firstVisibleDay - getFirstVisibleViewIdx();

            int count = getChildCount();
            for (int i = firstVisibleDay; i < count; i++) {
                View row = this.getChildAt(i);
                if (row instanceof CalendarBirthdaysViewDay) {
                    CalendarBirthdaysViewDay day = (CalendarBirthdaysViewDay) row;
                    day.setActive(i == activeDayPos);
                }
            }
        }
    }

    public void activeDateUpdatedByScrolling(Date date, boolean userInitiated) {
        // Only a user scroll moves the active date, to the first day of the top item and without
        // scrolling again; the header month follows the first visible day in either case.
        if (userInitiated) {
            setActiveDate(mBirthdaysAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false);
        }
        
        updateActiveElements();
        String displayMonth = getFirstVisbleDay().getMonthDisplay(false,true);
        setBirthdayHeaderText(displayMonth);
    }

    private void setupListView() {
        setVerticalScrollBarEnabled(false);
    }

    private ViewBirthdayItemList getActivity() {
        return mActivity;
    }

    public int getFirstVisibleViewIdx() {
        return mFirstVisibleViewIdx < 0 ? 0 : mFirstVisibleViewIdx;
    }

    protected void bindListViewListener() {

        setItemsCanFocus(true);

        scrollToPosition(0);

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No header row here, so list positions are used as they are.
                int firstvisibleIndex = Math.max(firstVisibleItem, 0);
                int lastVisibleRowIdx = firstVisibleItem + visibleItemCount - 2;
                boolean rowsChanged = false;

                if (firstvisibleIndex != mFirstVisibleViewIdx) {
                    mFirstVisibleViewIdx = firstvisibleIndex;
                    rowsChanged = true;
                }

                if (lastVisibleRowIdx != mLastVisibleViewIdx) {
                    mLastVisibleViewIdx = lastVisibleRowIdx;
                    rowsChanged = true;
                }

                if (rowsChanged) {
                    postSetActiveRange();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mDatePendingRequest != null) {
                    fulfillActiveDateRequest();
                    mActivity.setReloading(false);
                }
                // Forwarded on every change, whether or not a request was pending.
                getActivity().onScrollStateChanged(scrollState);
            }
        });

    }

    public void setActiveDateRequest(Date newDate) {
        mDatePendingRequest = newDate;
        // The month navigation shows the requested month at once, even while the jump itself waits
        // for scrolling to stop.
        getActivity().updateMonthNav(DateUtils.getMonth(newDate));
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            fulfillActiveDateRequest();
        }
        else {
            // Cleared in onScrollStateChanged when the list goes idle and the request runs.
            mActivity.setReloading(true);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void requestScrollToToday() {
        setActiveDateRequest(new Date());
    }

    public void setActiveDate(Date date, boolean doScroll) {
        // Unlike the week list, no minimum or maximum date is enforced here.
        CalendarAdapterBirthdays cA = getCalendarAdapter();
        mActiveDate = date;
        cA.getItemForDate(date);

        if (doScroll) {
            int newPos = cA.getIndexForDate(date);
            scrollToPosition(newPos);
        }
    }

    private void postSetActiveRange() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mActivity.updateActiveRange(mScrollState != OnScrollListener.SCROLL_STATE_IDLE);
            }
        };

        Handler h = new Handler();
        h.post(r);
    }

    public Day getFirstVisbleDay() {
        return getCalendarAdapter().getFirstDayForItem(getFirstVisibleViewIdx());
    }

    public Day getLastVisbleDay() {
        // Falls back to the first visible day while the last index is negative, as after
        // scrollToPosition.
        return mLastVisibleViewIdx < 0 ? getFirstVisbleDay() : getCalendarAdapter().getLastDayForItem(mLastVisibleViewIdx);
    }

    public int getActiveViewIdx() {
        return mActiveDate == null ? getFirstVisibleViewIdx() : getCalendarAdapter().getIndexForDate(mActiveDate);
    }

    public Day getActiveDay() {
        return getCalendarAdapter().getDayForPosition(getActiveViewIdx());
    }

    public Date getActiveDate() {
        if (mActiveDate == null) {
            // Computed from the first visible item when no date has been chosen, then cached.
            mActiveDate = getActiveDay().getDate();
        }

        return mActiveDate;
    }

    public void scrollToPosition(final int position) {
        // Reset so the next scroll callback counts as a change and posts an update.
        mFirstVisibleViewIdx = -1;
        mLastVisibleViewIdx = -1;
        
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // Posted to run later on this thread's Looper; with no header, the adapter index
                // is the list position.
                CalendarListViewBirthdays.this.setSelection(position);
            }
        });
    }

    public Day getDay(Date date) {
        return mActivity.getDay(date);
    }

}
