/*
 * Edits a journal post's date through a working copy. setDate copies the given date into a
 * committed field and a working field. The date and time buttons each rebuild a shared picker
 * container, holding a mini calendar or a time picker, whose callbacks change the working date and
 * refresh the button text. Whether the time is included is stored in the date's seconds: 2 means
 * included, and the checkbox sets 0 for date only. closeEdit either commits the working date to
 * the post or restores it from the committed copy. setDate must run before any button is clicked,
 * because every listener reads mWorkingStoryDate.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Date;

/**
 * 
 * A dialog that presents an editing interface for a JournalPost's date
 * 
 */
public class EditJournalDateDialog extends EditDialog
{
	private JournalPost mPost;

	private ViewGroup mPickerContainer;

	private View mPickerSeparator;

	private MiniCalendar mDateCal = null;

	private boolean mPickerShowingTime = false;

	private CheckBox mIncludeTimeCheckBox;

	private Date mStoryDate;

	/**
	 * The pickers change this date in place, while mStoryDate keeps the last committed value that
	 * cancel restores.
	 */
	private Date mWorkingStoryDate; // working variable

	private TextView mJournalDisplayDate;

	private TextView mJournalDateButton;

	private TextView mJournalTimeButton;

	public EditJournalDateDialog(Activity activity, int dialogId, ScrollView slider, ViewGroup displayViews, JournalPost post)
	{
		super(activity, dialogId, R.layout.edit_journal_date, slider, displayViews);
		mPost = post;

	}

	@Override
	protected void setupViews(int layoutId)
	{
		super.setupViews(layoutId);
		mJournalDateButton = (TextView) findViewById(R.id.journal_date_button);
		mJournalTimeButton = (TextView) findViewById(R.id.journal_time_button);
		mIncludeTimeCheckBox = (CheckBox) findViewById(R.id.include_time);
		mJournalDisplayDate = (TextView) findDisplayViewById(R.id.story_date_display);
		mPickerContainer = (ViewGroup) findViewById(R.id.picker);
		mPickerSeparator = findViewById(R.id.picker_separator);
	}

	@Override
	protected void setupCobrand()
	{
		super.setupCobrand();
		if (mUseGrayButtons)
		{
			ActivityUtils.makeCheckGray(mIncludeTimeCheckBox);
		}
	}

	protected void onShow()
	{
		// The picker is hidden and emptied each time the dialog is shown, so no calendar or time
		// picker from an earlier edit remains.
		clearPicker(false);
	}

	/**
	 * Empties the picker container and clears the time-picker flag. It then shows or hides the
	 * container and separator together and returns both buttons to link colour and normal weight,
	 * so neither looks selected.
	 */
	private void clearPicker(boolean visible)
	{
		int linkColor = getResources().getColor(R.color.link_text);
		mPickerContainer.setBackgroundResource(0);
		mPickerContainer.removeAllViews();
		mPickerShowingTime = false;
		if (visible)
		{
			mPickerContainer.setVisibility(View.VISIBLE);
			mPickerSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			mPickerContainer.setVisibility(View.GONE);
			mPickerSeparator.setVisibility(View.GONE);
		}
		mJournalDateButton.setTextColor(linkColor);
		mJournalDateButton.setTypeface(Typeface.DEFAULT);
		mJournalTimeButton.setTextColor(linkColor);
		mJournalTimeButton.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void setupListeners()
	{
		super.setupListeners();

		int todayColor = ClientConfigurationProvider.getInstance(mActivity).getAccentColor();

		mJournalDateButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View view)
			{
				clearPicker(true);
				MiniCalendar.MiniCalDatePicker datePicker = new MiniCalendar.MiniCalDatePicker()
				{
					public void setActiveDate(Date d)
					{
						// The time of day is captured before the calendar's Date replaces the
						// working one, because that Date has its own time. Reapplying hours,
						// minutes and seconds keeps a time such as 14:30:02 on the new day, so the
						// seconds-2 marker survives.
						int minutes = mWorkingStoryDate.getMinutes();
						int hours = mWorkingStoryDate.getHours();
						int seconds = mWorkingStoryDate.getSeconds();

						mWorkingStoryDate = d;
						mWorkingStoryDate.setHours(hours);
						mWorkingStoryDate.setMinutes(minutes);
						mWorkingStoryDate.setSeconds(seconds);
						mDateCal.setActiveDay(mWorkingStoryDate, true);
						setDateButtonText();
					}

					public CoziBaseActivity getActivity()
					{
						return EditJournalDateDialog.this.getActivity();
					}
				};
				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				// The calendar is built inside the container and opens on the working date.
				mDateCal = new MiniCalendar(datePicker, mPickerContainer, null, mWorkingStoryDate);
				mDateCal.setNextPrevNavigatesActivity(false);
				mDateCal.setActiveDay(mWorkingStoryDate, true);
				// The open picker's button is marked with the accent colour and bold text, and the
				// next clearPicker undoes this.
				mJournalDateButton.setTextColor(todayColor);
				mJournalDateButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		mJournalTimeButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				clearPicker(true);
				// Launch time picker
				TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener()
				{

					public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
					{
						// Only hours and minutes change here, so the seconds marker is kept. Only
						// the time button text is refreshed.
						mWorkingStoryDate.setMinutes(minute);
						mWorkingStoryDate.setHours(hourOfDay);

						setTimeButtonText();
					}
				};

				// The picker is inflated without a parent and then added to the container that
				// clearPicker emptied just before.
				TimePicker time_picker = (TimePicker) getLayoutInflater().inflate(R.layout.time_picker, null);
				time_picker.setCurrentHour(mWorkingStoryDate.getHours());
				time_picker.setCurrentMinute(mWorkingStoryDate.getMinutes());
				time_picker.setOnTimeChangedListener(timeListener);
				// Uses 12- or 24-hour input to match the device's time format setting.
				time_picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

				mPickerContainer.addView(time_picker);

				mJournalTimeButton.setTextColor(todayColor);
				mJournalTimeButton.setTypeface(Typeface.DEFAULT_BOLD);
				// Records that the time picker is open, so unchecking "include time" can close it.
				mPickerShowingTime = true;
			}
		});

		mIncludeTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mJournalTimeButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				// The seconds field carries the include-time flag: checked stores 2 and unchecked
				// stores 0. setDisplayDate, setDate and closeEdit read it back.
				mWorkingStoryDate.setSeconds(isChecked ? 2 : 0);

				// The date button uses a different format depending on the checkbox, so it is
				// reformatted whenever the box changes.
				setDateButtonText();

				// If we were showing the time picker and they unchecked
				// "include time", clear the time picker.
				if (!isChecked && mPickerShowingTime)
				{
					clearPicker(true);
				}
			}
		});
	}

	private void setDisplayDate()
	{
		String date;
		// The summary line shows the time only when seconds equals 2. Otherwise it shows the date
		// alone.
		if (mWorkingStoryDate.getSeconds() == 2)
		{
			date = DateFormats.formatDateTime(getContext(), mWorkingStoryDate);
		}
		else
		{
			date = DateFormats.formatDate(mWorkingStoryDate);
		}
		mJournalDisplayDate.setText(date);
	}

	private void setDateButtonText()
	{
		String date;
		if (mIncludeTimeCheckBox.isChecked())
		{
			date = DateFormats.formatDateMid(mWorkingStoryDate);
		}
		else
		{
			date = DateFormats.formatDate(mWorkingStoryDate);
		}
		ActivityUtils.setUnderlinedText(mJournalDateButton, date);
	}

	private void setTimeButtonText()
	{
		ActivityUtils.setUnderlinedText(mJournalTimeButton, DateUtils.formatTime(getContext(), mWorkingStoryDate));
	}

	/**
	 * Refreshes the time button, the date button and the summary line from the working date. The
	 * time button text is set even when that button is hidden.
	 */
	public void resetDateDisplays()
	{
		setTimeButtonText();
		setDateButtonText();
		setDisplayDate();
	}

	public void setDate(Date date)
	{
		// Both fields are new Date objects, so edits to the working copy never touch the caller's
		// Date or the committed value.
		mStoryDate = new Date(date.getTime());
		mWorkingStoryDate = new Date(mStoryDate.getTime());

		// The checkbox state and the time button's visibility are both taken from the seconds
		// marker of the incoming date.
		if (mWorkingStoryDate.getSeconds() == 2)
		{
			mIncludeTimeCheckBox.setChecked(true);
			mJournalTimeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			mIncludeTimeCheckBox.setChecked(false);
			mJournalTimeButton.setVisibility(View.GONE);
		}
		resetDateDisplays();
	}

	@Override
	protected void closeEdit(boolean save)
	{
		if (save)
		{
			// On save, a fresh copy of the working date becomes the committed value and is handed
			// to the post.
			mStoryDate = new Date(mWorkingStoryDate.getTime());
			mPost.setPostDate(mStoryDate);
		}
		else
		{
			// On cancel, the working date is rebuilt from the committed copy and the checkbox and
			// time button are set again from its seconds.
			mWorkingStoryDate = new Date(mStoryDate.getTime());
			boolean includeTime = mStoryDate.getSeconds() == 2;
			mIncludeTimeCheckBox.setChecked(includeTime);
			mJournalTimeButton.setVisibility(includeTime ? View.VISIBLE : View.GONE);
		}
		// The displays are refreshed in both branches before the base class closes the edit.
		resetDateDisplays();
		super.closeEdit(save);
	}
}
