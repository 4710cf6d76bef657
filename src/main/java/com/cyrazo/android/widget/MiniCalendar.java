package com.cyrazo.android.widget;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.DualUpsell;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.FontSizeAccessibility;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Month-grid date picker shown inside a content view, optionally hosted in a popup window; day
 * taps and arrow presses are reported to the host through MiniCalDatePicker.
 */
public class MiniCalendar
{
	// Whether the previous/next arrows change the active date instead of only paging the mini calendar.
	private boolean mNextPrevNavigatesActivity;

	public interface MiniCalDatePicker {
		void setActiveDate(final Date date);
		CoziBaseActivity getActivity();
	}
	private MiniCalDatePicker mActivity = null;
	private TableLayout mTable;

	private ViewGroup mContentView;
	private View mBottomArea;
	
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	
	private Date mMonthBegin, mActiveDay = null;

	// This is a saved reference to whichever day the user is currently on, so that we can unset the pressed state when
	// we move to a new day.
	private TextView mActiveDayTextView = null;

	private CoziPopupWindow minicalPopupWindow;

	private boolean suppress30DayTeaser;

	private FontSizeAccessibility fontSizeAccessibility;
	
	/**
	 * The bottom area is chosen by the teaser setting: with the teaser suppressed only the
	 * "without gold" view is shown, otherwise only the "with gold" view. mBottomArea is left unset
	 * if the chosen view is missing from the layout, and the later findViewById calls on it depend
	 * on it being set.
	 */
	public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView, CoziPopupWindow minicalPopupWindow)
	{
		mNextPrevNavigatesActivity = true;

		mActivity = activity;
		mContentView = contentView;
		this.minicalPopupWindow = minicalPopupWindow;
		suppress30DayTeaser = ClientConfigurationProvider.getInstance(activity.getActivity()).canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser);
		// The picker is cast to Activity here, so the instance passed in must itself be an
		// Activity, not only an implementation of the interface.
		fontSizeAccessibility = new FontSizeAccessibility((Activity) activity);
		
		mActivity.getActivity().getLayoutInflater().inflate(R.layout.minical_content, mContentView, true);
		
		mTable = (TableLayout) mContentView.findViewById(R.id.minical);

		// Decide which button we should use.
		View bwg = mContentView.findViewById(R.id.minical_bottom_with_gold);
		View bwo = mContentView.findViewById(R.id.minical_bottom_without_gold);
		if(suppress30DayTeaser)
		{
			if(bwo != null)
			{
				bwo.setVisibility(View.VISIBLE);
				bwg.setVisibility(View.GONE);
				mBottomArea = bwo;
			}
		}
		else
		{
			if(bwg != null)
			{
				bwg.setVisibility(View.VISIBLE);
				bwo.setVisibility(View.GONE);
				mBottomArea = bwg;
			}
		}

		// Grab our previous/next buttons.
		mLeftButton = (ImageButton) mContentView.findViewById(R.id.left_arrow_btn);
		mRightButton = (ImageButton) mContentView.findViewById(R.id.right_arrow_btn);
		if (mActivity != null && mActivity.getActivity() != null) {
			mLeftButton.setContentDescription(mActivity.getActivity().getString(R.string.previous_arrow_btn));	
			mRightButton.setContentDescription(mActivity.getActivity().getString(R.string.next_arrow_btn));	
		}
		// Headings are set once per instance; only the date rows are redrawn when the month
		// changes.
		setupDayHeadings();
		Button bottom_button;
		bottom_button = (Button) mBottomArea.findViewById(R.id.minical_bottom_button);
		Button gold_button = (Button) mBottomArea.findViewById(R.id.minical_gold_button);
		if(bottom_button != null)
		{
			if (ClientConfigurationProvider.getInstance(mActivity.getActivity()).useGrayAccentColor())
				ActivityUtils.makeButtonGray(bottom_button);
			
			bottom_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					bottomButtonClicked();
				}
			});

			// Without a popup there is nothing to dismiss and no "today" jump, so the bottom area
			// is hidden entirely.
			if(minicalPopupWindow != null)
			{
				bottom_button.setText(mActivity.getActivity().getString(R.string.button_today_minical));
			}
			else
			{
				mBottomArea.setVisibility(View.GONE);
			}
			fontSizeAccessibility.fixCalendarTextSize(bottom_button, FontSizeAccessibility.DefaultSizeSP.TODAY_LABEL);
			fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.TODAY_LABEL);
		}
		if(gold_button != null && !suppress30DayTeaser)
		{
			gold_button.setOnClickListener(view -> DualUpsell.launchUpsell(mActivity.getActivity(), ClientConfiguration.Feature.Suppress30DayTeaser, "30 Days Teaser Click"));

			if(minicalPopupWindow != null)
			{
				SpannableString content = new SpannableString(mActivity.getActivity().getString(R.string.gold_label));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				gold_button.setText(content);
			}
			else
			{
				mBottomArea.setVisibility(View.GONE);
			}
		}
	}

	public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView, CoziPopupWindow minicalPopupWindow, Date dayOfMonth)
	{
		this(activity, contentView, minicalPopupWindow);
		setMonth(dayOfMonth);
	}

	/**
	 * mActiveDay must be assigned before setMonth so the first draw can mark the active day.
	 */
	public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView, CoziPopupWindow minicalPopupWindow, Date dayOfMonth, Date activeDay)
	{
		this(activity, contentView, minicalPopupWindow);
		
		mActiveDay = activeDay;
		setMonth(dayOfMonth);
	}

	public Date getCurrentMonthStart()
	{
		return mMonthBegin;
	}

	public void setNextPrevNavigatesActivity(boolean navigate) {
		mNextPrevNavigatesActivity = navigate;
	}
	/**
	 * Jumps the grid back to the month containing today; it has no effect when not shown in a
	 * popup.
	 */
	private void bottomButtonClicked()
	{
		if(minicalPopupWindow != null)
		{
			setMonth(DateUtils.truncateToMonth(DateUtils.getToday()));
		}
	}

	private void setupDayHeadings()
	{
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();

		final TableRow dayHeaderRow = (TableRow) mTable.findViewById(R.id.mini_cal_day_headings);
		for (int day = 0; day < dayHeaderRow.getChildCount(); ++day) {
			final TextView tv = (TextView) dayHeaderRow.getChildAt(day);
			// getShortWeekdays is indexed from 1 (Sunday) with an empty slot at 0, hence day + 1;
			// the heading row is therefore assumed to start on Sunday.
			tv.setText(weekdays[day + 1].toUpperCase(Locale.US));
			fontSizeAccessibility.fixCalendarTextSize(tv, FontSizeAccessibility.DefaultSizeSP.DAY_HEADING);
		}
		fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.DAY_HEADING);
	}

	public void setActiveDay(Date activeDay, boolean changeMonth)
	{
		mActiveDay = activeDay;
		if (changeMonth)
		{
			setMonth(activeDay);
		}
	}
	
	/**
	 * Accepts any date within the month and truncates it to the first of that month before
	 * drawing.
	 */
	public void setMonth(Date dayOfMonth)
	{
		fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.NUMBER_OF_DAY);
		setMonthWithStartOfMonth(DateUtils.truncateToMonth(dayOfMonth));
	}

	public void setActiveRange(Date fromDate, Date toDate)
	{
	}

	/**
	 * The argument must already be the first of a month; cell offsets below are computed from it
	 * without truncating.
	 */
	public void setMonthWithStartOfMonth(Date dayOfMonth)
	{
		mMonthBegin = dayOfMonth;
		final Date currentDay = DateUtils.getToday();
		final Date currentMonth = DateUtils.truncateToMonth(currentDay);
		final Date previousMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);

		boolean isThisMonth = mMonthBegin.equals(currentMonth);
		int startDayThisMonth = DateUtils.getDayOfMonth(currentDay);
		boolean isSelectedMonth = false;
		int startDayActiveMonth = -1;
		if (mActiveDay != null)
		{
			startDayActiveMonth = DateUtils.getDayOfMonth(mActiveDay);
			isSelectedMonth = mMonthBegin.equals(DateUtils.truncateToMonth(mActiveDay));
		}

		int daysInMonth = DateUtils.getDaysInMonth(dayOfMonth), daysInPrevMonth = DateUtils.getDaysInMonth(previousMonth);
		int offsetDay = DateUtils.getDayOfWeek(mMonthBegin);
		// Day offset of the first cell from the start of the month (zero or negative).
		int currentDate = offsetDay - 1;
		currentDate = -currentDate;

		boolean hit = false;
		
		ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity.getActivity());
		
		// Start looping through all the dates in the table.
		for (int week = 2; week < mTable.getChildCount(); ++week)
		{
			TableRow tr = (TableRow) mTable.getChildAt(week);
			// Hide the last row if we're out of dates.
			if (hit)
				tr.setVisibility(View.GONE);
			else
				tr.setVisibility(View.VISIBLE);

			// We now have a 7-day row, so iterate.
			for (int day = 0; day < tr.getChildCount(); ++day)
			{
				TextView tv = (TextView) tr.getChildAt(day);

				ActivityUtils.setMinicalBackgroundHighlight(mActivity.getActivity(), config, tv);
				
				int dayNumber = currentDate + 1;
				int displayDay;
				boolean isToday = false, shouldHighlightThisDate = false, isActiveMonth = false;
				// Example: with 30 days in the previous month and currentDate -3, dayNumber is -2
				// and the cell shows 28.
				if (currentDate < 0)
					displayDay = daysInPrevMonth + dayNumber;
				else if (currentDate >= daysInMonth)
				{
					// Days after the month's end are numbered from 1 again, belonging to the next
					// month.
					displayDay = dayNumber - daysInMonth;
					hit = true;
				}
				else
				{
					isActiveMonth = true;
					isToday = isThisMonth && dayNumber == startDayThisMonth;
					shouldHighlightThisDate = isSelectedMonth && dayNumber == startDayActiveMonth;
					displayDay = dayNumber;
				}
				initializeDate(tv, displayDay, currentDate, isToday, shouldHighlightThisDate, isActiveMonth);
				currentDate = dayNumber;
			}
		}
		
		TextView monthTV = (TextView) mContentView.findViewById(R.id.month);
		if (DateUtils.isCurrentYear(mMonthBegin))
			monthTV.setText(DateFormats.monthOnlyOutputFormatToString(mMonthBegin));
		else
			monthTV.setText(DateFormats.monthYearOutputFormatToString(mMonthBegin));
		
		monthTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setActiveDate(mMonthBegin);
				if (minicalPopupWindow != null)
				{
					minicalPopupWindow.delayedDismiss();
				}
			}
		});
		
		View view = mContentView.findViewById(R.id.left_arrow_btn);
		ActivityUtils.setBackgroundHighlight(config, view);
		
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (!(KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) || event.getAction() != KeyEvent.ACTION_UP)
					return false;
				
				leftArrowAction();
				return true;
			}
		});
		
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftArrowAction();
			}
		});
		
		view = mContentView.findViewById(R.id.right_arrow_btn);
		ActivityUtils.setBackgroundHighlight(config, view);
		
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (!(KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) || event.getAction() != KeyEvent.ACTION_UP)
					return false;
				
				rightArrowAction();
				return true;
			}
		});
		
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightArrowAction();
			}
		});
		// The "today" button is hidden while today's month is already displayed.
		if(minicalPopupWindow != null && mBottomArea != null)
		{
			if(isThisMonth)
				mBottomArea.setVisibility(View.GONE);
			else
				mBottomArea.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Depending on mNextPrevNavigatesActivity, the host either moves its active date to the
	 * previous month's start or only this grid pages.
	 */
	private void leftArrowAction() {	
		Date prevMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);
	
		if (mNextPrevNavigatesActivity)
			mActivity.setActiveDate(prevMonth);
		else
			setMonth(prevMonth);
	}
	
	private void rightArrowAction() {
		Date nextMonth = DateUtils.getDatePlusMonths(mMonthBegin, 1);
		if (mNextPrevNavigatesActivity)
			mActivity.setActiveDate(nextMonth);
		else
			setMonth(nextMonth);
		
	}

	/**
	 * offset is the cell's day distance from mMonthBegin and may be negative for cells of the
	 * previous month; highlight marks today.
	 */
	private void initializeDate(final TextView tv, int day, final int offset, boolean highlight, boolean shouldHighlightThisDate, boolean isActiveMonth)
	{
		tv.setText(String.valueOf(day));
		final Date here = DateUtils.getDatePlusDays(mMonthBegin, offset);
		int weekday = DateUtils.getDayOfWeek(here) - 1;
		String weekString = DateUtils.WEEKDAYS_LONG[weekday];
		String monthString = DateUtils.MONTHS_LONG[DateUtils.getMonth(here)];
		int textColor;
		String contDesc = weekString + "," + day + "," + monthString;
		String contDescPressed = mActivity.getActivity().getResources().getString(R.string.pressed_button_state) + 
				weekString + "," + day + "," + monthString;
		if(shouldHighlightThisDate)
		{
			// The highlighted cell is remembered so a later tap can reset its state.
			mActiveDayTextView = tv;
			tv.setPressed(true);
			tv.setContentDescription(contDescPressed);
		}
		else
		{
			tv.setPressed(false);
			tv.setContentDescription(contDesc);
		}
		
		if (highlight)
			textColor = ClientConfigurationProvider.getInstance(mActivity.getActivity()).getAccentColor();
		else if (isActiveMonth)
			textColor = mActivity.getActivity().getResources().getColor(R.color.cozi_dark_gray_text_v2);
		else
			textColor = mActivity.getActivity().getResources().getColor(R.color.text_minical_othermonth);
		tv.setTextColor(textColor);
		

		// Unless the teaser is suppressed, days more than 29 days after today are greyed out and
		// made unclickable.
		if(here.after(DateUtils.getDatePlusDays(DateUtils.getToday(), 29)) && !suppress30DayTeaser)
		{
			tv.setClickable(false);
			tv.setTextColor(mActivity.getActivity().getResources().getColor(R.color.text_minical_othermonth));
		}
		else
		{
			// hook up our click handler. On selection, close popup and update active date.
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(mActiveDayTextView != null)
						mActiveDayTextView.setEnabled(true);
					mActivity.setActiveDate(here);
					if(minicalPopupWindow != null)
						minicalPopupWindow.delayedDismiss();
				}
			});
		}
		fontSizeAccessibility.fixCalendarTextSize(tv, FontSizeAccessibility.DefaultSizeSP.NUMBER_OF_DAY);
	}
}
