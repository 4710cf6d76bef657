/*
 * Edits a calendar item's recurrence rule through a Repeats switch and six tappable fields:
 * frequency, interval, week of month, weekdays, month and day of month. Each field is mirrored in
 * the editable dialog view and a display view. The constructor stores the item and runs
 * initializeData, which builds the frequency options from the start day, shows the interval,
 * renders the rule and wires the click handlers. A tap opens an option list, and each choice
 * writes straight into the item's AppointmentDetails and then re-renders the fields from that
 * data. onShow snapshots the rule so that closeEdit can restore it on cancel, and
 * onStartDateTimeChanged re-derives the options when the start date moves.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.util.RecurrenceFrequencyOption;
import com.cyrazo.data.util.RecurrenceIntervalOption;
import com.cyrazo.data.util.RecurrenceUtilsKt;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements StartDateTimeChangedListener so that another editor can push start changes in; it
 * also keeps its own list of such listeners, which it notifies only when the dialog closes with
 * OK.
 */
public class EditRecurrenceDialog extends EditDialog implements StartDateTimeChangedListener {
    /**
     * The checked state decides whether the rule survives: closeEdit clears the recurrence on OK
     * when it is unchecked, and every field renderer returns early while it is off.
     */
    private Switch mRepeats;

    // Repeat options
    private ActivityUtils.TextViewList mFrequency;
    /**
     * Like mFrequency, each styled list pairs the editable view, which clearAccordionOptions and
     * the click handlers recolour and embolden, with its display-view copy, so one setText or
     * setVisibility call updates both.
     */
    private ActivityUtils.TextViewList mInterval;
    private ActivityUtils.TextViewList mWeekMonth;
    private ActivityUtils.TextViewList mDayWeek;
    private ActivityUtils.TextViewList mMonth;
    private ActivityUtils.TextViewList mMonthDay;
    /**
     * These three connector labels use addTextView only, so the tap highlighting never touches
     * them; their visibility comes from the matched frequency option's showOn, showIn and showThe.
     */
    private ActivityUtils.TextViewList mOn;
    private ActivityUtils.TextViewList mIn;
    private ActivityUtils.TextViewList mThe;
    /**
     * Holds only the display view and is shown exactly when the Repeats switch is off.
     */
    private ActivityUtils.TextViewList mNever;
    /**
     * Rebuilt from the start day in displayRecurrenceDates, not in setupViews. The switch handler
     * applies the entry at index 2 as the default, so the list needs at least three options.
     */
    private List<RecurrenceFrequencyOption> mRecurrenceFrequencyOptions;
    /**
     * Rows before the last map to interval row+1; the last row opens the extended list instead.
     * For example, with four options a tap on row 2 stores interval 3.
     */
    private List<RecurrenceIntervalOption> mRecurrenceIntervalOptions;
    private List<RecurrenceIntervalOption> mExtendedIntervalOptions;
    /**
     * Rows map to the numeric BYDAY prefix minus one, and the last row (the label_last string)
     * stands for prefix -1.
     */
    private List<String> mRecurrenceWeekMonthOptions;
    private List<String> mRecurrenceDayWeekOptions;
    private List<String> mRecurrenceShortWeekdays;
    /**
     * Parallel to mRecurrenceDayWeekOptions, with index i marking weekday i as present in BYDAY;
     * it is rebuilt from the item on every render and edited by the checkboxes.
     */
    private boolean[] mRecurrenceDayWeekSelected;
    private List<String> mRecurrenceMonthOptions;
    /**
     * The last row stands for BYMONTHDAY -1; every other row r stands for day r+1.
     */
    private List<String> mRecurrenceDayMonthOptions;

    private CalendarItem mCalendarItem;

    /**
     * Listeners are only ever added, never removed, and are called in the order they were
     * registered.
     */
    private final List<OnRepeatsCheckedListener> mOnRepeatsListeners;
    private final List<OnRecurrenceEditListener> mOnRecurrenceEditListeners;
    private final List<StartDateTimeChangedListener> mStartChangedListeners;

    /**
     * Snapshot taken in onShow; closeEdit writes these back on cancel, but only when the item
     * recurred before the dialog opened.
     */
    private int mOrigInterval;
    private String[] mOrigByDay;
    private int[] mOrigByMonth;
    private int[] mOrigByMonthDay;
    private String mOrigFrequency;
    private boolean mOrigRecurs;

    public EditRecurrenceDialog(Activity activity, int menuId, ScrollView scrollView, RelativeLayout menubar,
                                CalendarItem calendarItem) {
        // The layout passed to super supplies the ids that setupViews and the handlers look up.
        // initializeData reads the lists and views assigned in setupViews, so those must exist
        // before the constructor's last step.
        super(activity, menuId, R.layout.edit_calendaritem_recurrence, scrollView, menubar);
        mCalendarItem = calendarItem;
        mOnRepeatsListeners = new ArrayList<>();
        mOnRecurrenceEditListeners = new ArrayList<>();
        mStartChangedListeners = new ArrayList<>();

        initializeData();
    }

    /**
     * Loads the static option lists from resources and the default locale, and binds each field to
     * its editable and display views.
     */
    @Override
    protected void setupViews(int menuId) {
        super.setupViews(menuId);
        mRepeats = findViewById(R.id.repeats);
        Resources resources = getContext().getResources();
        mRecurrenceIntervalOptions = RecurrenceUtilsKt.getRecurrenceIntervalOptions(resources);
        mExtendedIntervalOptions = RecurrenceUtilsKt.getExtendedIntervalOptions(resources);
        mRecurrenceWeekMonthOptions = RecurrenceUtilsKt.getRecurrenceWeekMonthOptions(resources.getString(R.string.label_last));
        mRecurrenceDayWeekOptions = RecurrenceUtilsKt.getRecurrenceDayWeekOptions(Locale.getDefault());
        mRecurrenceShortWeekdays = RecurrenceUtilsKt.getRecurrenceShortWeekdays();
        // Sized to match the weekday option list, so both are indexed by the same weekday
        // position.
        mRecurrenceDayWeekSelected = new boolean[mRecurrenceDayWeekOptions.size()];
        mRecurrenceMonthOptions = RecurrenceUtilsKt.getRecurrenceMonthOptions();
        mRecurrenceDayMonthOptions = RecurrenceUtilsKt.getRecurrenceDayMonthOptions();

        mFrequency = new ActivityUtils.TextViewList();
        mFrequency.addStyledTextView(findViewById(R.id.recurrence_frequency));
        mFrequency.addTextView(findDisplayViewById(R.id.recurrence_frequency));
        mInterval = new ActivityUtils.TextViewList();
        mInterval.addStyledTextView(findViewById(R.id.recurrence_interval));
        mInterval.addTextView(findDisplayViewById(R.id.recurrence_interval));
        mWeekMonth = new ActivityUtils.TextViewList();
        mWeekMonth.addStyledTextView(findViewById(R.id.recurrence_week_month));
        mWeekMonth.addTextView(findDisplayViewById(R.id.recurrence_week_month));
        mDayWeek = new ActivityUtils.TextViewList();
        mDayWeek.addStyledTextView(findViewById(R.id.recurrence_day_week));
        mDayWeek.addTextView(findDisplayViewById(R.id.recurrence_day_week));
        mMonth = new ActivityUtils.TextViewList();
        mMonth.addStyledTextView(findViewById(R.id.recurrence_month));
        mMonth.addTextView(findDisplayViewById(R.id.recurrence_month));
        mMonthDay = new ActivityUtils.TextViewList();
        mMonthDay.addStyledTextView(findViewById(R.id.recurrence_month_day));
        mMonthDay.addTextView(findDisplayViewById(R.id.recurrence_month_day));
        mOn = new ActivityUtils.TextViewList();
        mOn.addTextView(findViewById(R.id.on_label));
        mOn.addTextView(findDisplayViewById(R.id.on_label));
        mIn = new ActivityUtils.TextViewList();
        mIn.addTextView(findViewById(R.id.in_label));
        mIn.addTextView(findDisplayViewById(R.id.in_label));
        mThe = new ActivityUtils.TextViewList();
        mThe.addTextView(findViewById(R.id.the_label));
        mThe.addTextView(findDisplayViewById(R.id.the_label));
        mNever = new ActivityUtils.TextViewList();
        mNever.addTextView(findDisplayViewById(R.id.repeats_never));
    }

    @Override
    protected void setupCobrand() {
        super.setupCobrand();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    private void displayRecurrence() {
        // The switch state is taken from the item first, because setRecurrenceVisibility and
        // displayRecurrenceFrequencyFields both read the switch rather than the item.
        mRepeats.setChecked(mCalendarItem.isRecurring());
        setRecurrenceVisibility();
        displayRecurrenceFrequencyFields();

        // The accent colour is read once here and captured by all six field handlers below.
        int todayColor = ClientConfigurationProvider.getInstance(mActivity).getAccentColor();
        mRepeats.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs after the click has already toggled the switch. Only an item
                        // that did not recur yet gets the default option and interval 1. Turning
                        // the switch off changes no data here; the rule is cleared later in
                        // closeEdit.
                        if (!mCalendarItem.isRecurring()) {
                            // Apply the default frequency option to a newly repeating item
                            mRecurrenceFrequencyOptions.get(2)
                                    .updateAppointment(mCalendarItem.getAppointmentDetails());
                            // Reset the interval so it repeats on every occurrence
                            mCalendarItem.getAppointmentDetails().setRecurrenceInterval(1);
                        }
                        setRecurrenceVisibility();

                        // Closes any open list and drops the highlight before the fields are
                        // redrawn for the new switch state.
                        clearAccordionOptions();
                        displayRecurrenceFrequencyFields();
                    }
                });
        // Each field handler opens its option list and then highlights its own field in the accent
        // colour and bold, until clearAccordionOptions resets it.
        findViewById(R.id.recurrence_interval).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showIntervalOptions();
                        mInterval.setStyledTextColor(todayColor);
                        mInterval.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
        findViewById(R.id.recurrence_frequency).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showFrequencyOptions();
                        mFrequency.setStyledTextColor(todayColor);
                        mFrequency.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
        findViewById(R.id.recurrence_week_month).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showWeekMonthOptions();
                        mWeekMonth.setStyledTextColor(todayColor);
                        mWeekMonth.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
        findViewById(R.id.recurrence_day_week).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showDayWeekOptions();
                        mDayWeek.setStyledTextColor(todayColor);
                        mDayWeek.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
        findViewById(R.id.recurrence_month).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showMonthOptions();
                        mMonth.setStyledTextColor(todayColor);
                        mMonth.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
        findViewById(R.id.recurrence_month_day).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditRecurrenceDialog.this.showDayMonthOptions();
                        mMonthDay.setStyledTextColor(todayColor);
                        mMonthDay.setStyledTypeface(Typeface.DEFAULT_BOLD);
                    }
                });
    }

    /**
     * While the switch is off, nothing is redrawn, and the fields keep their previous text because
     * their containers are already hidden.
     */
    private void displayRecurrenceFrequencyFields() {
        if (!mRepeats.isChecked()) {
            return;
        }

        // With no matching option, every optional field and label is hidden. The BYMONTHDAY,
        // BYMONTH and BYDAY blocks below still re-show any field for which data exists.
        RecurrenceFrequencyOption matchedOption = getMatchingFrequencyOption();
        if (matchedOption != null) {
            mFrequency.setText(matchedOption.repeatsEvery());
            mOn.setVisibility(matchedOption.showOn() ? View.VISIBLE : View.GONE);
            mIn.setVisibility(matchedOption.showIn() ? View.VISIBLE : View.GONE);
            mThe.setVisibility(matchedOption.showThe() ? View.VISIBLE : View.GONE);
        } else {
            mMonthDay.setText(null);
            mMonthDay.setVisibility(View.GONE);
            mMonth.setText(null);
            mMonth.setVisibility(View.GONE);
            mWeekMonth.setText(null);
            mWeekMonth.setVisibility(View.GONE);
            mDayWeek.setText(null);
            mDayWeek.setVisibility(View.GONE);
            mOn.setVisibility(View.GONE);
            mIn.setVisibility(View.GONE);
            mThe.setVisibility(View.GONE);
        }

        // Only the first day of month is displayed, as an ordinal built by getFancyNumber.
        int[] byMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();
        if (byMonthDay != null && byMonthDay.length > 0) {
            mMonthDay.setText(StringUtils.getFancyNumber(byMonthDay[0]));
            mMonthDay.setVisibility(View.VISIBLE);
        } else {
            mMonthDay.setText(null);
            mMonthDay.setVisibility(View.GONE);
        }

        int[] byMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
        if (byMonth != null && byMonth.length > 0) {
            // Months are stored 1-based and the list is 0-based, so 3 shows row 2.
            mMonth.setText(mRecurrenceMonthOptions.get(byMonth[0] - 1));
            mMonth.setVisibility(View.VISIBLE);
        } else {
            mMonth.setText(null);
            mMonth.setVisibility(View.GONE);
        }

        String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
        // The week-of-month field and the weekday selection are reset first, so that only entries
        // present in the current BYDAY turn them back on.
        mWeekMonth.setText(null);
        mWeekMonth.setVisibility(View.GONE);
        mRecurrenceDayWeekSelected = new boolean[mRecurrenceDayWeekOptions.size()];
        if (byDay != null && byDay.length > 0) {
            StringBuilder dayWeekTextBuilder = new StringBuilder();
            for (int i = 0; i < byDay.length; ++i) {
                // An entry such as "2TU" sets the week-of-month text. When several entries carry a
                // prefix, the last one's text is the one left showing.
                int index = getWeekMonthIndex(byDay[i]);
                if (index > -1) {
                    mWeekMonth.setText(mRecurrenceWeekMonthOptions.get(index));
                    mWeekMonth.setVisibility(View.VISIBLE);
                }
                String byDayI = byDay[i];
                // The last two characters are the weekday code, so "-1FR" looks up "FR". The index
                // is checked separately against the display list and the selection array.
                index = RecurrenceUtilsKt.getWeekdayIndex(byDayI.substring(byDayI.length() - 2));
                if (index >= 0 && index < mRecurrenceShortWeekdays.size()) {
                    dayWeekTextBuilder.append(mRecurrenceShortWeekdays.get(index));
                }
                if (index >= 0 && index < mRecurrenceDayWeekSelected.length) {
                    mRecurrenceDayWeekSelected[index] = true;
                }
                if (i < byDay.length - 1) {
                    dayWeekTextBuilder.append(", ");
                }
            }
            mDayWeek.setText(dayWeekTextBuilder.toString());
            mDayWeek.setVisibility(View.VISIBLE);
        } else {
            mDayWeek.setText(null);
            mDayWeek.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a BYDAY entry's numeric prefix to a week-of-month row: "2TU" gives 1, "-1MO" gives the
     * last row, and a bare "TU" gives -1. A prefix of 0 also yields -1, and a non-numeric prefix
     * makes parseInt throw NumberFormatException.
     */
    private int getWeekMonthIndex(String recurrence) {
        if (recurrence.length() > 2) {
            int index = Integer.parseInt(recurrence.substring(0, recurrence.length() - 2));
            if (index == -1) {
                index = mRecurrenceWeekMonthOptions.size() - 1;
            } else {
                index--;
            }
            return index;
        }

        return -1;
    }

    private void showWeekMonthOptions() {
        String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
        int selectedIndex = -1;
        if (byDay != null && byDay.length > 0) {
            // Only the first BYDAY entry decides which row is preselected.
            selectedIndex = getWeekMonthIndex(byDay[0]);
        }

        showAccordionOptions(mRecurrenceWeekMonthOptions, selectedIndex, false,
                new OnOptionSelectedListener() {
                    @Override
                    public boolean onOptionSelected(int option) {
                        // Converts the row back to a prefix: row 1 becomes 2, and the last row
                        // becomes -1.
                        if (++option == mRecurrenceWeekMonthOptions.size()) {
                            option = -1;
                        }
                        String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
                        // Rewrites the prefix of every entry and keeps its weekday code. For
                        // example, "2TU","2TH" become "-1TU","-1TH" when the last row is chosen.
                        for (int i = 0; i < byDay.length; ++i) {
                            byDay[i] = option + byDay[i].substring(byDay[i].length() - 2);
                        }
                        mCalendarItem.getAppointmentDetails().setRecurrenceByDay(byDay);
                        displayRecurrenceFrequencyFields();
                        return true;
                    }
                });
    }

    /**
     * Builds a multi-select checkbox list by hand instead of calling showAccordionOptions, so that
     * several weekdays can be ticked without closing the list.
     */
    private void showDayWeekOptions() {
        clearAccordionOptions();

        LinearLayout options = findViewById(R.id.edit_dialog_options);
        for (int i = 0; i < mRecurrenceDayWeekOptions.size(); ++i) {
            // A separator is inflated before each checkbox except the first, so separators only
            // appear between days.
            if (i > 0) {
                getLayoutInflater().inflate(R.layout.form_separator, options);
            }

            CheckBox option = (CheckBox) getLayoutInflater().inflate(R.layout.recurrence_option_checkbox, null);
            option.setText(mRecurrenceDayWeekOptions.get(i));
            // Days already in BYDAY start checked and bold.
            if (mRecurrenceDayWeekSelected[i]) {
                option.setTypeface(Typeface.DEFAULT_BOLD);
                option.setChecked(true);
            }

            final int index = i;
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton optionBox, boolean isChecked) {
                    optionBox.setTypeface((isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT));
                    mRecurrenceDayWeekSelected[index] = isChecked;
                    // The OK button is disabled whenever no weekday is ticked. Every tick change
                    // immediately rewrites BYDAY and broadcasts an edit.
                    findViewById(R.id.done).setEnabled(hasDayWeekSelected());
                    updateDayWeek();
                    onAccordionOptionSelected();
                }
            });

            options.addView(option);
        }

        // The Done button is relabelled OK so that it closes only this list, not the dialog.
        borrowDoneButton();
    }

    private boolean hasDayWeekSelected() {
        for (boolean selected : mRecurrenceDayWeekSelected) {
            if (selected) {
                return true;
            }
        }

        return false;
    }

    /**
     * Temporarily repurposes the dialog's Done button. Its click clears the list and then hands
     * the button back through restoreDoneButton.
     */
    private void borrowDoneButton() {
        Button done = findViewById(R.id.done);
        done.setText(R.string.button_ok);
        done.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAccordionOptions();
                        restoreDoneButton();
                    }
                });
    }

    /**
     * Puts back the original label and lets setupDoneListener reattach the dialog's own Done
     * behaviour.
     */
    private void restoreDoneButton() {
        Button done = findViewById(R.id.done);
        done.setText(R.string.button_done);
        setupDoneListener();
    }

    /**
     * Rebuilds BYDAY from the ticked days in weekday order and keeps the first entry's prefix. For
     * example, with "2TU" stored, ticking Monday and Wednesday gives "2MO","2WE"; with no prefix
     * the codes stand alone.
     */
    private void updateDayWeek() {
        List<String> byDay = new ArrayList<>();

        String[] currentByDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
        String prefix = "";
        if (currentByDay != null && currentByDay.length > 0) {
            String day = currentByDay[0];
            if (day.length() > 2) {
                prefix = day.substring(0, day.length() - 2);
            }
        }
        for (int i = 0; i < mRecurrenceDayWeekSelected.length; ++i) {
            if (mRecurrenceDayWeekSelected[i]) {
                // Each code is the first two letters of the short weekday name, upper-cased in
                // Locale.US. This is the same two-character tail that
                // displayRecurrenceFrequencyFields passes to getWeekdayIndex.
                byDay.add(prefix + mRecurrenceShortWeekdays.get(i).substring(0,2).toUpperCase(Locale.US));
            }
        }

        String[] byDayArray = new String[byDay.size()];
        byDay.toArray(byDayArray);
        mCalendarItem.getAppointmentDetails().setRecurrenceByDay(byDayArray);

        displayRecurrenceFrequencyFields();
    }

    private void showMonthOptions() {
        int[] byMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
        int selectedIndex = -1;
        if (byMonth != null && byMonth.length > 0) {
            // A stored month is 1-based, so month 1 preselects row 0.
            selectedIndex = byMonth[0] - 1;
        }

        showAccordionOptions(mRecurrenceMonthOptions, selectedIndex, false,
                new OnOptionSelectedListener() {
                    @Override
                    public boolean onOptionSelected(int option) {
                        // A choice always replaces BYMONTH with a single month, which drops any
                        // other months stored.
                        int[] byMonth = {option + 1};
                        mCalendarItem.getAppointmentDetails().setRecurrenceByMonth(byMonth);
                        displayRecurrenceFrequencyFields();
                        return true;
                    }
                });
    }

    /**
     * Translates between stored days of month and list rows in both directions, and writes a
     * single-element BYMONTHDAY.
     */
    private void showDayMonthOptions() {
        int[] byMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();
        int selectedIndex = -1;
        if (byMonthDay != null && byMonthDay.length > 0) {
            selectedIndex = byMonthDay[0];
            // A stored -1 maps to the last row: with N options it becomes N, and the decrement
            // below turns it into N-1. Day 15 likewise becomes row 14.
            if (selectedIndex == -1) {
                selectedIndex = mRecurrenceDayMonthOptions.size();
            }
            --selectedIndex;
        }

        showAccordionOptions(mRecurrenceDayMonthOptions, selectedIndex, false,
                new OnOptionSelectedListener() {
                    @Override
                    public boolean onOptionSelected(int option) {
                        int[] byMonthDay = new int[1];
                        // The inverse mapping: the last row stores -1 and any other row r stores
                        // r+1.
                        if (option == mRecurrenceDayMonthOptions.size() - 1) {
                            byMonthDay[0] = -1;
                        } else {
                            byMonthDay[0] = option + 1;
                        }
                        mCalendarItem.getAppointmentDetails().setRecurrenceByMonthDay(byMonthDay);
                        displayRecurrenceFrequencyFields();
                        return true;
                    }
                });
    }

    /**
     * Returns the first option, in list order, whose matches accepts the current details, or null
     * when none does. The order of the list therefore decides ties.
     */
    private RecurrenceFrequencyOption getMatchingFrequencyOption() {
        for (RecurrenceFrequencyOption option : mRecurrenceFrequencyOptions) {
            if (option.matches(mCalendarItem.getAppointmentDetails())) {
                return option;
            }
        }

        return null;
    }

    private void showFrequencyOptions() {
        RecurrenceFrequencyOption matchedOption = getMatchingFrequencyOption();
        // indexOf finds the matched option's row so the list opens with it preselected; with no
        // match the row is -1.
        int selectedIndex = matchedOption != null ? mRecurrenceFrequencyOptions.indexOf(matchedOption) : -1;
        showAccordionOptions(mRecurrenceFrequencyOptions, selectedIndex, false,
                             new OnOptionSelectedListener() {
                                 @Override
                                 public boolean onOptionSelected(int option) {
                                     // The chosen option writes its own rule fields into the
                                     // details, and the fields are redrawn from the result.
                                     mRecurrenceFrequencyOptions.get(option).updateAppointment(mCalendarItem.getAppointmentDetails());
                                     displayRecurrenceFrequencyFields();
                                     return true;
                                 }
                             });
    }

    /**
     * Produces one label per interval option in the same order, so list rows line up with
     * mRecurrenceIntervalOptions.
     */
    private List<String> getRecurrenceIntervalOptionDisplays() {
        List<String> recurrenceIntervalOptionDisplays = new ArrayList<>(mRecurrenceIntervalOptions.size());
        for (RecurrenceIntervalOption option : mRecurrenceIntervalOptions) {
            String optionDisplay = "";
            Resources resources = getResources();
            // When resources are null the label stays empty but is still added, which keeps the
            // row positions aligned.
            if (resources != null) {
                final int interval = option.getInterval();
                switch (interval) {
                    case 1:
                        optionDisplay = resources.getString(R.string.label_every);
                        break;
                    case 2:
                        optionDisplay = resources.getString(R.string.label_every_other);
                        break;
                    // Interval -1 marks the row that opens the extended list of larger intervals.
                    case -1:
                        optionDisplay = resources.getString(R.string.label_every_number);
                        break;
                    default:
                        // Any other interval reads as the every label plus its ordinal, so 3
                        // becomes the every label followed by getFancyNumber(3).
                        optionDisplay = resources.getString(R.string.label_every) + " " + StringUtils.getFancyNumber(interval);
                        break;
                }
            }
            recurrenceIntervalOptionDisplays.add(optionDisplay);
        }
        return recurrenceIntervalOptionDisplays;
    }

    private void showIntervalOptions() {
        // Clamps the stored interval to the list size before converting it to a row. With four
        // options, interval 7 gives min(4,7)-1 = 3, the last row; interval 0 gives -1, meaning no
        // row.
        int selectedIndex = Math.min(mRecurrenceIntervalOptions.size(),
                                     mCalendarItem.getAppointmentDetails().getRecurrenceInterval()) - 1;
        showAccordionOptions(getRecurrenceIntervalOptionDisplays(), selectedIndex, false,
                             new OnOptionSelectedListener() {
                                 @Override
                                 public boolean onOptionSelected(int option) {
                                     // Rows are 0-based and intervals start at 1, hence the
                                     // increment before the size check.
                                     ++option;
                                     if (option < mRecurrenceIntervalOptions.size()) {
                                         mCalendarItem.getAppointmentDetails().setRecurrenceInterval(option);
                                         displayRecurrenceInterval();
                                         return true;
                                     }

                                     // The last row appends the extended intervals and returns
                                     // false, unlike the true that follows a direct choice.
                                     showExtendedIntervalOptions();
                                     return false;
                                 }
                             });
    }

    /**
     * Every accordion choice and every weekday checkbox change fans out to the recurrence edit
     * listeners.
     */
    @Override
    protected void onAccordionOptionSelected() {
        broadcastRecurrenceEdit();
    }

    private void showExtendedIntervalOptions() {
        final LinearLayout options = findViewById(R.id.edit_dialog_options);
        // Appends rows only while the container holds fewer children than there are extended
        // options, which stops repeated taps from adding the list again.
        if (options.getChildCount() < mExtendedIntervalOptions.size()) {
            for (RecurrenceIntervalOption opt : mExtendedIntervalOptions) {
                getLayoutInflater().inflate(R.layout.form_separator, options);
                TextView option = (TextView) getLayoutInflater().inflate(R.layout.edit_dialog_option, null);
                // The leading spaces indent the extended rows under the row that opened them.
                option.setText("     " + opt.getFancyNumber());

                final OnOptionSelectedListener listener = new OnOptionSelectedListener() {
                    @Override
                    public boolean onOptionSelected(int option) {
                        // Unlike the other listeners, this one receives the interval value itself,
                        // passed in from opt.getInterval(), not a row index.
                        mCalendarItem.getAppointmentDetails().setRecurrenceInterval(option);
                        displayRecurrenceInterval();
                        return true;
                    }
                };
                option.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onOptionSelected(opt.getInterval());
                                broadcastRecurrenceEdit();
                                clearAccordionOptions();
                            }
                        });

                options.addView(option);
            }
        }
    }

    private void displayRecurrenceInterval() {
        int intervalOption = mCalendarItem.getAppointmentDetails().getRecurrenceInterval();
        // Any interval of 1 or less, including 0 or an unset value, shows the plain every label; 2
        // shows every other; anything higher shows every plus its ordinal.
        if (intervalOption <= 1)
            mInterval.setText(getResources().getString(R.string.label_every));
        else if (intervalOption == 2)
            mInterval.setText(getResources().getString(R.string.label_every_other));
        else {
            mInterval.setText(getResources().getString(R.string.label_every) + " " +
                                      StringUtils.getFancyNumber(intervalOption));
        }
    }

    /**
     * Shows or hides the rule rows in both the edit view and the display view, and shows the never
     * text in their place. It also tells every repeats listener the switch state, which includes
     * the calls made during initialisation and after a cancel.
     */
    private void setRecurrenceVisibility() {
        ((PredicateLayout) findViewById(R.id.recurrence)).setChildVisibility(
                mRepeats.isChecked() ? View.VISIBLE : View.GONE);
        ((PredicateLayout) findDisplayViewById(R.id.recurrence)).setChildVisibility(
                mRepeats.isChecked() ? View.VISIBLE : View.GONE);
        mNever.setVisibility(mRepeats.isChecked() ? View.GONE : View.VISIBLE);
        for (OnRepeatsCheckedListener listener : mOnRepeatsListeners) {
            listener.onRepeatsChecked(mRepeats.isChecked());
        }
    }

    private void broadcastRecurrenceEdit() {
        for (OnRecurrenceEditListener listener : mOnRecurrenceEditListeners) {
            listener.onRecurrenceEdit();
        }
    }

    public void addOnRepeatsCheckedListener(OnRepeatsCheckedListener listener) {
        mOnRepeatsListeners.add(listener);
    }

    public void addOnRecurrenceEditListener(OnRecurrenceEditListener listener) {
        mOnRecurrenceEditListeners.add(listener);
    }

    /**
     * Despite its name, this rebuilds the frequency options for the item's current start day. It
     * must run before displayRecurrence, because matching and the switch's default option both
     * read this list.
     */
    private void displayRecurrenceDates() {
        Date startDay = mCalendarItem.getStartDay();
        mRecurrenceFrequencyOptions = RecurrenceUtilsKt.getRecurrenceFrequencyOptions(startDay);
        for (RecurrenceFrequencyOption option : mRecurrenceFrequencyOptions) {
            option.setDate(startDay);
        }
    }

    @Override
    protected void clearAccordionOptions() {
        // Resets all six styled fields to the link colour and normal weight, then lets the base
        // class close the list.
        int linkTextColor = getResources().getColor(R.color.link_text);
        mFrequency.setStyledTextColor(linkTextColor);
        mFrequency.setStyledTypeface(Typeface.DEFAULT);
        mInterval.setStyledTextColor(linkTextColor);
        mInterval.setStyledTypeface(Typeface.DEFAULT);
        mWeekMonth.setStyledTextColor(linkTextColor);
        mWeekMonth.setStyledTypeface(Typeface.DEFAULT);
        mDayWeek.setStyledTextColor(linkTextColor);
        mDayWeek.setStyledTypeface(Typeface.DEFAULT);
        mMonth.setStyledTextColor(linkTextColor);
        mMonth.setStyledTypeface(Typeface.DEFAULT);
        mMonthDay.setStyledTextColor(linkTextColor);
        mMonthDay.setStyledTypeface(Typeface.DEFAULT);

        super.clearAccordionOptions();
    }

    /**
     * The order matters: the options must exist before the rule is rendered and matched.
     * displayRecurrence also re-attaches every click handler, replacing the earlier ones.
     */
    private void initializeData() {
        displayRecurrenceDates();
        displayRecurrenceInterval();
        displayRecurrence();
    }

    public interface OnRepeatsCheckedListener {
        void onRepeatsChecked(boolean repeatsChecked);
    }

    public interface OnRecurrenceEditListener {
        void onRecurrenceEdit();
    }

    @Override
    protected boolean onShow(View view) {
        mOrigInterval = mCalendarItem.getAppointmentDetails().getRecurrenceInterval();
        mOrigByDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
        mOrigByMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
        mOrigByMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();
        mOrigFrequency = mCalendarItem.getAppointmentDetails().getRecurrenceFrequency();
        mOrigRecurs = mCalendarItem.isRecurring();
        // For an item that does not recur, performClick turns the switch on and runs its handler,
        // which applies the default option and interval 1.
        if (!mOrigRecurs) {
            // The default for recurrence dialog is checked
            mRepeats.performClick();
            // Open the interval options right away
            findViewById(R.id.recurrence_interval).callOnClick();
        }

        return true;
    }

    @Override
    protected void closeEdit(boolean ok) {
        if (ok) {
            if (!mRepeats.isChecked()) {
                mCalendarItem.getAppointmentDetails().clearRecurrence();
            }
            for (StartDateTimeChangedListener listener : mStartChangedListeners) {
                listener.onStartDateTimeChanged();
            }
        } else {
            if (mOrigRecurs) {
                mCalendarItem.getAppointmentDetails().setRecurrenceInterval(mOrigInterval);
                mCalendarItem.getAppointmentDetails().setRecurrenceByDay(mOrigByDay);
                mCalendarItem.getAppointmentDetails().setRecurrenceByMonth(mOrigByMonth);
                mCalendarItem.getAppointmentDetails().setRecurrenceByMonthDay(mOrigByMonthDay);
                mCalendarItem.getAppointmentDetails().setRecurrenceFrequency(mOrigFrequency);
            }
            else {
                // Did not recur before editing, so clear recurrence
                mCalendarItem.getAppointmentDetails().clearRecurrence();
            }
            // Re-rendering also resets the switch from the restored item, so a toggle made during
            // the cancelled session disappears.
            initializeData();
        }
        clearAccordionOptions();
        super.closeEdit(ok);
    }

    /**
     * True when none of BYDAY, BYMONTH or BYMONTHDAY has two or more entries; null and empty lists
     * count as single-valued.
     */
    private boolean hasRecurrenceOneItem(AppointmentDetails appointmentDetails) {
        String[] byDay = appointmentDetails.getRecurrenceByDay();
        int[] byMonth = appointmentDetails.getRecurrenceByMonth();
        int[] byMonthDay = appointmentDetails.getRecurrenceByMonthDay();
        return !(byDay != null && byDay.length >=2) && !(byMonth != null && byMonth.length >=2) &&
                !(byMonthDay != null && byMonthDay.length >=2);
    }

    @Override
    public void onStartDateTimeChanged() {
        // The options are rebuilt from the new start day before matching, so the match is made
        // against options derived from that date.
        displayRecurrenceDates();
        RecurrenceFrequencyOption matchedOption = getMatchingFrequencyOption();
        AppointmentDetails appointmentDetails = mCalendarItem.getAppointmentDetails();
        if (matchedOption != null && hasRecurrenceOneItem(appointmentDetails)) {
            // Only single-valued recurrence rules follow the new start date
            matchedOption.updateAppointment(appointmentDetails);
        }
        // Redraws the switch and fields and also re-attaches the field click handlers.
        displayRecurrence();
    }

    /**
     * These listeners fire from closeEdit only when the dialog is confirmed with OK.
     */
    public void addStartChangedListener(StartDateTimeChangedListener listener) {
        mStartChangedListeners.add(listener);
    }
}
