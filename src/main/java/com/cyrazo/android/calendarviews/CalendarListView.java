package com.cyrazo.android.calendarviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.widget.CalendarAdapter;
import com.cyrazo.android.widget.CoziAlertDialog;

import java.util.Date;
import java.util.LinkedList;

/**
 * Base ListView for the calendar screens; when a "load past" header is present, every list
 * position is one more than the adapter index, and the methods here add or remove that 1.
 */
public abstract class CalendarListView extends ListView implements CalendarView {
	private View mLoadPast = null;
	private CalendarAdapter mAdapter;
	protected int mFirstVisibleViewIdx = -1;
	protected int mLastVisibleViewIdx = -1;
	protected int mScrollState;
	protected boolean mFirstViewIsHeader = false;
	
	public static final int MAX_ADVERTISING_SCAN_AHEAD = 30;
	
	protected Date mDatePendingRequest = null;
	private boolean mLoadPastDisplayed = false;
	
	CalendarActivity mActivity;
	private Date mActiveDate = null;
	protected boolean mShowInlineAds = false;
	
	public abstract boolean hasLoadPastRow();
	public abstract CalendarAdapter getCalendarAdapter();
	public abstract void updateActiveElements();
	public abstract void activeDateUpdatedByScrolling(Date activeDate, boolean updateFromFirstVisible);
	public abstract View getListItemView();

	public CalendarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (CalendarActivity)context;
		setupListView();
		// Called only to create and attach the subclass adapter; at this point subclass fields are
		// not yet initialized.
		getCalendarAdapter();
	}
	
	private void setupListView() {
		if (hasLoadPastRow()) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			mLoadPast = inflater.inflate(R.layout.load_past, null);
			mLoadPast.setFocusable(true);
			mLoadPast.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					mAdapter.addPastRows(true);
				}
			});
			this.addHeaderView(mLoadPast);
			mLoadPastDisplayed = true;
			ActivityUtils.setBackgroundHighlight(ClientConfigurationProvider.getInstance(mActivity),
					mLoadPast);
			ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(
					mLoadPast.findViewById(R.id.load_past_label));
		} else {
			mLoadPastDisplayed = false;
		}
		mShowInlineAds = false;
		// hide the scroll bar
		this.setVerticalScrollBarEnabled(false);
	}
	
	protected void setCalendarAdapter(CalendarAdapter adapter) {
		mAdapter = adapter;
		this.setAdapter(adapter);
	}
	
	public CalendarActivity getActivity() {
		return mActivity;
	}
	
	public int getFirstVisibleViewIdx() {
		return (mFirstVisibleViewIdx < 0) ? 0 : mFirstVisibleViewIdx;
	}

	protected void bindListViewListener() {
		this.setItemsCanFocus(true);
		scrollToPosition(0);
		this.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mActivity.hidePopupDay();
				boolean activityChanged = false;
				// Position 0 is the "load past" header when it is shown, so adapter indexes are
				// the list positions minus one.
				mFirstViewIsHeader = mLoadPastDisplayed && firstVisibleItem == 0;
				int delta = mLoadPastDisplayed ? 1 : 0;
				int firstIdx = Math.max(firstVisibleItem - delta, 0);
				// Counts back from the last visible list position by 2, which covers both the
				// header offset and the change from a count to an index.
				int lastIdx = visibleItemCount + firstVisibleItem - 2;
				if (firstIdx != mFirstVisibleViewIdx) {
					mFirstVisibleViewIdx = firstIdx;
					activityChanged = true;
				}
				if (lastIdx != mLastVisibleViewIdx) {
					mLastVisibleViewIdx = lastIdx;
					activityChanged = true;
				}
				if (activityChanged) {
					postSetActiveRange();
				}
				
				// once we've scrolled, it should be ok to show inline ads again
				if (firstVisibleItem > 1 && !mShowInlineAds) {
					mActivity.hideAdhesionAd(new Runnable() {
						public void run() {
							mShowInlineAds = true;
						}
					});
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// A date request that arrived during a fling waits here until scrolling stops
				// (state 0 is idle), so the list doesn't jump while it is moving.
				if (scrollState == 0 && mDatePendingRequest != null) {
					fulfillActiveDateRequest();
					mActivity.setReloading(false);
				}
			}

		});
	}
	
	public void setActiveDateRequest(Date daterequest) {
		mDatePendingRequest = daterequest;
		if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			fulfillActiveDateRequest();
		} else {
			mActivity.setReloading(true);
		}
	}
	
	public void fulfillActiveDateRequest() {
		if (mDatePendingRequest != null) {
			setActiveDate(mDatePendingRequest, true);
			mDatePendingRequest = null;
		}
	}

	public void setActiveDate(Date date, boolean scrollToView) {
		CalendarAdapter adapter = getCalendarAdapter();
		// Dates outside the adapter range are clamped to the nearest boundary, and a dialog shows
		// the boundary year.
		if (date.after(adapter.getMaximumDate())) {
			date = adapter.getMaximumDate();
			String message = mActivity.getString(R.string.message_date_not_supported_prior) + " " +
					DateFormats.yearOnlyOutputFormat(date) + ".";
			CoziAlertDialog alert = new CoziAlertDialog(mActivity);
			alert.setTitle(R.string.message_date_not_supported_1);
			alert.setMessage(message);
			alert.show();
		} else if (date.before(adapter.getMinimumDate())) {
			date = adapter.getMinimumDate();
			String message = mActivity.getString(R.string.message_date_not_supported_after) + " " +
					DateFormats.yearOnlyOutputFormat(date) + ".";
			CoziAlertDialog alert = new CoziAlertDialog(mActivity);
			alert.setTitle(R.string.message_date_not_supported_1);
			alert.setMessage(message);
			alert.show();
		}
		mActiveDate = date;
		adapter.getItemForDate(mActiveDate);
		if (scrollToView == true) {
			int index = adapter.getIndexForDate(date);
			scrollToPosition(index);
		}
	}
	
	///////////////////////////
	// advertising

	protected void saveAdvertisingInformation() {
		
		if (mActivity.getAdvertisingThread() != null) {
			// Counts visible rows from the last index minus the first; zero or negative happens
			// right after scrollToPosition resets both indexes to -1.
			int viewsOnScreen = mLastVisibleViewIdx - getFirstVisibleViewIdx();
			if (viewsOnScreen <= 0) {
				return;
			}
			// Scans up to three days for every visible row, with a limit of 30 days.
			int daysWithCozi = Math.min(viewsOnScreen * 3, MAX_ADVERTISING_SCAN_AHEAD);
			int endPositionToScan = getFirstVisibleViewIdx() + daysWithCozi;
			mActivity.getAdvertisingThread().clearKeywords();
			int coziCountForEveryKey = 0;
			int numberOfDays = 0;
			LinkedList<String> coziKeywords = new LinkedList<String>();
			for (int i = getFirstVisibleViewIdx(); i < endPositionToScan; i++) {
				// These are adapter day indexes starting at the first visible row index, not dates
				// inside the visible weeks.
				Day day = mAdapter.getDay(i);
				numberOfDays++;
				if (day != null) {
					if (day.getCalendarItems() != null) {
						coziCountForEveryKey += day.getCalendarItems().size();
						for (CalendarItem item : day.getCalendarItems()) {
							coziKeywords.add(item.description);
						}
					}
				}
			}
			mActivity.getAdvertisingThread().addKeywords(coziKeywords, true);
			// Integer division takes place before the value is stored in the double, so 7 items
			// over 3 days gives 2.0, which is not dense.
			double average = coziCountForEveryKey / numberOfDays;
			mActivity.setDenseCalendar(((average > 2) ? true : false));
		}
	}
	
	private void postSetActiveRange() {
	    Runnable postUpdater = new Runnable() {
            public void run() {
				mActivity.updateActiveRange(mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        };
        // Posting lets the range update happen after the current scroll callback has finished.
        new Handler().post(postUpdater);
	}
	
	public Day getFirstVisbleDay() {
		
		return mAdapter.getFirstDayForItem(getFirstVisibleViewIdx());
	}
	
	public Date getFirstVisibleDate() {
		if (mAdapter == null) {
			mAdapter = getCalendarAdapter();
		}
		Day firstVisibleDay = null;
		if (mAdapter != null) {
			// Uses the last day of the first visible row, so a week that is only partly visible
			// still reports a date inside that row.
			firstVisibleDay = mAdapter.getLastDayForItem(getFirstVisibleViewIdx());
		}
		Date date = (firstVisibleDay != null) ? firstVisibleDay.getDate() : null;
		if (date == null) {
			date = new Date();
		}
		return date;
	}
	
	public Date getLastVisibleDate() {
		Date date = null;

		if (mLastVisibleViewIdx < 0) {
			Day day = getFirstVisbleDay();
			if (day != null) {
				date = day.getDate();
			}
		}
		
		if (date == null) {
			Day day = mAdapter.getFirstDayForItem(mLastVisibleViewIdx);
			if (day != null) {
				date = day.getDate();
			}
		}
		if (date == null) {
			date = new Date();
		}
		return date;
	}
	
	public int getLastPositionVisible() {
		return mLastVisibleViewIdx;
	}
	
	public int getActiveViewIdx() {
		if (mActiveDate == null) {
			return getFirstVisibleViewIdx();
		}
		return mAdapter.getIndexForDate(mActiveDate);
	}
	
	public Day getActiveDay() {
		if (mAdapter == null) {
			mAdapter = getCalendarAdapter();
		}
		return mAdapter.getDayForPosition(getActiveViewIdx());
	}

	public Date getActiveDate() {
		if (mActiveDate == null) {
			mActiveDate = getActiveDay().getDate();
		}
		return mActiveDate;
	}

	public void notifyDataSetChanged() {
		if (mAdapter == null) {
			mAdapter = getCalendarAdapter();
		}
		mAdapter.notifyDataSetChanged();
	}

	public void scrollToPosition(final int position) {
		// Clearing both indexes forces the next onScroll to see a change and post an active range
		// update.
		mFirstVisibleViewIdx = -1;
		mLastVisibleViewIdx = -1;
		Handler handler = new Handler();
		Runnable postUpdater = new Runnable() {
			public void run() {
				// Adds one to the position when the "load past" header is shown, so the header is
				// skipped.
				setSelection(position + (mLoadPastDisplayed ? 1 : 0));
			}
		};
		handler.post(postUpdater);
	}
	
		
	public Day getDay(Date date) {
		return mActivity.getDay(date);
	}
	
	public int getDaysInWeek() {
		return mActivity.getDaysInWeek();
	}
	
	@Override
    public boolean shouldShowInlineAds() {
        return mActivity.getAdsEnabled() && mShowInlineAds;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public abstract CalendarProvider.SelectedCalendarAPI getAPI();
}
