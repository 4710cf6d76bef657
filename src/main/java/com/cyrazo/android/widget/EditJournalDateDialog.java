/*
 * Edits a journal post's date, and optionally its time, in an expandable dialog that keeps a
 * committed date (`mStoryDate`) and a working copy (`mWorkingStoryDate`). The date and time
 * buttons each clear a shared picker container and fill it with either a `MiniCalendar` or a
 * `TimePicker`; either picker writes into the working copy and refreshes the button text. The
 * include-time checkbox sets the seconds marker on the working copy and shows or hides the time
 * button. `setDate` must run before any picker opens, because the pickers and listeners read
 * `mWorkingStoryDate`. `closeEdit` then either copies the working date into the post or rolls it
 * back from the committed date.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.newmodel.JournalPost;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.data.util.DateUtils;

import java.util.Date;

public class EditJournalDateDialog extends EditDialog
{
    /**
     * Last committed date, used to restore the working copy when the edit is cancelled.
     */
    private Date mStoryDate;
    /**
     * Date that every picker and the checkbox edit in place until save or cancel.
     */
    private Date mWorkingStoryDate;

    private TextView mJournalDateButton;
    private TextView mJournalTimeButton;
    private CheckBox mIncludeTimeCheckBox;
    private TextView mJournalDisplayDate;
    private ViewGroup mPickerContainer;
    private View mPickerSeparator;
    private MiniCalendar mDateCal = null;
    /**
     * True only while a `TimePicker` is in the container, so unchecking include-time knows to
     * remove it.
     */
    private boolean mPickerShowingTime = false;

    private JournalPost mPost = null;

    public EditJournalDateDialog(Activity activity, int dialogId, ScrollView scrollView,
                                 ViewGroup displayViews, JournalPost post)
    {
        super(activity, dialogId, R.layout.edit_journal_date, scrollView, displayViews);

        mPost = post;
    }

    @Override
    protected void setupViews(int contentLayoutId)
    {
        super.setupViews(contentLayoutId);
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
    }

    protected void onShow()
    {
        // Start with the picker cleared and hidden
        clearPicker(false);
    }

    /**
     * Removes whatever picker is showing and returns both buttons to the plain link style;
     * `visible` decides whether the empty container and its separator stay on screen.
     */
    private void clearPicker(boolean visible)
    {
        final Resources res = getResources();
        final int uncolorizeColor = res.getColor(R.color.link_text);

        mPickerContainer.setBackgroundResource(0);
        mPickerContainer.removeAllViews();
        // The time picker was just removed, so the flag must drop with it.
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

        mJournalDateButton.setTextColor(uncolorizeColor);
        mJournalDateButton.setTypeface(Typeface.DEFAULT);
        mJournalTimeButton.setTextColor(uncolorizeColor);
        mJournalTimeButton.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void setupListeners()
    {
        super.setupListeners();

        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity);
        // The accent colour is read once here and used to highlight whichever button's picker is
        // open.
        final int colorizeColor = config.getAccentColor();

        mJournalDateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                clearPicker(true);
                MiniCalendar.MiniCalDatePicker dp = new MiniCalendar.MiniCalDatePicker()
                {
                    @Override
                    public void setActiveDate(Date date)
                    {
                        // The hours, minutes and seconds are captured before the date is replaced,
                        // so picking a day keeps the time and the include-time marker; for
                        // example, 14:30:02 on one day becomes 14:30:02 on the newly picked day.
                        int min = mWorkingStoryDate.getMinutes();
                        int hr = mWorkingStoryDate.getHours();
                        int sec = mWorkingStoryDate.getSeconds();

                        mWorkingStoryDate = date;
                        mWorkingStoryDate.setHours(hr);
                        mWorkingStoryDate.setMinutes(min);
                        mWorkingStoryDate.setSeconds(sec);

                        mDateCal.setActiveDay(mWorkingStoryDate, true);
                        setDateButtonText();
                    }

                    @Override
                    public CoziBaseActivity getActivity()
                    {
                        return EditJournalDateDialog.this.getActivity();
                    }
                };

                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                // The calendar is built inside the picker container and opens at the working date.
                mDateCal = new MiniCalendar(dp, mPickerContainer, null, mWorkingStoryDate);
                mDateCal.setNextPrevNavigatesActivity(false);
                mDateCal.setActiveDay(mWorkingStoryDate, true);
                mJournalDateButton.setTextColor(colorizeColor);
                mJournalDateButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mJournalTimeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                clearPicker(true);
                TimePicker.OnTimeChangedListener l = new TimePicker.OnTimeChangedListener()
                {
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                    {
                        // Seconds are left untouched, so changing the time does not lose the
                        // include-time marker.
                        mWorkingStoryDate.setMinutes(minute);
                        mWorkingStoryDate.setHours(hourOfDay);

                        setTimeButtonText();
                    }
                };

                TimePicker timePicker = new TimePicker(EditJournalDateDialog.this.getContext());
                // The picker starts at the working time and follows the device's 12/24-hour
                // setting.
                timePicker.setCurrentHour(mWorkingStoryDate.getHours());
                timePicker.setCurrentMinute(mWorkingStoryDate.getMinutes());
                timePicker.setOnTimeChangedListener(l);
                timePicker.setIs24HourView(DateFormat.is24HourFormat(EditJournalDateDialog.this.getContext()));
                mPickerContainer.addView(timePicker);
                mJournalTimeButton.setTextColor(colorizeColor);
                mJournalTimeButton.setTypeface(Typeface.DEFAULT_BOLD);
                mPickerShowingTime = true;
            }
        });

        mIncludeTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mJournalTimeButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // A seconds value of 2 marks a date that includes a time
                mWorkingStoryDate.setSeconds(isChecked ? 2 : 0);
                setDateButtonText();
                // Turning time off while the time picker is open removes that picker but leaves
                // the empty container visible.
                if (!isChecked && mPickerShowingTime)
                {
                    clearPicker(true);
                }
            }
        });
    }

    private void setDisplayDate()
    {
        String str;
        // The seconds marker decides whether the summary shows the date alone or the date with its
        // time.
        if (mWorkingStoryDate.getSeconds() == 2)
        {
            str = DateFormats.formatDateTime(getContext(), mWorkingStoryDate);
        }
        else
        {
            str = DateFormats.formatDate(mWorkingStoryDate);
        }
        mJournalDisplayDate.setText(str);
    }

    private void setDateButtonText()
    {
        String str;
        // When the time is included, the date button uses the mid-length date format, because the
        // time appears on its own button.
        if (mIncludeTimeCheckBox.isChecked())
        {
            str = DateFormats.formatDateMid(mWorkingStoryDate);
        }
        else
        {
            str = DateFormats.formatDate(mWorkingStoryDate);

        }
        ActivityUtils.setUnderlinedText(mJournalDateButton, str);
    }

    private void setTimeButtonText()
    {
        ActivityUtils.setUnderlinedText(mJournalTimeButton, DateUtils.formatTime(getContext(), mWorkingStoryDate));
    }

    /**
     * Refreshes the time button, the date button and the summary from the working date.
     */
    public void resetDateDisplays()
    {
        setTimeButtonText();
        setDateButtonText();
        setDisplayDate();
    }

    public void setDate(Date date)
    {
        // Both fields get their own copies, so edits to the working date never change the caller's
        // `Date` or the committed one.
        mStoryDate = new Date(date.getTime());
        mWorkingStoryDate = new Date(date.getTime());
        // Syncs the checkbox and time button from the marker; if the checked state changes, the
        // checkbox listener writes the same seconds value back, so the date stays consistent.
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
            // On save, a fresh copy is committed and handed to the post, so later edits to the
            // working date don't reach it.
            mStoryDate = new Date(mWorkingStoryDate.getTime());
            mPost.setPostDate(mStoryDate);
        }
        else
        {
            // On cancel, the working date and the checkbox go back to the committed state.
            mWorkingStoryDate = new Date(mStoryDate.getTime());
            boolean includeTime = mStoryDate.getSeconds() == 2;
            mIncludeTimeCheckBox.setChecked(includeTime);
            mJournalTimeButton.setVisibility(includeTime ? View.VISIBLE : View.GONE);
        }
        // Both branches refresh the displays before the base class closes the dialog.
        resetDateDisplays();

        super.closeEdit(save);
    }
}
