/*
 * Edits a repeating item's start day and its optional end ("until") day, with one inline picker
 * shared by both. Each date button clears the picker and builds a MiniCalendar wired to
 * setStartDay or setEndDay. Those methods keep the end day no earlier than the start day and
 * redraw both labels through displayRecurrenceDates. Saving writes both days to the item, then
 * calls every registered StartDateTimeChangedListener in the order they were added. Cancelling
 * reloads the days from the item through initializeData. The dialog also reacts to start-day
 * changes made elsewhere and to the repeat checkbox, which shows or hides its display views.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditStartsEndsDialog extends EditDialog implements EditRecurrenceDialog.OnRepeatsCheckedListener, StartDateTimeChangedListener  {
	private static final String STATE_START_DAY = "startDay";
	private static final String STATE_UNTIL_DAY = "untilDay";
	private TextView mRecurrenceStartDateButton;
	private ActivityUtils.TextViewList mRecurrenceStartDate;
	private TextView mRecurrenceEndDateButton;
	private ActivityUtils.TextViewList mRecurrenceEndDate;
	private ActivityUtils.TextViewList mStartDateLabel;
	private ImageView mClearEndDate;
	private ViewGroup mPickerContainer;
	
	private MiniCalendar mStartDayCal = null;
	private MiniCalendar mEndDayCal = null;
	private Date mStartDay;
	/**
	 * A null value means the item has no end day, and the end button then shows the optional
	 * placeholder.
	 */
	private Date mUntilDay;
	private CalendarItem mCalendarItem;
	/**
	 * Listeners are called only when edits are saved, not on each pick.
	 */
	private List<StartDateTimeChangedListener> mStartChangedListeners;
	
	public EditStartsEndsDialog(Activity context, int styleExpanded, ScrollView scrollView, RelativeLayout rootLayout, CalendarItem calendarItem) {
		super(context, styleExpanded, R.layout.edit_calendaritem_starts_ends, scrollView, rootLayout);
		mCalendarItem = calendarItem;
		mStartChangedListeners = new ArrayList<StartDateTimeChangedListener>();
		// Loads the item's days and visibility right away, so the dialog shows current values
		// before any editing.
		initializeData();
	}
	
	@Override
	protected void setupViews(int style) {
		super.setupViews(style);

		mRecurrenceStartDateButton = (TextView) findViewById(R.id.recurrence_start_date_button);
		mRecurrenceEndDateButton = (TextView) findViewById(R.id.recurrence_end_date_button);
		
		mRecurrenceStartDate = new ActivityUtils.TextViewList();
		mRecurrenceStartDate.addStyledTextView(mRecurrenceStartDateButton);
		// Looks up the same id among the display views, so the summary copy also shows the date.
		mRecurrenceStartDate.addTextView( findDisplayViewById(R.id.recurrence_start_date_button) );

		mRecurrenceEndDate = new ActivityUtils.TextViewList();
		mRecurrenceEndDate.addStyledTextView(mRecurrenceEndDateButton);
		mRecurrenceEndDate.addTextView( findDisplayViewById(R.id.recurrence_end_date_button));

		
		mPickerContainer = (ViewGroup) findViewById(R.id.picker);
		
		mStartDateLabel = new ActivityUtils.TextViewList();
		mStartDateLabel.addTextView( findViewById(R.id.starts_label) );
		mStartDateLabel.addTextView(findDisplayViewById(R.id.starts_label));
		
		mClearEndDate = (ImageView) findViewById(R.id.clear_end_date);
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// mStartDay must be non-null here, while the end day is optional and saved only when set.
		bundle.putLong(STATE_START_DAY , mStartDay.getTime());
		if (mUntilDay != null) {
			bundle.putLong(STATE_UNTIL_DAY, mUntilDay.getTime());
		}
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		mStartDay= new Date(savedState.getLong(STATE_START_DAY));
		// Bundle.getLong returns 0 for a missing key, so a value above 0 means an end day was
		// saved. An end day at or before the epoch would read back as none.
		if(savedState.getLong(STATE_UNTIL_DAY) > 0)//if we have a STATE_UNTIL_DAY saved, let's deal with it
			mUntilDay = new Date(savedState.getLong(STATE_UNTIL_DAY));
		else
			mUntilDay = null;
		
		displayRecurrenceDates();
	}	
	
	protected void onShow() {
		clearPicker();
	}
	
	/**
	 * Resets both buttons, because either one may own the open picker.
	 */
	private void clearPicker() {
		mPickerContainer.setBackgroundResource(0);
		int color = getResources().getColor(R.color.link_text);
		
		mRecurrenceStartDateButton.setTextColor(color);
		mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT);
		
		mRecurrenceEndDateButton.setTextColor(color);
		mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT);
		
		mPickerContainer.removeAllViews();
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();
		// The accent colour is read once, when the listeners are set up, and reused on every
		// click.
		final int todayColor = ClientConfigurationProvider.getInstance(mActivity).getAccentColor();
		mRecurrenceStartDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPicker();
				
				MiniCalendar.MiniCalDatePicker datePicker = new MiniCalendar.MiniCalDatePicker() {
					public void setActiveDate(Date date) {
						setStartDay(date);					
					}

					public CoziBaseActivity getActivity() {
						return EditStartsEndsDialog.this.getActivity();
					}
				};

				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				// The start calendar opens on the current start day.
				mStartDayCal = new MiniCalendar(datePicker, mPickerContainer, null, mStartDay);
				mStartDayCal.setNextPrevNavigatesActivity(false);
				mStartDayCal.setActiveDay(mStartDay, true);
				
				mRecurrenceStartDateButton.setTextColor(todayColor);
				mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});			
		mRecurrenceEndDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPicker();
				
				MiniCalendar.MiniCalDatePicker datePicker = new MiniCalendar.MiniCalDatePicker() {
					public void setActiveDate(Date date) {
						setEndDay(date);					
					}

					public CoziBaseActivity getActivity() {
						return EditStartsEndsDialog.this.getActivity();
					}
				};

				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				// Uses a local copy so that a default end day reaches mUntilDay only if setEndDay
				// accepts it.
				Date untilDay = mUntilDay;
				if(untilDay == null) {
					// When no end day is set, the calendar opens on the item's default until day.
					untilDay = mCalendarItem.getAppointmentDetails().getDefaultRecurrenceUntilDay();
				}

				mEndDayCal = new MiniCalendar(datePicker, mPickerContainer, null, untilDay);
				mEndDayCal.setNextPrevNavigatesActivity(false);
				mEndDayCal.setActiveDay(untilDay, true);
				// Runs the default through the same start-day check as a picked day and shows it;
				// a default before the start day is not stored and the end day stays as it was.
				setEndDay(untilDay);
				
				mRecurrenceEndDateButton.setTextColor(todayColor);
				mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});
		
		mClearEndDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the end day is cleared; any open picker stays as it is.
				mUntilDay = null;
				displayRecurrenceDates();
			}
		});
	}
	
	/**
	 * With an end day set, the method shows the date in dark grey plus the clear icon. Without
	 * one, it shows the optional label in lighter grey and hides the icon.
	 */
	private void displayRecurrenceDates() {
		mRecurrenceStartDate.setText(DateFormats.formatDateBrief(mActivity, mStartDay));
		
		if(mUntilDay != null) {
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
	 * Overwrites both days with the item's stored values, which discards unsaved picks. Visibility
	 * follows the item's stored recurring flag.
	 */
	private void initializeData() {
		setDisplayViewsVisibility( mCalendarItem.isRecurring() ? View.VISIBLE : View.GONE );
		
		mStartDay = mCalendarItem.getStartDay();
		mUntilDay = mCalendarItem.getAppointmentDetails().getRecurrenceUntilDay();
		
		displayRecurrenceDates();
	}
	
	@Override
	protected void closeEdit(boolean save) {
		if (save) {
			// Store the new input values
			mCalendarItem.setStartDay(mStartDay);
			// Stores null when the end day was cleared, which removes it from the item.
			mCalendarItem.getAppointmentDetails().setRecurrenceUntilDay(mUntilDay);
			
			// Notify listeners
			for(StartDateTimeChangedListener listener : mStartChangedListeners) {
				// Runs after the item already holds the new start day, so listeners that read it
				// get the updated value.
				listener.onStartDateTimeChanged();
			}
		} else {
			initializeData();
		}

		super.closeEdit(save);	
	}		

	public void onRepeatsChecked(boolean checked) {
		int visibility = checked ? View.VISIBLE : View.GONE;
		setDisplayViewsVisibility(visibility);
	}	
	
	/**
	 * Only true has an effect. Passing false does not bring back the hidden start controls.
	 */
	public void setEditing(boolean editing) {
		if (editing) {
			ViewGroup displayViews = getDisplayViews();
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) displayViews.getLayoutParams();
			// Layout margins are set in pixels, so this value does not scale with screen density.
			params.bottomMargin = 8;
			displayViews.setLayoutParams(params);
			displayViews.requestLayout();

			// Hide the start date controls while editing
			mStartDateLabel.setVisibility(View.GONE);
			mRecurrenceStartDateButton.setVisibility(View.GONE);
			mRecurrenceStartDate.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the start day from the item and redraws; mUntilDay is not compared or changed here.
	 */
	public void onStartDateTimeChanged() {
		mStartDay = mCalendarItem.getStartDay();
		displayRecurrenceDates();
	}
	
	public void addStartChangedListener(StartDateTimeChangedListener listener) {
		mStartChangedListeners.add(listener);
	}	
	
	private void setStartDay(Date day) {
		if (mStartDayCal != null) {
			mStartDayCal.setActiveDay(day, true);
		}
		mStartDay = day;
		// Pulls the end day forward to match the start. For example, with an end on the 5th and a
		// new start on the 10th, the end becomes the 10th; an end on the 20th stays.
		if (mUntilDay != null && mUntilDay.before(day)) {
			mUntilDay = day;
		}
		displayRecurrenceDates();
	}

	private void setEndDay(Date day) {
		// A day equal to the start is accepted. For example, with a start on the 10th, the 10th
		// and the 12th are stored, while the 8th is ignored and leaves the end day and labels
		// unchanged.
		if(day.after(mStartDay) || day.equals(mStartDay)) {//end date must not be before start date 
			if (mEndDayCal != null) {
				mEndDayCal.setActiveDay(day, true);
			}
			mUntilDay = day;
			displayRecurrenceDates();
		}
	}
}
