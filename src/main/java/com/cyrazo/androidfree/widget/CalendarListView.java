/*
 * Abstract list of calendar week rows, optionally topped by a load-past header row that asks the
 * adapter for earlier rows when tapped. Subclasses supply the adapter, the row view, the header
 * choice and the API kind, and the constructor builds the header before any adapter is attached. A
 * scroll listener turns raw list positions into header-free week indexes and posts an active-range
 * update to the activity whenever they change. Date jumps go through setActiveDateRequest, which
 * is held while the list scrolls and carried out once it is idle; setActiveDate clamps to the
 * adapter's range and scrolls through a posted setSelection.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateFormats;

import java.util.Date;

/**
 * CalendarListView handles the list of calendar weeks.
 * 
 */
abstract public class CalendarListView extends ListView {

    /**
     * Set through setCalendarAdapter; the getters and the load-past click read it, so a subclass
     * must install it before they run.
     */
    private CalendarAdapter mAdapter;

    protected int mScrollState;
    private View mLoadPast = null;

    /**
     * Week indexes with the header row removed; -1 means unknown, set by scrollToPosition so that
     * the next onScroll always counts as a change.
     */
    protected int mFirstVisibleViewIdx = -1;
    protected int mLastVisibleViewIdx = -1;
    /**
     * True while the load-past header is the first visible child, so child 0 is then not a week
     * row.
     */
    protected boolean mFirstViewIsHeader = false;

    protected Date mDatePendingRequest = null;
    private boolean mLoadPastDisplayed = false;
    private Date mActiveDate = null;

    ViewCalendarItemList mActivity;

    /**
     * CalendarListView constructor
     * 
     * @param activity
     * @param attrs
     */
    public CalendarListView(Context activity, AttributeSet attrs) {
        super(activity, attrs);
        // The hosting context must be a ViewCalendarItemList, or this cast throws
        // ClassCastException.
        mActivity = (ViewCalendarItemList) activity;
        setupListView();

        getCalendarAdapter();
    }

    /**
     * Detect if the load past button is displayed
     * 
     * @return boolean
     */
    public abstract boolean hasLoadPastRow();

    /**
     * Create the adapter and any other details of the listView for calendar views
     */
    private void setupListView() {
        if (hasLoadPastRow()) {
            mLoadPast = mActivity.getLayoutInflater().inflate(R.layout.load_past, null);
            mLoadPast.setFocusable(true);

            mLoadPast.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.addPastRows(true);
                }
            });

            addHeaderView(mLoadPast);
            // Recorded so the scroll listener and scrollToPosition shift every position by one for
            // the header.
            mLoadPastDisplayed = true;
            ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(mActivity);
            ActivityUtils.setBackgroundHighlight(clientConfigProvider, mLoadPast);
        }
        else {
            mLoadPastDisplayed = false;
        }

        setVerticalScrollBarEnabled(false);
    }

    protected void setCalendarAdapter(CalendarAdapter newAdapter) {
        mAdapter = newAdapter;
        setAdapter(mAdapter);
    }

    /**
     * Implementations create the adapter once, pass it to setCalendarAdapter and return that same
     * adapter afterward.
     */
    abstract public CalendarAdapter getCalendarAdapter();

    /**
     * getActivity returns Activity
     * 
     * @return ViewCalendarItemList Activity
     */
    public ViewCalendarItemList getActivity() {
        return mActivity;
    }

    /**
     * setActiveDate
     * 
     * @param date
     * @param doScroll
     */
    public void setActiveDate(Date date, boolean doScroll) {

        // A date outside the adapter's range is pulled to the nearest bound and a dialog naming
        // that bound's year is shown; the rest of the method uses the clamped date.
        CalendarAdapter cA = getCalendarAdapter();
        if (date.after(cA.getMaximumDate())) {
            date = cA.getMaximumDate();
            CoziAlertDialog d = new CoziAlertDialog(mActivity);
            d.setTitle(R.string.message_date_not_supported_1);
            String message = mActivity.getString(R.string.message_date_not_supported_prior);
            String year = DateFormats.yearOnlyOutputFormat(date);
            message += " " + year + ".";
            d.setMessage(message);
            d.show();
        }
        else if (date.before(cA.getMinimumDate())) {
            date = cA.getMinimumDate();
            CoziAlertDialog d = new CoziAlertDialog(mActivity);
            d.setTitle(R.string.message_date_not_supported_1);
            String message = mActivity.getString(R.string.message_date_not_supported_after);
            String year = DateFormats.yearOnlyOutputFormat(date);
            message += " " + year + ".";
            d.setMessage(message);
            d.show();
        }

        mActiveDate = date;
        cA.getItemForDate(date);

        if (doScroll) {
            int newPos = cA.getIndexForDate(date);
            scrollToPosition(newPos);
        }
    }

    public int getFirstVisibleViewIdx() {
        // Returns 0 while the index is unknown, so adapter lookups never receive -1.
        return mFirstVisibleViewIdx < 0 ? 0 : mFirstVisibleViewIdx;
    }

    protected void bindListViewListener() {

        setItemsCanFocus(true);

        scrollToPosition(0);

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mActivity.hidePopupDay();
                // Position 0 is the header when it is shown, so list position 1 is week 0; e.g.
                // firstVisibleItem 3 gives index 2, and Math.max stops a visible header from
                // giving -1.
                mFirstViewIsHeader = mLoadPastDisplayed && (firstVisibleItem == 0);
                int firstvisibleIndex = Math.max((firstVisibleItem - (mLoadPastDisplayed ? 1 : 0)), 0);
                // Like the first index, this removes the header row; with first 0, 5 visible and
                // the header shown it is 3. It can go negative when the list is empty or shows
                // only the header.
                int lastVisibleRowIdx = firstVisibleItem + visibleItemCount - 1 - (mLoadPastDisplayed ? 1 : 0);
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
                // A request made during a fling is carried out here once the list settles, and the
                // reloading state set by setActiveDateRequest is cleared.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mDatePendingRequest != null) {
                    fulfillActiveDateRequest();
                    mActivity.setReloading(false);
                }
            }
        });

    }

    public void setActiveDateRequest(Date newDate) {
        mDatePendingRequest = newDate;
        // Applied at once only when idle; otherwise it waits for onScrollStateChanged and the
        // activity is told it is reloading. A newer request overwrites an older pending one.
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            fulfillActiveDateRequest();
        }
        else {
            mActivity.setReloading(true);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void requestScrollToToday() {
        setActiveDateRequest(new Date());
    }

    abstract public View getListItemView();

    public void fulfillActiveDateRequest() {
        // Cleared after use so the same request is not replayed at the next idle.
        if (mDatePendingRequest != null) {
            setActiveDate(mDatePendingRequest, true);
            mDatePendingRequest = null;
        }
    }

    /**
     * active week changed
     */
    private void postSetActiveRange() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mActivity.updateActiveRange(mScrollState != OnScrollListener.SCROLL_STATE_IDLE);
            }
        };

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler h = new Handler();
        h.post(r);
    }

    public Day getFirstVisbleDay() {
        return mAdapter.getFirstDayForItem(getFirstVisibleViewIdx());
    }
    
    public Day getLastDayForFirstVisibleWeek() {
        return mAdapter.getLastDayForItem(getFirstVisibleViewIdx());
    }

    public Day getLastVisbleDay() {
        // Falls back to the first visible day while the last index is negative, for example right
        // after scrollToPosition.
        return mLastVisibleViewIdx < 0 ? getFirstVisbleDay() : mAdapter.getLastDayForItem(mLastVisibleViewIdx);
    }

    public Day getFirstDayForLastVisbleWeek() {
        return mLastVisibleViewIdx < 0 ? getFirstVisbleDay() : mAdapter.getFirstDayForItem(mLastVisibleViewIdx);
    }

    public int getActiveViewIdx() {
        return mActiveDate == null ? getFirstVisibleViewIdx() : mAdapter.getIndexForDate(mActiveDate);
    }

    public Day getActiveDay() {
        return mAdapter.getDayForPosition(getActiveViewIdx());
    }

    public Date getActiveDate() {
        if (mActiveDate == null) {
            // Caches the computed date so later calls return it until setActiveDate replaces it.
            mActiveDate = getActiveDay().getDate();
        }

        return mActiveDate;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    abstract public void updateActiveElements();

    public void scrollToPosition(final int position) {
        mFirstVisibleViewIdx = -1;
        mLastVisibleViewIdx = -1;

        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection runs later on the Looper; one is added for the header,
                // e.g. week 4 becomes list position 5.
                setSelection(position + (CalendarListView.this.mLoadPastDisplayed ? 1 : 0));
            }
        });
    }

    abstract public void activeDateUpdatedByScrolling(Date date, boolean userInitiated);

    public Day getDay(Date date) {
        return mActivity.getDay(date);
    }

    public int getDaysInWeek() {
        return mActivity.getDaysInWeek();
    }

    public abstract CalendarProvider.SelectedCalendarAPI getAPI();
}
