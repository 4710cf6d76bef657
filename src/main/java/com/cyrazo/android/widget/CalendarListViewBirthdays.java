package com.cyrazo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewBirthdayItemList;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * ListView of birthday day rows. It tracks the visible range and an active date, and delays
 * requested jumps until scrolling stops.
 */
public class CalendarListViewBirthdays extends ListView {
	private TextView                 mBirthdayMonthView             = null;
	private CalendarAdapterBirthdays  mBirthdaysAdapter;
	private boolean                  mInitialized          = false;
	private int                      mScrollState;
	private int                      mFirstVisibleViewIdx  = -1;
	private int                      mLastVisibleViewIdx   = -1;
	private Date                     mDatePendingRequest   = null;
	private Date                     mActiveDate           = null;
	ViewBirthdayItemList mActivity;
	public CalendarListViewBirthdays(Context context, AttributeSet attrs) {
		super(context, attrs);

		mActivity = (ViewBirthdayItemList) context;

		setupListView();
		// Creates the adapter and attaches it, so it exists before any listener runs.
		getCalendarAdapter();

		bindListViewListener();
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

	/**
	 * Jumps to the pending month and day, using the year of the current active date. For example,
	 * a pending date of March 5 with an active date in 2024 gives March 5, 2024, 00:00:00.000.
	 */
	public void fulfillActiveDateRequest() {
		Calendar today;

		if (mDatePendingRequest != null) {
			today = Calendar.getInstance();
			today.set(DateUtils.getYear(getActiveDate()), DateUtils.getMonth(mDatePendingRequest),
					DateUtils.getDayOfMonth(mDatePendingRequest), 0, 0, 0);
			today.set(Calendar.MILLISECOND, 0);

			setActiveDate(today.getTime(), true);
			mDatePendingRequest = null;
		}
	}

	public void setExpanded(boolean isExpanded) {
		mBirthdaysAdapter.setExpanded(isExpanded);
	}
	
	public void notifyDataSetChanged() {
		mBirthdaysAdapter.notifyDataSetChanged();
	}
	
	
	public void setupHeaderView(ViewGroup parent){
		mActivity.getLayoutInflater().inflate(R.layout.calendar_birthdays_date_header, parent, true);
		mBirthdayMonthView = (TextView) parent.findViewById(R.id.birthday_month);
		
		// updateActiveElements does nothing until this flag is set, because the header must exist
		// first.
		mInitialized = true;
		updateActiveElements();
	}
	
	public void setBirthdayHeaderText(String date){
		mBirthdayMonthView.setText(date);
		if (mActivity != null) {
            mBirthdayMonthView.setContentDescription(date + mActivity.getString(R.string.cdesc_header));
        }
	}
	
	public View getListItemView() {
		return mActivity.getLayoutInflater().inflate(R.layout.appointments_birthday, this, false);
	}

	public void updateActiveElements() {
		int idx;
		int childCount;
		View v;

		if (mInitialized) {

			// Converts the adapter index of the active day into a child index. Children are
			// numbered from the first visible row.
			idx = getActiveViewIdx() + 0 - getFirstVisibleViewIdx();

			childCount = getChildCount();
			for (int listIdx = 0; listIdx < childCount; listIdx++) {
				v = getChildAt(listIdx);
				if (v instanceof CalendarBirthdaysViewDay) {
					((CalendarBirthdaysViewDay) v).setActive(listIdx == idx);
				}
			}
		}
	}
	
	
	public void activeDateUpdatedByScrolling(Date activeDate, boolean stopScrolling) {
		if (stopScrolling) {
			// When scrolling stops, the first visible day becomes the active date, without
			// scrolling again.
			setActiveDate(mBirthdaysAdapter.getFirstDayForItem(getFirstVisibleViewIdx()).getDate(), false);
		}

		updateActiveElements();
		setBirthdayHeaderText(getFirstVisbleDay().getMonthDisplay(false, true));
		
	}
	
	private void setupListView() {
		setVerticalScrollBarEnabled(false);
	}

	private ViewBirthdayItemList getActivity() {
		return mActivity;
	}

	/**
	 * -1 means not measured yet. It is reported as 0.
	 */
	public int getFirstVisibleViewIdx() {
		return mFirstVisibleViewIdx < 0 ? 0 : mFirstVisibleViewIdx;
	}

	protected void bindListViewListener() {
		setItemsCanFocus(true);
		scrollToPosition(0);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean viewChanged = false;

				int firstVisibleIdx = Math.max(firstVisibleItem, 0);
				// Subtracting 2 leaves out the final visible child. For example, if first=10 and
				// count=5, last=13.
				int lastVisibleItem = (firstVisibleItem + visibleItemCount) - 2;

				if (firstVisibleIdx != mFirstVisibleViewIdx) {
					mFirstVisibleViewIdx = firstVisibleIdx;
					viewChanged = true;
				}
				if (lastVisibleItem != mLastVisibleViewIdx) {
					mLastVisibleViewIdx = lastVisibleItem;
					viewChanged = true;
				}

				if (viewChanged) {
					postSetActiveRange();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;

				// A jump requested during a scroll is fulfilled once scrolling goes idle, and the
				// reloading state is then cleared.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						mDatePendingRequest != null) {
					fulfillActiveDateRequest();
					mActivity.setReloading(false);
				}

				getActivity().onScrollStateChanged(scrollState);
			}
		});
	}

	/**
	 * The month nav updates at once. The actual jump waits until the list is idle, and a newer
	 * request replaces an older pending one.
	 */
	public void setActiveDateRequest(Date targetDate) {
		mDatePendingRequest = targetDate;

		getActivity().updateMonthNav(DateUtils.getMonth(targetDate));
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			fulfillActiveDateRequest();
		} else {
			mActivity.setReloading(true);
		}
	}

	public int getScrollState() {
		return mScrollState;
	}

    public void requestScrollToToday() {
        setActiveDateRequest(new Date());
    }

	public boolean hasLoadPastRow() {
		return false;
	}

	public void setActiveDate(Date targetDate, boolean scroll) {
		CalendarAdapterBirthdays  adapter;
		adapter = getCalendarAdapter();

		mActiveDate = targetDate;
		// The return value is unused. The call runs only for its effect on the adapter.
		adapter.getItemForDate(targetDate);

		if (scroll) {
			scrollToPosition(adapter.getIndexForDate(targetDate));
		}
	}

	private void postSetActiveRange() {
		Runnable  setActiveRangeTask = new Runnable() {
			@Override
			public void run() {
				mActivity.updateActiveRange(mScrollState != OnScrollListener.SCROLL_STATE_IDLE);
			}
		};

		// Posting the update runs it after the current scroll callback finishes, not during
		// layout.
		Handler  handler = new Handler();
		handler.post(setActiveRangeTask);
	}

	public Day getFirstVisbleDay() {
		return getCalendarAdapter().getFirstDayForItem(getFirstVisibleViewIdx());
	}

	/**
	 * Before the first scroll callback, this falls back to the first visible day.
	 */
	public Day getLastVisbleDay() {
		if (mLastVisibleViewIdx < 0) {
			return getFirstVisbleDay();
		}

		return getCalendarAdapter().getLastDayForItem(mLastVisibleViewIdx);
	}

	public int getActiveViewIdx() {
		return mActiveDate == null ? getFirstVisibleViewIdx() : getCalendarAdapter().getIndexForDate(mActiveDate);
	}

	public Day getActiveDay() {
		return getCalendarAdapter().getDayForPosition(getActiveViewIdx());
	}

	/**
	 * Lazily takes the active date from the active position and keeps it from then on.
	 */
	public Date getActiveDate() {
		if (mActiveDate == null) {
			mActiveDate = getActiveDay().getDate();
		}

		return mActiveDate;
	}

	public void scrollToPosition(final int position) {
		// Resetting to -1 forces the next onScroll to report a change. setSelection is posted so
		// it runs after any pending layout.
		mFirstVisibleViewIdx = -1;
		mLastVisibleViewIdx = -1;
		
		new Handler().post(new Runnable() {
			@Override
			public void run() {
	            setSelection(position);
			}
		});
	}

	public Day getDay(Date date) {
		return mActivity.getDay(date);
	}

	public static class DateHeaderListener 
	implements View.OnClickListener, View.OnKeyListener{
		private final ViewBirthdayItemList  mActivity;
		private final Date                mDate;

		public DateHeaderListener(ViewBirthdayItemList activity, Date date) {
			mActivity = activity;
			mDate = date;
		}
		
		@Override
		public void onClick(View view) {
			 mActivity.createAppointment(mDate, "Day Header", CalendarItem.CalendarItemType.CALENDAR_TYPE_BIRTHDAY);
		}
		


		/**
		 * Enter or D-pad center on key release acts like a tap, and the event is consumed.
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			 if ((KeyEvent.KEYCODE_ENTER == keyCode
					    || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
					    && event.getAction() == KeyEvent.ACTION_UP) {
					    
					    onClick(v);
					    return true;  
					}
			 return false;
		}
	}
}
