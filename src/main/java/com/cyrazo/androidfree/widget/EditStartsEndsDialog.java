/*
 * Edits the start day and optional end ("until") day of a calendar item's recurrence. Working
 * copies live in mStartDay and mUntilDay until the edit closes. Tapping a date button builds a
 * MiniCalendar in the picker container, and its picks flow through setStartDay or setEndDay; those
 * keep the end day from falling before the start day and refresh the text through
 * displayRecurrenceDates. A saved close writes both days to the item and notifies the
 * start-changed listeners, while a cancelled close reloads them from the item. The display panel
 * is visible only while the item recurs or the repeats box is checked.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditStartsEndsDialog extends EditDialog
	implements EditRecurrenceDialog.OnRepeatsCheckedListener, StartDateTimeChangedListener {

	private TextView mRecurrenceStartDateButton;
	private TextView mRecurrenceEndDateButton;
	/**
	 * Holds the edit-layout button and the display-panel view with the same id, so one setText in
	 * displayRecurrenceDates reaches both.
	 */
	private ActivityUtils.TextViewList mRecurrenceStartDate;
	private ActivityUtils.TextViewList mRecurrenceEndDate;
	private ViewGroup mPickerContainer;
	private Date mStartDay;
	/**
	 * Null means the recurrence has no end day; the end slot then shows the optional label.
	 */
	private Date mUntilDay;
	/**
	 * Created only when a date button is tapped and null until then, which is why setStartDay and
	 * setEndDay check for null.
	 */
	private MiniCalendar mStartDayCal = null;
	private MiniCalendar mEndDayCal = null;
	private CalendarItem mCalendarItem = null;
	/**
	 * Notified only on a saved close, after the item already holds the new start day.
	 */
	private List<StartDateTimeChangedListener> mStartChangedListeners;
	private ImageView mClearEndDate;
	private ActivityUtils.TextViewList mStartDateLabel;
	
	public EditStartsEndsDialog(Activity activity, int dialogId, ScrollView scrollView, RelativeLayout displayViews, 
			CalendarItem item)
    {
        super(activity, dialogId, R.layout.edit_calendaritem_starts_ends, scrollView, displayViews);
        mCalendarItem = item;
        mStartChangedListeners = new ArrayList<StartDateTimeChangedListener>();
        // Needs mCalendarItem, so it runs only after that field is assigned.
        initializeData();
    }

	@Override
	protected void setupViews(int layoutId) {
		super.setupViews(layoutId);
		mRecurrenceStartDateButton = (TextView) findViewById(R.id.recurrence_start_date_button);
		mRecurrenceEndDateButton = (TextView) findViewById(R.id.recurrence_end_date_button);
		mRecurrenceStartDate = new ActivityUtils.TextViewList();
		mRecurrenceStartDate.addStyledTextView(mRecurrenceStartDateButton);
		// The same id looked up in the display panel, so the summary shows the same date as the
		// button.
		mRecurrenceStartDate.addTextView(findDisplayViewById(R.id.recurrence_start_date_button));
		mRecurrenceEndDate = new ActivityUtils.TextViewList();
		mRecurrenceEndDate.addStyledTextView(mRecurrenceEndDateButton);
		mRecurrenceEndDate.addTextView(findDisplayViewById(R.id.recurrence_end_date_button));
		mPickerContainer = (ViewGroup) findViewById(R.id.picker);
		mStartDateLabel = new ActivityUtils.TextViewList();
		mStartDateLabel.addTextView(findViewById(R.id.starts_label));
		mStartDateLabel.addTextView(findDisplayViewById(R.id.starts_label));
		mClearEndDate = (ImageView) findViewById(R.id.clear_end_date);		
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle ret = super.onSaveInstanceState();
		// Stored as epoch milliseconds; mStartDay must be non-null here.
		ret.putLong(STATE_START_DAY, mStartDay.getTime());
		// With no end day no key is written, and restore reads the missing key back as 0.
		if (mUntilDay != null) {
			ret.putLong(STATE_UNTIL_DAY, mUntilDay.getTime());
		}
		return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mStartDay = new Date(savedInstanceState.getLong(STATE_START_DAY));
		// A missing until key reads back as 0, so only a positive value restores an end day;
		// otherwise the end day was cleared.
		if (savedInstanceState.getLong(STATE_UNTIL_DAY) > 0) {
			mUntilDay = new Date(savedInstanceState.getLong(STATE_UNTIL_DAY));
		} else {
			mUntilDay = null;
		}
		displayRecurrenceDates();
	}

	/**
	 * Each time the dialog opens, any calendar left open from an earlier tap is removed and both
	 * buttons go back to link styling.
	 */
	protected void onShow() {
		clearPicker();
	}

	private void clearPicker() {
		// Resource id 0 removes the background that a date tap sets.
		mPickerContainer.setBackgroundResource(0);
		int color =  getResources().getColor(R.color.link_text);
		mRecurrenceStartDateButton.setTextColor(color);
		mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT);
		mRecurrenceEndDateButton.setTextColor(color);
		mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT);		
		mPickerContainer.removeAllViews();		
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(mActivity);
		final int todayColor = clientConfigProvider.getAccentColor();
		mRecurrenceStartDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only one calendar is shown at a time, and clearing first also removes the other
				// button's highlight.
				clearPicker();
				MiniCalendar.MiniCalDatePicker picker = new MiniCalendar.MiniCalDatePicker() {
					@Override
					public void setActiveDate(Date day) {
						// A day tapped here becomes the start day and may push the end day
						// forward.
						setStartDay(day);
					}

					@Override
					public CoziBaseActivity getActivity() {
						return EditStartsEndsDialog.this.getActivity();
					}
				};
				
				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				mStartDayCal = new MiniCalendar(picker, mPickerContainer, null, mStartDay);
				mStartDayCal.setNextPrevNavigatesActivity(false);
				mStartDayCal.setActiveDay(mStartDay, true);
				// The accent colour and bold face mark which date the open calendar edits.
				mRecurrenceStartDateButton.setTextColor(todayColor);
				mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});
		
		mRecurrenceEndDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearPicker();
				MiniCalendar.MiniCalDatePicker picker = new MiniCalendar.MiniCalDatePicker() {
					@Override
					public void setActiveDate(Date day) {
						setEndDay(day);
					}
					
					@Override
					public CoziBaseActivity getActivity() {
						return EditStartsEndsDialog.this.getActivity();
					}
				};
				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				// When no end day is set, the calendar opens on the item's default until day
				// instead.
				Date untilDay = mUntilDay;
				if (untilDay == null) {
					untilDay = mCalendarItem.getAppointmentDetails().getDefaultRecurrenceUntilDay();
				}
				mEndDayCal = new MiniCalendar(picker, mPickerContainer, null, untilDay);
				mEndDayCal.setNextPrevNavigatesActivity(false);
				mEndDayCal.setActiveDay(untilDay, true);
				// setEndDay keeps this default only if it is not before the start day; otherwise
				// the end day stays as it was.
				setEndDay(untilDay);
				mRecurrenceEndDateButton.setTextColor(todayColor);
				mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});
		
		mClearEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the recurrence open-ended; the redraw hides this clear icon and shows the
				// optional label.
				mUntilDay = null;
				displayRecurrenceDates();				
			}
		});
	}

	/**
	 * Shows both dates in the brief format; with no end day the slot shows the optional label in
	 * lighter gray and the clear icon is hidden.
	 */
	private void displayRecurrenceDates() {
		mRecurrenceStartDate.setText(DateFormats.formatDateBrief(mActivity, mStartDay));
		if (mUntilDay != null) {
			mClearEndDate.setVisibility(View.VISIBLE);
			mRecurrenceEndDate.setText(DateFormats.formatDateBrief(mActivity, mUntilDay));
			mRecurrenceEndDate.setTextColor(getContext().getResources().getColor(R.color.cozi_dark_gray_text_v2));
		} else {
			mClearEndDate.setVisibility(View.GONE);
			mRecurrenceEndDate.setText(getResources().getString(R.string.label_optional));
			mRecurrenceEndDate.setTextColor(getContext().getResources().getColor(R.color.cozi_gray_text_v2));
		}
	}

	/**
	 * Loads the working days from the item; it also discards edits when the dialog is cancelled.
	 */
	private void initializeData() {
		this.setDisplayViewsVisibility(mCalendarItem.isRecurring() ? View.VISIBLE : View.GONE);
		mStartDay = mCalendarItem.getStartDay();
		mUntilDay = mCalendarItem.getAppointmentDetails().getRecurrenceUntilDay();
		displayRecurrenceDates();
	}
	
	@Override
	protected void closeEdit(boolean save) {
		if (save) {
			// The item is updated before listeners run, so they read the new start day.
			mCalendarItem.setStartDay(mStartDay);
			mCalendarItem.getAppointmentDetails().setRecurrenceUntilDay(mUntilDay);
			for (StartDateTimeChangedListener listener : mStartChangedListeners) {
				listener.onStartDateTimeChanged();
			}
		} else {
			// Cancelling throws away the working days by reloading them from the item.
			initializeData();
		}
		super.closeEdit(save);
	}	

	@Override
	public void onRepeatsChecked(boolean checked) {
		this.setDisplayViewsVisibility(checked ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * Only true does anything: it hides the start-date controls and sets the display panel's
	 * bottom margin. Passing false does not show them again.
	 */
	public void setEditing(boolean editing) {
		if (editing) {
			ViewGroup startsEnds = getDisplayViews();
			// The cast requires the panel's parent to use margin layout params.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) startsEnds.getLayoutParams();
			// Layout param margins are in pixels, so this is 8 px, not dp.
			lp.bottomMargin = 8;
			startsEnds.setLayoutParams(lp);
			startsEnds.requestLayout();
			mStartDateLabel.setVisibility(View.GONE);
			mRecurrenceStartDateButton.setVisibility(View.GONE);
			mRecurrenceStartDate.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStartDateTimeChanged() {
		mStartDay = mCalendarItem.getStartDay();
		displayRecurrenceDates();
	}
	
	public void addStartChangedListener(StartDateTimeChangedListener listener) {
		mStartChangedListeners.add(listener);
	}

	/**
	 * Example: with the end day on the 5th and a new start on the 10th, the end day becomes the
	 * 10th; a null end day stays null.
	 */
	private void setStartDay(Date day) {
		if (mStartDayCal != null) {
			mStartDayCal.setActiveDay(day, true);
		}
		mStartDay = day;
		if (mUntilDay != null && mUntilDay.before(day)) {
			mUntilDay = day;
		}
		displayRecurrenceDates();
	}
	
	private void setEndDay(Date day) {
		// An equal day is accepted, so start and end can share a day. An earlier day is ignored
		// with no redraw: with the start on the 10th, tapping the 9th leaves the end day as it
		// was.
		if (day.after(mStartDay) || day.equals(mStartDay)) {
			if (mEndDayCal != null) {
				mEndDayCal.setActiveDay(day, true);
			}
			mUntilDay = day;
			displayRecurrenceDates();
		}
	}

	/**
	 * Bundle keys for the two days saved across instance state.
	 */
	private static final String STATE_START_DAY = "startDay";
	private static final String STATE_UNTIL_DAY = "untilDay";
}
