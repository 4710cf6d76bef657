/*
 * Week view built from CalendarWeekViewDay rows supplied by CalendarAdapterWeek, plus a separate
 * header showing the active day. setupHeaderView must be called first: updateActiveElements does
 * nothing until then, and afterwards it refreshes the header text and marks the one visible row
 * that holds the active date. Tapping the header asks the activity to create an appointment on the
 * active day.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewCalendarItemList;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;

import java.util.Date;
import java.util.Locale;

/**
 * Main week view
 */
public class CalendarListViewWeek extends CalendarListView
{
    private CalendarAdapterWeek mWeekAdapter;
    private ViewGroup mAgendaListHeader = null;
    private TextView mDayOfMonthView = null;
    private TextView mDayOfWeekView = null;
    /**
     * Set only by setupHeaderView; guards the header fields, which are null before that.
     */
    private boolean mInitialized = false;
    private final Context mContext;
    public CalendarListViewWeek(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        bindListViewListener();
    }

    @Override
    public CalendarAdapter getCalendarAdapter()
    {
        if (mWeekAdapter == null)
        {

            mWeekAdapter = new CalendarAdapterWeek(getContext(), this);
            setCalendarAdapter(mWeekAdapter);

        }

        return mWeekAdapter;
    }
    
    @Override
    public CalendarProvider.SelectedCalendarAPI getAPI()
{
        return CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Unlike the base version, this does not create the adapter lazily; it relies on the
        // constructor having done so.
        mWeekAdapter.notifyDataSetChanged();
    }

    /**
     * The inflated layout is attached to headerView, so the text views are found inside it.
     */
    public void setupHeaderView(ViewGroup headerView)
{
        mAgendaListHeader = headerView;
        mActivity.getLayoutInflater().inflate(R.layout.calendar_week_date_header, headerView, true);
        mDayOfMonthView = (TextView)headerView.findViewById(R.id.date);
        mDayOfWeekView = (TextView)headerView.findViewById(R.id.day);
        mInitialized = true;
        updateActiveElements();
    }

    private void setHeaderDate()
{
        final Day activeDay = getActiveDay();
        if (activeDay != null)
        {
            // Combines the full day name and the date text for accessibility; it is set on the
            // header rather than its child views.
            final String accessibilityDate = activeDay.getFullDayDisplay() + "," + activeDay.getDateDisplay(getContext());
            mDayOfMonthView.setText(activeDay.getDateDisplay(getContext()));
            // The content description goes on the parent header view
            mAgendaListHeader.setContentDescription(accessibilityDate);
            // A new listener is set on every refresh, so a tap always uses the day currently
            // active.
            mAgendaListHeader.setOnClickListener(new DateHeaderListener(mActivity, activeDay.getDate()));
            mDayOfWeekView.setText(activeDay.getDayDisplay().toUpperCase(Locale.US));
            // Clear the day-of-week content description
            mDayOfWeekView.setContentDescription(null);
        }

    }

    @Override
    public View getListItemView()
{
        return mActivity.getLayoutInflater().inflate(R.layout.appointments_weekday, this, false);
    }

    @Override
    public void updateActiveElements()
{
        if (mInitialized)
    {
            setHeaderDate();

            // Handle the first view case
            int headerOffset = mFirstViewIsHeader ? 1 : 0;
            // Converts the active adapter row into a child index. Example: active row 12, first
            // visible row 10 and the header shown give child 3.
            int activeView = getActiveViewIdx() + headerOffset - getFirstVisibleViewIdx();
            int numChildren = getChildCount();
            // The loop starts past the header so it is never marked.
            for (int i = headerOffset; i < numChildren; i++)
        {
                View view = getChildAt(i);
                if (view instanceof CalendarWeekViewDay)
            {
                    ((CalendarWeekViewDay)view).setActive(i == activeView);
                }
            }
            saveAdvertisingInformation();
        }

    }

    @Override
    public void activeDateUpdatedByScrolling(Date d, boolean updateElements)
{
        if (updateElements)
    {
            // Makes the first visible row's day active without scrolling; the highlight is
            // refreshed in any case.
            super.setActiveDate(mWeekAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false);
        }
        updateActiveElements();
    }

    @Override
    public boolean hasLoadPastRow()
{
        return true;
    }

    /**
     * Holds the date given when it was created and opens appointment creation for that date, by
     * click or by key.
     */
    public static class DateHeaderListener implements View.OnClickListener, View.OnKeyListener
{
        private ViewCalendarItemList mActivity;
        private Date mDate;

        public DateHeaderListener(ViewCalendarItemList activity, Date selectedDate)
{

            mActivity = activity;
            mDate = selectedDate;
        }

        public void onClick(View v)
{
            mActivity.createAppointment(mDate, "Day Header", CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT);

        }

        public boolean onKey(View v, int keyCode, KeyEvent event)
{
            // Reacts only on key release of Enter or D-pad centre and consumes that event; other
            // keys pass through.
            if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) && event.getAction() == KeyEvent.ACTION_UP)
        {
                onClick(v);
                return true;
            }
            return false;
        }
    }

}
