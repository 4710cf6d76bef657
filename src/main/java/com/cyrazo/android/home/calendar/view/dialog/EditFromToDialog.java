/*
 * Lets the user edit a calendar item's start and end as working copies: start and end day, start
 * and end time, a whole-day span and a minute duration. These are written back to the item only
 * when the edit is saved. Each of four buttons opens one picker at a time in a shared container, a
 * MiniCalendar for days or a TimePicker for times, and clearPicker empties it first. Changing the
 * start keeps the duration and moves the end, while changing the end recomputes span and duration
 * and rejects ends before the start. A save notifies registered start-changed listeners, and a
 * cancel reloads everything from the item.
 */
package com.cyrazo.android.home.calendar.view.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.view.MiniCalendar;
import com.cyrazo.android.home.calendar.view.MiniCalendar.MiniCalDatePicker;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.ActivityUtils.TextViewList;
import com.cyrazo.android.widget.EditDialog;
import com.cyrazo.android.widget.EditRecurrenceDialog;
import com.cyrazo.android.widget.StartDateTimeChangedListener;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An edit dialog that allows the user to modify the "from" and "to" dates/times/etc.
 */
public class EditFromToDialog extends EditDialog
        implements EditRecurrenceDialog.OnRepeatsCheckedListener, StartDateTimeChangedListener {
    /**
     * The four buttons open the pickers; clearPicker resets their styling, and each is set bold in
     * the accent color while its own picker is showing.
     */
    private TextView mFromDateButton;
    private TextView mFromTimeButton;
    private TextView mToDateButton;
    private TextView mToTimeButton;
    /**
     * Each list pairs the dialog's styled button with the matching read-only display view, so one
     * setText updates both.
     */
    private TextViewList mFromDate;
    private TextViewList mFromTime;
    private TextViewList mToDate;
    private TextViewList mToTime;
    private TextViewList mDuration;
    private CheckBox mAllDay;

    /**
     * Working copies changed by the pickers and copied into mCalendarItem only by closeEdit(true);
     * the days are whole dates and the times are times of day.
     */
    private Date mStartDay;
    private Time mStartTime;
    private Date mEndDay;
    private Time mEndTime;

    /**
     * mDateSpan is the number of whole days from mStartDay to mEndDay; mDurationMinutes is derived
     * from the two times and mDateSpan, and it is what maintainDuration keeps when the start
     * moves.
     */
    private int mDurationMinutes;
    private int mDateSpan;

    /**
     * Kept in a field rather than attached once, because displayTimes removes it from the
     * from-time button while all-day is checked and puts it back otherwise.
     */
    private View.OnClickListener mFromTimeListener;
    private ViewGroup mPickerContainer;

    /**
     * Each stays null until its picker is first opened and keeps pointing at the last one built
     * after clearPicker removes it from the container.
     */
    private MiniCalendar mStartDayCal = null;
    private MiniCalendar mEndDayCal = null;
    private TimePicker mStartTimePicker = null;
    private TimePicker mEndTimePicker = null;

    private CalendarItem mCalendarItem = null;

    /**
     * Every listener here is notified from closeEdit on each save.
     */
    private List<StartDateTimeChangedListener> mStartChangedListeners;

    /**
     * Bundle keys for the working copies, shared by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private static final String STATE_START_DAY = "startDay";
    private static final String STATE_END_DAY = "endDay";
    private static final String STATE_START_TIME = "startTime";
    private static final String STATE_END_TIME = "endTime";
    private static final String STATE_DATE_SPAN = "dateSpan";
    private static final String STATE_DURATION = "duration";

    public EditFromToDialog(Activity activity, int dialogId, ScrollView dialogView,
            RelativeLayout displayViews, CalendarItem calItem) {
        // initializeData reads mAllDay and the TextViewLists, so the views found in setupViews
        // must exist by the time the constructor reaches it.
        super(activity, dialogId, R.layout.edit_calendaritem_from_to, dialogView, displayViews);

        mCalendarItem = calItem;
        mStartChangedListeners = new ArrayList<StartDateTimeChangedListener>();

        initializeData();
    }

    /**
     * Each time the dialog is shown, it starts with no picker open.
     */
    protected void onShow() {
        clearPicker();
    }

    @Override
    protected void setupViews(int dialogViewId) {
        super.setupViews(dialogViewId);

        mAllDay = findViewById(R.id.all_day);
        mFromDateButton = findViewById(R.id.from_date_button);
        mFromTimeButton = findViewById(R.id.from_time_button);
        mToDateButton = findViewById(R.id.to_date_button);
        mToTimeButton = findViewById(R.id.to_time_button);

        mFromDate = new TextViewList();
        mFromDate.addStyledTextView(mFromDateButton);
        mFromDate.addTextView(findDisplayViewById(R.id.from_date));

        mFromTime = new TextViewList();
        mFromTime.addStyledTextView(mFromTimeButton);
        mFromTime.addTextView(findDisplayViewById(R.id.from_time));

        mToDate = new TextViewList();
        mToDate.addStyledTextView(mToDateButton);
        mToDate.addTextView(findDisplayViewById(R.id.to_date));

        mToTime = new TextViewList();
        mToTime.addStyledTextView(mToTimeButton);
        mToTime.addTextView(findDisplayViewById(R.id.to_time));

        mPickerContainer = findViewById(R.id.picker);

        // Duration has no button, so both entries are plain text views, one in the dialog and one
        // in the display layout.
        mDuration = new TextViewList();
        mDuration.addTextView(findDisplayViewById(R.id.duration));
        mDuration.addTextView(findViewById(R.id.duration));
    }

    /**
     * Clear any displayed pickers.
     */
    private void clearPicker() {
        // Time pickers give up focus before they are removed from the container.
        if (mStartTimePicker != null) {
            mStartTimePicker.clearFocus();
        }
        if (mEndTimePicker != null) {
            mEndTimePicker.clearFocus();
        }
        // Resource 0 clears the background that is set when a day picker opens.
        mPickerContainer.setBackgroundResource(0);

        int linkColor = getResources().getColor(R.color.link_text);
        mFromDateButton.setTextColor(linkColor);
        mFromDateButton.setTypeface(Typeface.DEFAULT);
        mFromTimeButton.setTextColor(linkColor);
        mFromTimeButton.setTypeface(Typeface.DEFAULT);
        mToDateButton.setTextColor(linkColor);
        mToDateButton.setTypeface(Typeface.DEFAULT);
        mToTimeButton.setTextColor(linkColor);
        mToTimeButton.setTypeface(Typeface.DEFAULT);
        // Removes whichever MiniCalendar or TimePicker is showing; the day and time fields keep
        // their values.
        mPickerContainer.removeAllViews();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle out = super.onSaveInstanceState();
        // Days are saved as epoch milliseconds and times as their storable string, and
        // onRestoreInstanceState rebuilds them with the matching constructors, so the keys and
        // types must stay in step.
        out.putLong(STATE_START_DAY, mStartDay.getTime());
        out.putLong(STATE_END_DAY, mEndDay.getTime());
        out.putString(STATE_START_TIME, mStartTime.getStorableString());
        out.putString(STATE_END_TIME, mEndTime.getStorableString());
        out.putInt(STATE_DATE_SPAN, mDateSpan);
        out.putInt(STATE_DURATION, mDurationMinutes);
        return out;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mStartDay = new Date(savedInstanceState.getLong(STATE_START_DAY));
        mEndDay = new Date(savedInstanceState.getLong(STATE_END_DAY));
        mStartTime = new Time(savedInstanceState.getString(STATE_START_TIME));
        mEndTime = new Time(savedInstanceState.getString(STATE_END_TIME));
        mDateSpan = savedInstanceState.getInt(STATE_DATE_SPAN);
        mDurationMinutes = savedInstanceState.getInt(STATE_DURATION);

        // Redraws the dates and then the times; each of these also refreshes the duration text.
        displayDates();
        displayTimes();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider
                .getInstance(mActivity);
        // The accent color marks the button whose picker is currently open.
        final int todayColor = clientConfigProvider.getAccentColor();

        mFromDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPicker();
                // The picker sends each tapped day to setStartDay, which also moves the end day to
                // keep the duration.
                MiniCalDatePicker picker = new MiniCalDatePicker() {
                    public void setActiveDate(Date date) {
                        setStartDay(date);
                    }

                    public CoziBaseActivity getActivity() {
                        return EditFromToDialog.this.getActivity();
                    }
                };
                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                mStartDayCal = new MiniCalendar(picker, mPickerContainer, null, mStartDay);
                // Next and prev stay within the calendar instead of navigating the activity.
                mStartDayCal.setNextPrevNavigatesActivity(false);
                mStartDayCal.setActiveDay(mStartDay, true);
                mFromDateButton.setTextColor(todayColor);
                mFromDateButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mFromTimeListener = new View.OnClickListener() {
            public void onClick(View v) {
                TimePicker.OnTimeChangedListener fromTimeSetListener
                        = new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(TimePicker v, int hours, int minutes) {
                        // Ignored while all-day is checked. Otherwise the new start shifts the end
                        // by the same amount: with a 90-minute duration, start 10:00 ends at
                        // 11:30, and moving the start to 23:00 ends at 00:30 the next day with a
                        // span of 1. That is why the dates are redrawn as well as the times.
                        if (!mAllDay.isChecked()) {
                            mStartTime = new Time(hours, minutes);
                            maintainDuration();
                            displayDates();
                            displayTimes();
                        }
                    }
                };

                mStartTimePicker = (TimePicker) getLayoutInflater().inflate(
                        R.layout.time_picker, null);
                mStartTimePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
                mStartTimePicker.setCurrentHour(mStartTime.getHours());
                mStartTimePicker.setCurrentMinute(mStartTime.getMinutes());
                // The listener is attached after the initial hour and minute are set, so those two
                // calls are not treated as user edits.
                mStartTimePicker.setOnTimeChangedListener(fromTimeSetListener);
                // Empties the container of any earlier picker before the new one is added.
                clearPicker();
                mPickerContainer.addView(mStartTimePicker);
                mFromTimeButton.setTextColor(todayColor);
                mFromTimeButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };

        mToDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPicker();
                MiniCalDatePicker picker = new MiniCalDatePicker() {
                    public void setActiveDate(Date date) {
                        // Tapped days go through setEndDay, which may reject them.
                        setEndDay(date);
                    }

                    public CoziBaseActivity getActivity() {
                        return EditFromToDialog.this.getActivity();
                    }
                };
                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                mEndDayCal = new MiniCalendar(picker, mPickerContainer, null, mEndDay);
                mEndDayCal.setNextPrevNavigatesActivity(false);
                mEndDayCal.setActiveDay(mEndDay, true);
                mToDateButton.setTextColor(todayColor);
                mToDateButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mToTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePicker.OnTimeChangedListener toTimeSetListener
                        = new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(TimePicker v, int hours, int minutes) {
                        if (!mAllDay.isChecked()) {
                            Time newEndTime = new Time(hours, minutes);

                            // Don't allow end time to be before start time unless dates
                            // are different
                            if (mEndDay.after(mStartDay) || newEndTime.onOrAfter(mStartTime)) {
                                // For example, with both on the same day and a start of 14:00,
                                // picking 13:00 is dropped and mEndTime stays; on a later end day
                                // any time is accepted. Only the duration changes here and the end
                                // day stays, so the dates are not redrawn.
                                mEndTime = newEndTime;
                                updateDurationMinutes();
                                displayTimes();
                            }
                        }
                    }
                };

                mEndTimePicker = (TimePicker) getLayoutInflater().inflate(
                        R.layout.time_picker, null);
                mEndTimePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
                mEndTimePicker.setCurrentHour(mEndTime.getHours());
                mEndTimePicker.setCurrentMinute(mEndTime.getMinutes());
                mEndTimePicker.setOnTimeChangedListener(toTimeSetListener);
                clearPicker();
                mPickerContainer.addView(mEndTimePicker);
                mToTimeButton.setTextColor(todayColor);
                mToTimeButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mAllDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox allDayCheckbox = (CheckBox) v;
                // A negative span is treated as 0 before it is adjusted.
                int dateSpan = Math.max(0, mDateSpan);
                if (allDayCheckbox.isChecked()) {
                    // An all-day item runs from midnight to midnight, so the span grows by one: a
                    // same-day item with span 0 becomes span 1, and unchecking brings it back to 0
                    // but never below 0.
                    Time midnight = new Time(0, 0);
                    mStartTime = midnight;
                    mEndTime = midnight;
                    mDateSpan = dateSpan + 1;
                } else if (dateSpan > 0) {
                    mDateSpan = dateSpan - 1;
                }
                // Closes any open time picker, since times cannot be edited while all-day is
                // checked.
                clearPicker();
                // Duration is recomputed from the new times and span, and displayTimes then
                // removes or restores the from-time click listener.
                updateDurationMinutes();
                displayTimes();
            }
        });
    }

    /**
     * Called from {@link EditRecurrenceDialog} after repeat status has changed.
     * @param repeats whether there are any repeats
     */
    public void onRepeatsChecked(boolean repeats) {
        // Repeating items hide both date rows; the times are then left-aligned, and right-aligned
        // beside the dates otherwise.
        int visibility = repeats ? TextView.GONE : TextView.VISIBLE;
        mFromDate.setVisibility(visibility);
        mToDate.setVisibility(visibility);

        // Make times right-aligned when dates are also there
        mFromTime.setGravity(repeats ? Gravity.LEFT : Gravity.RIGHT);
        mToTime.setGravity(repeats ? Gravity.LEFT : Gravity.RIGHT);
    }

    private void displayDates() {
        // Every date change also changes the span or duration, so the duration text is refreshed
        // here too.
        mFromDate.setText(DateFormats.formatDateBrief(mActivity, mStartDay));
        mToDate.setText(DateFormats.formatDateBrief(mActivity, mEndDay));

        displayDuration();
    }

    private void displayTimes() {
        // While all-day is checked, the from-time button no longer opens a picker and shows the
        // all-day text in gray, and the to-time is hidden further down.
        if (mAllDay.isChecked()) {
            mFromTimeButton.setOnClickListener(null);
            mFromTime.setText(getResources().getString(R.string.message_all_day_verbose), false);
            mFromTime.setStyledTextColor(getResources().getColor(R.color.cozi_dark_gray_text_v2));
        } else {
            mFromTimeButton.setOnClickListener(mFromTimeListener);
            boolean is24Hour = DateFormat.is24HourFormat(getContext());
            mFromTime.setText(mStartTime.getDisplayString(is24Hour, false, true));
            mToTime.setText(mEndTime.getDisplayString(is24Hour, false, true));
            mFromTime.setStyledTextColor(getResources().getColor(R.color.link_text));
        }

        displayDuration();
        // INVISIBLE rather than GONE, so the to-time keeps its layout space while hidden.
        mToTime.setVisibility(mAllDay.isChecked() ? TextView.INVISIBLE : TextView.VISIBLE);
    }

    private void displayDuration() {
        mDuration.setText(
                ActivityUtils.getDurationDisplay(getResources(), mDurationMinutes, true));
    }

    /**
     * Maintain duration by adjusting the end date/time whenever the start date/time is changed.
     */
    private void maintainDuration() {
        // The end is the start day and time plus mDurationMinutes, split back into a day and a
        // time of day; the span is then recomputed from the new end day.
        Date computedEndTime = DateUtils.getEndTime(mStartDay, mStartTime, mDurationMinutes);
        mEndDay = DateUtils.truncateToDay(computedEndTime);
        mEndTime = DateUtils.getTime(computedEndTime);
        updateDateSpan();
    }

    /**
     * Initialize all dialog information from the calendar item.
     */
    private void initializeData() {
        // Order matters: the display methods read the fields that setDateTimeFields has just
        // loaded.
        setDateTimeFields();
        displayDates();
        displayTimes();
        onRepeatsChecked(mCalendarItem.isRecurring());
    }

    /**
     * Set up the date and time fields based on the calendar item.
     */
    private void setDateTimeFields() {
        CalendarItem calItem = mCalendarItem;
        // The all-day flag lives only on the checkbox, not in a field.
        mAllDay.setChecked(calItem.isAllDay());
        mStartDay = calItem.getStartDay();
        mEndDay = calItem.getEndDay();
        mStartTime = calItem.getStartTime();
        mEndTime = calItem.getEndTime();
        mDateSpan = calItem.getDateSpan();
        // Duration is not read from the item; it is derived from the loaded times and span.
        updateDurationMinutes();
    }

    private void updateDurationMinutes() {
        // The result depends on the current times and mDateSpan, so callers set those first.
        mDurationMinutes = mEndTime.getDurationMinutes(mStartTime, mDateSpan);
    }

    private void updateDateSpan() {
        // Whole days from mStartDay to mEndDay.
        mDateSpan = DateUtils.subtractDays(mEndDay, mStartDay);
    }

    @Override
    protected void closeEdit(boolean save) {
        // Pickers give up focus before the working copies are read or reset.
        if (mStartTimePicker != null) {
            mStartTimePicker.clearFocus();
        }
        if (mEndTimePicker != null) {
            mEndTimePicker.clearFocus();
        }

        if (save) {
            // Update calendar item
            mCalendarItem.setStartDay(mStartDay);
            mCalendarItem.setEndDay(mEndDay);
            mCalendarItem.setStartTime(mStartTime);
            mCalendarItem.setEndTime(mEndTime);
            mCalendarItem.setDateSpan(mDateSpan);

            for (StartDateTimeChangedListener listener : mStartChangedListeners) {
                listener.onStartDateTimeChanged();
            }
        } else {
            // Reset to calendar item fields
            initializeData();
        }
        // The superclass close runs only after the item has been updated or the fields reloaded.
        super.closeEdit(save);
    }

    /**
     * When editing, moves the display views two positions up within their parent and sets
     * their bottom margin.
     * @param isEditing true to apply the editing layout; false leaves the layout unchanged
     */
    public void setEditing(boolean isEditing) {
        if (isEditing) {
            ViewGroup displayView = getDisplayViews();
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) displayView.getLayoutParams();
            // LayoutParams margins are in pixels, so this is 8 px whatever the screen density.
            params.bottomMargin = 8;
            displayView.setLayoutParams(params);

            ViewGroup displayViewParent = (ViewGroup) displayView.getParent();
            int siblingIndex = displayViewParent.indexOfChild(displayView);

            displayViewParent.removeView(displayView);
            // Inserting at siblingIndex - 2 needs at least two siblings before the view, and each
            // call with true moves it up two more places.
            displayViewParent.addView(displayView, siblingIndex - 2);
        }
    }

    /**
     * Called when the start date/time is changed.
     */
    public void onStartDateTimeChanged() {
        // The start day is read back from the item rather than a field, and mEndDay is pulled
        // forward if it would now come before it; span and duration are not recomputed here.
        mStartDay = mCalendarItem.getStartDay();
        if (mEndDay.before(mStartDay)) {
            mEndDay = mStartDay;
        }
        displayDates();
    }

    /**
     * Adds a listener to be notified if the start day/time is changed.
     * @param listener the listener to add
     */
    public void addStartChangedListener(StartDateTimeChangedListener listener) {
        mStartChangedListeners.add(listener);
    }

    /**
     * Sets the start day to a new day.
     * @param date the new start day
     */
    private void setStartDay(Date date) {
        // Keeps an open calendar's highlight on the chosen day.
        if (mStartDayCal != null) {
            mStartDayCal.setActiveDay(date, true);
        }
        mStartDay = date;
        // Moves the end by the same number of days, keeping both the duration and the end time.
        maintainDuration();
        displayDates();
    }

    /**
     * Sets the end day to a new day.
     * @param date the new end day
     */
    private void setEndDay(Date date) {
        // Accepted only if the end does not come before the start: a later day always, and the
        // same day only if the end time is not before the start time. For example, with a start of
        // Monday 14:00 and an end time of 13:00, picking Monday is ignored.
        if (date.after(mStartDay) || (date.equals(mStartDay) && mEndTime.onOrAfter(mStartTime))) {
            if (mEndDayCal != null) {
                mEndDayCal.setActiveDay(date, true);
            }
            mEndDay = date;
            if (mAllDay.isChecked()) {
                // All-day ends are stored as the following day, so with a Monday start, picking
                // Wednesday stores Thursday and a span of 3.
                mEndDay = DateUtils.getDatePlusDays(mEndDay, 1);
            }
            updateDateSpan();
            updateDurationMinutes();
            displayDates();
        }
    }
}
