/*
 * Edits the start date and the optional end ("until") date of a recurring calendar item. The
 * constructor loads both dates from the CalendarItem into mStartDay and mUntilDay. Two
 * MiniCalendar pickers, which share one picker container, and a clear button change them.
 * closeEdit writes them back and then notifies the registered StartDateTimeChangedListeners;
 * cancelling reloads them from the item. setStartDay moves an earlier until day up to the new
 * start, and setEndDay ignores days before the start. The dialog also listens for start changes
 * made elsewhere and for repeat toggling, which shows or hides its display views.
 */
package com.cyrazo.android.home.calendar.view.dialog;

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
import com.cyrazo.android.home.calendar.view.MiniCalendar;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.widget.EditDialog;
import com.cyrazo.android.widget.EditRecurrenceDialog;
import com.cyrazo.android.widget.StartDateTimeChangedListener;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Edit dialog for the start and end (until) dates of a recurring calendar item.
 */
public class EditStartsEndsDialog extends EditDialog implements EditRecurrenceDialog.OnRepeatsCheckedListener,
        StartDateTimeChangedListener {
    /**
     * Bundle keys for the dates as epoch milliseconds; the until key is written only when an end
     * day is set.
     */
    private static final String STATE_UNTIL_DAY = "untilDay";
    private static final String STATE_START_DAY = "startDay";

    private ViewGroup mPickerContainer;

    // recurrence dates/times:
    private TextView mRecurrenceStartDateButton;
    private TextView mRecurrenceEndDateButton;

    private ActivityUtils.TextViewList mRecurrenceStartDate;
    private ActivityUtils.TextViewList mRecurrenceEndDate;
    /**
     * Shown only while an until day is set; tapping it removes the end date.
     */
    private ImageView mClearEndDate;

    /**
     * Only one calendar is in the container at a time, but both references are kept so setStartDay
     * and setEndDay can move the active day in an open picker.
     */
    private MiniCalendar mStartDayCal = null;
    private MiniCalendar mEndDayCal = null;

    private CalendarItem mCalendarItem;

    private ActivityUtils.TextViewList mStartDateLabel;

    private Date mStartDay;
    /**
     * Null means the item has no end date, and the end button then shows the "optional" label.
     */
    private Date mUntilDay;

    /**
     * Notified only when the dialog closes with save, after the item has been updated.
     */
    private final List<StartDateTimeChangedListener> mStartChangedListeners;

    /**
     * 
     * @param act              activity
     * @param theme            theme id
     * @param scroller         The view that can scroll the relevant area into view, such as a ScrollView
     * @param container        The latest view added when this dialog first appears, such as
     *                         a RelativeLayout hosting this dialog
     * @param calendarItem     calendaritem to be edited and displayed
     */
    public EditStartsEndsDialog(Activity act, int theme, ScrollView scroller, RelativeLayout container,
            CalendarItem calendarItem) {
        super(act, theme, R.layout.edit_calendaritem_starts_ends, scroller, container);
        mCalendarItem = calendarItem;
        mStartChangedListeners = new ArrayList<>();
        // Loads the item's dates and sets display visibility at construction, so the dialog shows
        // current values before any edit.
        initializeData();
    }

    @Override
    protected void setupViews(int theme) {
        super.setupViews(theme);

        mRecurrenceStartDateButton = findViewById(R.id.recurrence_start_date_button);
        mRecurrenceEndDateButton = findViewById(R.id.recurrence_end_date_button);

        mRecurrenceStartDate = new ActivityUtils.TextViewList();
        mRecurrenceStartDate.addStyledTextView(mRecurrenceStartDateButton);
        // Each list holds the edit-view button and its display-view copy, so one setText updates
        // both.
        mRecurrenceStartDate.addTextView(findDisplayViewById(R.id.recurrence_start_date_button));

        mRecurrenceEndDate = new ActivityUtils.TextViewList();
        mRecurrenceEndDate.addStyledTextView(mRecurrenceEndDateButton);
        mRecurrenceEndDate.addTextView(findDisplayViewById(R.id.recurrence_end_date_button));

        mPickerContainer = findViewById(R.id.picker);
        mStartDateLabel = new ActivityUtils.TextViewList();
        mStartDateLabel.addTextView(findViewById(R.id.starts_label));
        mStartDateLabel.addTextView(findDisplayViewById(R.id.starts_label));

        mClearEndDate = findViewById(R.id.clear_end_date);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // The start day is always saved, and the until day only when one exists; the restore step
        // reads a missing key as 0.
        state.putLong(STATE_START_DAY, mStartDay.getTime());
        if(mUntilDay != null) {
            state.putLong(STATE_UNTIL_DAY, mUntilDay.getTime());
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mStartDay = new Date(savedInstanceState.getLong(STATE_START_DAY));
        // A missing key reads as 0, so only a positive time counts as a saved until day; without
        // one the end day was cleared.
        if(savedInstanceState.getLong(STATE_UNTIL_DAY) > 0) {
            mUntilDay = new Date(savedInstanceState.getLong(STATE_UNTIL_DAY));
        } else {
            mUntilDay = null;
        }

        displayRecurrenceDates();
    }
    
    protected void onShow() {
        clearPicker();
    }

    /**
     * Resets both buttons to the link color in normal weight and removes whichever calendar is
     * open, so only one picker is shown at a time.
     */
    private void clearPicker() {
        mPickerContainer.setBackgroundResource(0);
        final int colorPrimaryDark = getResources().getColor(R.color.link_text);

        mRecurrenceStartDateButton.setTextColor(colorPrimaryDark);
        mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT);

        mRecurrenceEndDateButton.setTextColor(colorPrimaryDark);
        mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT);

        mPickerContainer.removeAllViews();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        final ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);
        final int accentColor = clientConfigurationProvider.getAccentColor();

        mRecurrenceStartDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPicker();

                MiniCalendar.MiniCalDatePicker mindate = new MiniCalendar.MiniCalDatePicker() {
                    public void setActiveDate(Date day) {
                        setStartDay(day);
                    }
                    public CoziBaseActivity getActivity() {
                        return EditStartsEndsDialog.this.getActivity();
                    }
                };

                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                // The start picker opens on the current start day.
                mStartDayCal = new MiniCalendar(mindate, mPickerContainer, null, mStartDay);
                mStartDayCal.setNextPrevNavigatesActivity(false);
                mStartDayCal.setActiveDay(mStartDay, true);
                mRecurrenceStartDateButton.setTextColor(accentColor);
                mRecurrenceStartDateButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mRecurrenceEndDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPicker();

                MiniCalendar.MiniCalDatePicker mindate = new MiniCalendar.MiniCalDatePicker() {
                    public void setActiveDate(Date day) {
                        setEndDay(day);
                    }
                    public CoziBaseActivity getActivity() {
                        return EditStartsEndsDialog.this.getActivity();
                    }
                };

                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);

                // Without an end date, the picker opens on the item's default until day instead.
                Date untilDay = mUntilDay;
                if(untilDay == null) {
                    untilDay = mCalendarItem.getAppointmentDetails().getDefaultRecurrenceUntilDay();
                }

                mEndDayCal = new MiniCalendar(mindate, mPickerContainer, null, untilDay);
                mEndDayCal.setNextPrevNavigatesActivity(false);
                mEndDayCal.setActiveDay(untilDay, true);
                // Applies the opened day right away, so opening the picker alone sets an end date.
                // setEndDay ignores it if it falls before the start day, and the end day stays as
                // it was.
                setEndDay(untilDay);
                mRecurrenceEndDateButton.setTextColor(accentColor);
                mRecurrenceEndDateButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        mClearEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing sets the end date back to none, which hides this button and restores
                // the "optional" label.
                mUntilDay = null;
                displayRecurrenceDates();
            }
        });

    }

    /**
     * Shows the start date, then either the until date in dark gray with the clear button or the
     * "optional" label in lighter gray with the button hidden.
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
    private void initializeData() {
        // Display views are visible only for an item that already recurs; onRepeatsChecked changes
        // this later.
        int views = mCalendarItem.isRecurring() ? View.VISIBLE : View.GONE;
        setDisplayViewsVisibility(views);
        mStartDay = mCalendarItem.getStartDay();
        mUntilDay = mCalendarItem.getAppointmentDetails().getRecurrenceUntilDay();
        displayRecurrenceDates();
    }
    @Override
    protected void closeEdit(boolean save) {
        if (save) {
            mCalendarItem.setStartDay(mStartDay);
            // mUntilDay may be null here, when the end day was cleared or never set.
            mCalendarItem.getAppointmentDetails().setRecurrenceUntilDay(mUntilDay);

            // Listeners run after the item is updated, so they read the new start day from it.
            for (StartDateTimeChangedListener listener : mStartChangedListeners) {
                listener.onStartDateTimeChanged();
            }
        } else {
            // Cancelling reloads both dates from the item and resets visibility, which discards
            // unsaved picks.
            initializeData();
        }

        super.closeEdit(save);
    }

    @Override
    public void onRepeatsChecked(boolean checked) {
        int views = checked ? View.VISIBLE : View.GONE;
        setDisplayViewsVisibility(views);
    }

    /**
     * Passing false does nothing. Passing true hides all start-date views and sets the display
     * views' bottom margin to 8 pixels, as layout-param margins are in pixels.
     */
    public void setEditing(boolean isEditing) {
        if (isEditing) {
            ViewGroup dispView = getDisplayViews();

            // use a fixed bottom margin for the display views and hide the start date while editing
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dispView.getLayoutParams();
            params.bottomMargin = 8;
            dispView.setLayoutParams(params);

            dispView.requestLayout();
            mStartDateLabel.setVisibility(View.GONE);
            mRecurrenceStartDateButton.setVisibility(View.GONE);
            mRecurrenceStartDate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDateTimeChanged() {
        // Takes the item's start day as changed elsewhere; the until day is not adjusted to it.
        mStartDay = mCalendarItem.getStartDay();
        displayRecurrenceDates();
    }

    public void addStartChangedListener(StartDateTimeChangedListener l) {
        mStartChangedListeners.add(l);
    }

    /**
     * An until day earlier than the new start is moved up to it; for example, until the 5th with a
     * new start on the 10th becomes until the 10th. A null until day stays null.
     */
    private void setStartDay(Date date) {
        if(mStartDayCal != null) {
            mStartDayCal.setActiveDay(date, true);
        }
        mStartDay = date;
        if(mUntilDay != null && mUntilDay.before(date)) {
            mUntilDay = date;
        }
        displayRecurrenceDates();
    }

    private void setEndDay(Date date) {
        // Accepts the start day itself or any later day; with a start on the 10th, the 9th is
        // ignored and the 10th is accepted.
        if(date.after(mStartDay) || date.equals(mStartDay)) {
            if(mEndDayCal != null) {
                mEndDayCal.setActiveDay(date, true);
            }
            mUntilDay = date;

            displayRecurrenceDates();
        }
    }
}
