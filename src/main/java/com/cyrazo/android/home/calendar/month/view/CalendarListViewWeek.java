/*
 * Shows the calendar in week mode on top of CalendarListView, using a CalendarAdapterWeek that is
 * created on first request and a date header for the active day. setupHeaderView inflates the
 * header into a given container and marks the view initialized. Before that, updateActiveElements
 * does nothing. When scrolling reports an existing date, the first day of the first visible item
 * becomes active. The header text, description and click target are then refreshed, and only the
 * child at the active position is highlighted. DateHeaderListener turns a click, or a center or
 * enter key release, into a request to create an appointment on the header's day.
 */
package com.cyrazo.android.home.calendar.month.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.home.calendar.view.CalendarListView;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.util.extension.DayViewExtensionKt;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.view.CalendarAdapter;
import com.cyrazo.android.widget.CalendarAdapterWeek;
import com.cyrazo.android.home.calendar.week.view.CalendarWeekViewDay;

import java.util.Date;
import java.util.Locale;

public class CalendarListViewWeek extends CalendarListView {
	
	private CalendarAdapterWeek mWeekAdapter;
	private ViewGroup mAgendaListHeader = null;
	private TextView mDayOfMonthView = null;
	private TextView mDayOfWeekView = null;
	private boolean mInitialized = false;
	private final Context mContext;
	
	public CalendarListViewWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
        bindListViewListener();
	}

	@Override
	public CalendarAdapter getCalendarAdapter() {
		// Created lazily and registered with setCalendarAdapter on the first call.
		if(mWeekAdapter == null) {
			mWeekAdapter = new CalendarAdapterWeek(getContext(), this);
			setCalendarAdapter(mWeekAdapter);
		}
		
		return mWeekAdapter;
	}

	@Override
	public CalendarProvider.SelectedCalendarAPI getAPI() {
		return CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
	}

	@Override
	public void notifyDataSetChanged() {
		// mWeekAdapter is null until getCalendarAdapter has run, so that must happen before this
		// is called.
		mWeekAdapter.notifyDataSetChanged();
	}

	public void setupHeaderView(ViewGroup agendaListHeader) {
		mAgendaListHeader = agendaListHeader;
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// attachToRoot true makes the inflated views children of agendaListHeader, which lets the
		// findViewById calls below find the date and day labels.
		inflater.inflate(R.layout.calendar_week_date_header, agendaListHeader, true);
		mDayOfMonthView = agendaListHeader.findViewById(R.id.date);
		mDayOfWeekView = agendaListHeader.findViewById(R.id.day);
		mInitialized = true;
		// Refreshes at once so the header shows the current active day without waiting for a
		// scroll.
		updateActiveElements();
	}
	
	private void setHeaderDate() {
		Day day = getActiveDay();
		// With no active day the header keeps its previous text and listener.
		if (day != null) {
			// The header's accessibility text joins the full day name and the date with a comma.
			String contentDescString = day.getFullDayDisplay() + ","
					+ DayViewExtensionKt.getDateDisplay(day, getContext());
			mDayOfMonthView.setText(DayViewExtensionKt.getDateDisplay(day, getContext()));
			mAgendaListHeader.setContentDescription(contentDescString);
			// A new listener is made on each refresh so a tap uses the day that is active now.
			mAgendaListHeader.setOnClickListener( new DateHeaderListener(mActivity, day.getDate()));
			// Locale.US keeps the uppercasing independent of the device locale's special case
			// rules, such as the Turkish dotted i.
			mDayOfWeekView.setText(day.getDayDisplay().toUpperCase(Locale.US));
			// The header's combined description already includes the day name, so this label's own
			// description is cleared.
			mDayOfWeekView.setContentDescription(null);
		}
	}

	@Override
	public View getListItemView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View child = inflater.inflate(R.layout.appointments_weekday, this, false);
		return child;
	}
	
	@Override
	public void updateActiveElements() {
		if (mInitialized) {
			setHeaderDate();
			// If the first child is a header, child indices are shifted by one and the loop skips
			// index 0.
			int offset = mFirstViewIsHeader ? 1 : 0;
			// Turns the adapter position into a child index. With a header, active position 5 and
			// first visible 3, the child at index 3 is highlighted.
			int active = getActiveViewIdx() + offset - getFirstVisibleViewIdx();
			int size = getChildCount();
			for (int i = offset; i < size; i++) {
				View child = getChildAt(i);
	
				if (child instanceof CalendarWeekViewDay) {
					((CalendarWeekViewDay) child).setActive(i == active);
				}
			}
			saveAdvertisingInformation();
		}
	}
	
	@Override
	public void activeDateUpdatedByScrolling(Date date, boolean dateExists) {
		if(dateExists) {
			// The date argument is not used. The new active date is the first day of the first
			// visible item, and when dateExists is false the active date is left unchanged.
			setActiveDate(mWeekAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false);
		}
				
		// Runs in both cases so the header and highlight follow the scroll.
		updateActiveElements();
	}
	
	public static class DateHeaderListener implements OnClickListener, OnKeyListener {

        private final CalendarActivity mActivity;
        private final Date mDate;

        public DateHeaderListener(CalendarActivity activity, Date date) {
            mActivity = activity;
            mDate = date;          
        }

        @Override
        public void onClick(View view) {
            mActivity.createAppointment(mDate, "Day Header", CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT);
            
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = false;

            // Reacting only on ACTION_UP makes one key press trigger a single click, not one on
            // down and more on repeats.
            if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
                    && event.getAction() == KeyEvent.ACTION_UP) {
                onClick(view);
                handled = true;
            }
            return handled;
        }
    }

	@Override
	public boolean hasLoadPastRow() {
		// Always reports that this list has a row for loading past data.
		return true;
	}

	@Override
	public void updateOnScroll(Boolean isFlinging) {
		// Passes the fling state on so the activity can update its active range.
		mActivity.updateActiveRange(isFlinging);
	}
}
