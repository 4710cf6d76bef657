/*
 * Base list for the calendar views; each visible row is one adapter item, shown below an optional
 * "load past" header row. The subclass supplies the adapter, row views and header choice. The
 * scroll listener installed by bindListViewListener tracks the first and last visible adapter
 * rows, posts range updates to the activity, and applies a deferred active date once scrolling
 * stops. setActiveDate clamps a date to the adapter's range, records it and can scroll to its row.
 * scrollToPosition resets the visible-row indices to -1, and the getters fall back to row 0 or the
 * first visible row until the next onScroll sets them again.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewCalendarItemList;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;

import java.util.Date;
import java.util.LinkedList;

/**
 * Base list view for the calendar week and month views. Subclasses supply the
 * adapter and the row views.
 */
public abstract class CalendarListView extends ListView
{
    /**
     * Set through setCalendarAdapter; several getters fill it lazily from getCalendarAdapter if it
     * is still null.
     */
    private CalendarAdapter mAdapter;
    ViewCalendarItemList mActivity;
    protected int mScrollState;
    private View mLoadPast = null;
    /**
     * Adapter row indices, not list positions, so the header row is excluded; -1 means not yet
     * known.
     */
    protected int mFirstVisibleViewIdx = -1;
    protected int mLastVisibleViewIdx = -1;

    /**
     * True while the header is the first child, so subclasses shift child indices by one.
     */
    protected boolean mFirstViewIsHeader = false;
    /**
     * Date held until the list is idle; cleared once applied.
     */
    protected Date mDatePendingRequest = null;
    private boolean mLoadPastDisplayed = false;
    /**
     * Stays null until a date is set or getActiveDate derives one from the active row.
     */
    private Date mActiveDate = null;
    /**
     * Becomes true only in the callback passed to hideAdhesionAd.
     */
    protected boolean mShowInlineAds = false;
    /**
     * Upper bound on the indices scanned for advertising keywords.
     */
    public static final int MAX_ADVERTISING_SCAN_AHEAD = 30;

    public CalendarListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mActivity = (ViewCalendarItemList)context;

        setupListView();
        // Called while the subclass constructor has not yet run its body, so the subclass
        // implementations create their adapter lazily on first call.
        getCalendarAdapter();
    }

    /**
     * The header must be added here, before setCalendarAdapter calls setAdapter, or the list does
     * not show it.
     */
    private void setupListView()
    {
        if (hasLoadPastRow())
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            mLoadPast = inflater.inflate(R.layout.load_past, null);
            mLoadPast.setFocusable(true);
            mLoadPast.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    mAdapter.addPastRows(true);
                }
            });

            // The header takes list position 0, which is why scrollToPosition adds 1 and onScroll
            // subtracts 1 while mLoadPastDisplayed is true.
            addHeaderView(mLoadPast);
            mLoadPastDisplayed = true;
            ActivityUtils.setBackgroundHighlight(ClientConfigurationProvider.getInstance(mActivity), mLoadPast);
            View loadPastView = mLoadPast.findViewById(R.id.load_past_label);
            ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(loadPastView);
        }
        else
        {
            mLoadPastDisplayed = false;
        }

        mShowInlineAds = false;

        // Turn off the scrollbar
        setVerticalScrollBarEnabled(false);
    }

    public abstract CalendarAdapter getCalendarAdapter();

    public abstract CalendarProvider.SelectedCalendarAPI getAPI();

    /**
     * Set the adapter instance to be used with this view
     * 
     * @param adapter
     */
    protected void setCalendarAdapter(CalendarAdapter adapter)
    {
        mAdapter = adapter;
        setAdapter(mAdapter);
    }

    public abstract View getListItemView();

    public ViewCalendarItemList getActivity()
    {
        return mActivity;
    }

    public int getFirstVisibleViewIdx()
    {
        return (mFirstVisibleViewIdx < 0 ? 0 : mFirstVisibleViewIdx);
    }

    public abstract boolean hasLoadPastRow();

    /**
     * Subclasses call this from their constructors, after the adapter has been set by
     * getCalendarAdapter.
     */
    protected void bindListViewListener()
    {
        // Let the views inside the rows take focus
        setItemsCanFocus(true);
        scrollToPosition(0);
        setOnScrollListener(new OnScrollListener()
        {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Hide the day popup while the list is scrolled
                mActivity.hidePopupDay();
                mFirstViewIsHeader = mLoadPastDisplayed && firstVisibleItem == 0;
                int numFirstViewsToSubtract = mLoadPastDisplayed ? 1 : 0;
                // Example with the header: firstVisibleItem 0 gives row 0, not -1;
                // firstVisibleItem 4 gives row 3.
                int firstVisibleItemNoHeader = Math.max(firstVisibleItem - numFirstViewsToSubtract, 0);
                // first + count - 1 is the last list position, and one more is subtracted for the
                // header; first 3 and count 5 give row 5.
                int lastVisibleItemNoHeader = firstVisibleItem + visibleItemCount - 2;
                boolean update = false;
                if (firstVisibleItemNoHeader != mFirstVisibleViewIdx)
                {
                    mFirstVisibleViewIdx = firstVisibleItemNoHeader;
                    update = true;
                }

                if (lastVisibleItemNoHeader != mLastVisibleViewIdx)
                {
                    mLastVisibleViewIdx = lastVisibleItemNoHeader;
                    update = true;
                }

                // The activity is only told about a range change, so steady scrolling inside one
                // row does not repost.
                if (update)
                {
                    postSetActiveRange();
                }

                // Until the callback sets mShowInlineAds, every scroll event past position 1 asks
                // again to hide the adhesion ad.
                if (firstVisibleItem > 1 && !mShowInlineAds)
                {
                    // Hide the adhesion ad, then allow inline ads
                    mActivity.hideAdhesionAd(new Runnable()
                    {

                        public void run()
                        {
                            mShowInlineAds = true;
                        }
                    });
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mScrollState = scrollState;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // A date requested during a scroll waits here, so the list does not jump in
                    // the middle of a fling.
                    if (mDatePendingRequest != null)
                    {
                        // only update pending request if user has stopped
                        // scrolling
                        fulfillActiveDateRequest();
                        mActivity.setReloading(false);
                    }
                }
            }
        });
    }

    /**
     * An idle list applies the date at once; otherwise the activity shows its reloading state
     * until onScrollStateChanged reaches idle.
     */
    public void setActiveDateRequest(Date date)
    {
        mDatePendingRequest = date;
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
        {
            // fulfill request immediately
            fulfillActiveDateRequest();
        }
        else
        {
            mActivity.setReloading(true);
        }
    }

    public int getScrollState()
    {
        return mScrollState;
    }

    public void requestScrollToToday()
    {
        setActiveDateRequest(new Date());
    }

    public void fulfillActiveDateRequest()
    {
        if (mDatePendingRequest != null)
        {
            // Animated, so the list scrolls to the row holding the requested date.
            setActiveDate(mDatePendingRequest, true);
            mDatePendingRequest = null;
        }
    }

    public void setActiveDate(Date date, boolean animate)
    {

        CalendarAdapter adapter = getCalendarAdapter();
        // Dates outside the adapter's range are replaced by the nearest bound, and a dialog names
        // that bound's year.
        if (date.after(adapter.getMaximumDate()))
        {
            date = adapter.getMaximumDate();
            CoziAlertDialog alert = new CoziAlertDialog(mActivity);
            alert.setTitle(R.string.message_date_not_supported_1);
            final String dateString = DateFormats.yearOnlyOutputFormat(date);
            alert.setMessage(mActivity.getString(R.string.message_date_not_supported_prior) + " " + dateString + ".");
            alert.show();
        }
        else if (date.before(adapter.getMinimumDate()))
        {
            date = adapter.getMinimumDate();
            CoziAlertDialog alert = new CoziAlertDialog(mActivity);
            alert.setTitle(R.string.message_date_not_supported_1);
            final String dateString = DateFormats.yearOnlyOutputFormat(date);
            alert.setMessage(mActivity.getString(R.string.message_date_not_supported_after) + " " + dateString + ".");
            alert.show();
        }

        mActiveDate = date;
        adapter.getItemForDate(date);
        // Without animate, the date is recorded but the list does not move.
        if (animate)
        {
            scrollToPosition(adapter.getIndexForDate(mActiveDate));
        }
    }

    public abstract void updateActiveElements();

    public abstract void activeDateUpdatedByScrolling(Date date, boolean animate);

    /**
     * Sends the descriptions of upcoming items to the advertising thread and flags dense
     * calendars. Example: first row 10, last row 14 gives 4, tripled to 12 (capped at 30), so
     * indices 10 to 21 are scanned.
     */
    protected void saveAdvertisingInformation()
    {
        if (mActivity.getAdvertisingThread() != null)
        {
            int numDisplayable = mLastVisibleViewIdx - getFirstVisibleViewIdx();
            // Also stops before the loop when the rows are unknown (-1), which keeps cnt above
            // zero for the division below.
            if (numDisplayable <= 0)
                return;
            numDisplayable = Math.min(3 * numDisplayable, MAX_ADVERTISING_SCAN_AHEAD);

            int lastScannedViewIdx = getFirstVisibleViewIdx() + numDisplayable;
            mActivity.getAdvertisingThread().clearKeywords();
            LinkedList<String> keywords = new LinkedList<String>();
            int cnt = 0;
            int numItems = 0;
            for (int i = getFirstVisibleViewIdx(); i < lastScannedViewIdx; i++)
            {
                Day day = mAdapter.getDay(i);
                cnt++;
                if (day != null && day.getCalendarItems() != null)
                {
                    numItems += day.getCalendarItems().size();
                    for (CalendarItem item : day.getCalendarItems())
                    {
                        keywords.add(item.description);
                    }
                }

            }
            mActivity.getAdvertisingThread().addKeywords(keywords, true);
            // Integer average per scanned index, so at least 3 items per index are needed to count
            // as dense.
            mActivity.setDenseCalendar(numItems / cnt > 2);
        }
    }

    /**
     * Posting defers the activity update until after the current scroll callback; the flag passed
     * tells it whether the list is still moving.
     */
    private void postSetActiveRange()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                mActivity.updateActiveRange(CalendarListView.this.mScrollState != OnScrollListener.SCROLL_STATE_IDLE);
            }
        };
        new Handler().post(r);
    }

    public Day getFirstVisbleDay()
    {
        return mAdapter.getFirstDayForItem(getFirstVisibleViewIdx());
    }

    public Day getLastDayForFirstVisibleWeek()
    {
        if (mAdapter == null)
            mAdapter = getCalendarAdapter();
        return mAdapter.getLastDayForItem(getFirstVisibleViewIdx());
    }

    public Day getLastVisbleDay()
    {
        // While the last row is unknown, the first visible row stands in.
        if (mLastVisibleViewIdx < 0)
            return getFirstVisbleDay();
        else
            return mAdapter.getLastDayForItem(mLastVisibleViewIdx);
    }

    public int getLastPositionVisible()
    {
        return mLastVisibleViewIdx;
    }

    public Day getFirstDayForLastVisbleWeek()
    {
        if (mLastVisibleViewIdx < 0)
            return getFirstVisbleDay();
        else
            return mAdapter.getFirstDayForItem(mLastVisibleViewIdx);
    }

    public int getActiveViewIdx()
    {
        if (mActiveDate == null)
        {
            return getFirstVisibleViewIdx();
        }
        // Uses the row holding the active date, which may lie outside the visible rows.
        return mAdapter.getIndexForDate(mActiveDate);
    }

    public Day getActiveDay()
    {
        if (mAdapter == null)
            mAdapter = getCalendarAdapter();
        return mAdapter.getDayForPosition(getActiveViewIdx());
    }

    public Date getActiveDate()
    {
        if (mActiveDate == null)
        {
            // First use with no date set takes the first visible row's day.
            mActiveDate = getActiveDay().getDate();
        }
        return mActiveDate;
    }

    public void notifyDataSetChanged()
    {
        if (mAdapter == null)
            mAdapter = getCalendarAdapter();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posted so setSelection runs after the current layout pass; the indices are cleared so
     * getters do not report the old rows in the meantime.
     */
    public void scrollToPosition(final int position)
    {
        mFirstVisibleViewIdx = -1;
        mLastVisibleViewIdx = -1;
        Runnable r = new Runnable()
        {
            public void run()
            {
                CalendarListView.this.setSelection(position + (mLoadPastDisplayed ? 1 : 0));
            }
        };
        new Handler().post(r);
    }

    public Day getDay(Date d)
    {
        return mActivity.getDay(d);
    }

    public int getDaysInWeek()
    {
        return mActivity.getDaysInWeek();
    }

    public boolean shouldShowInlineAds()
    {
        return mActivity.getAdsEnabled() && mShowInlineAds;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
