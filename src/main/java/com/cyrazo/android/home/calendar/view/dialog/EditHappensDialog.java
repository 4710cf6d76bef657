/*
 * Lets the user pick the single "happens" day of a calendar item in an inline edit dialog.
 * setupSelectedDay seeds both the happens day and the tapped day. Tapping the happens button
 * builds a MiniCalendar in the picker container, and each pick updates mHappensDay and the shown
 * date. closeEdit either writes both dates into the CalendarItem or reverts to the item's start
 * day. The recurrence dialog calls two listener methods: toggling repeats shows or hides the
 * display views, and editing a recurrence relabels "happens" as "starts". Both dates must be set,
 * by setupSelectedDay or a restore, before onSaveInstanceState, which reads them without null
 * checks.
 */
package com.cyrazo.android.home.calendar.view.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.util.DateFormats;

import java.util.Date;

/**
 * Edit dialog for the "happens" day of a calendar item.
 */
public class EditHappensDialog extends EditDialog 
implements EditRecurrenceDialog.OnRepeatsCheckedListener, EditRecurrenceDialog.OnRecurrenceEditListener {
    /**
     * Bundle keys under which both dates are kept as epoch milliseconds.
     */
    private static final String STATE_SELECTED_DAY = "stateSelectedDay";
    private static final String STATE_HAPPENS_DAY = "happensDay";

    private ViewGroup mPickerContainer;

    private TextView mHappensButton;
    /**
     * Holds only the happens button, so setText here changes the date the button shows.
     */
    private ActivityUtils.TextViewList mHappensDate;
    /**
     * Holds the label from both the edit view and the display view, so onRecurrenceEdit relabels
     * both at once.
     */
    private ActivityUtils.TextViewList mHappensLabel;

    /**
     * Null until the happens button is first tapped; every tap replaces it with a new
     * MiniCalendar.
     */
    private MiniCalendar mStartDayCal = null;

    private CalendarItem mCalendarItem;
    private Date mSelectedDay;		// the day the user tapped (as opposed to the "happens" date)
    /**
     * The day being edited; saving writes it to the item's start day, while mSelectedDay keeps the
     * day that was tapped.
     */
    private Date mHappensDay;

    /**
     * 
     * @param act              activity
     * @param theme            theme id
     * @param scroller         The view that can scroll the relevant area into view, such as a ScrollView
     * @param container        The latest view added when this dialog first appears, such as
     *                         a RelativeLayout hosting this dialog
     * @param calendarItem     calendaritem to be edited and displayed
     */
    public EditHappensDialog(Activity act, int theme, ScrollView scroller, RelativeLayout container, CalendarItem calendarItem) {
        super(act, theme, R.layout.edit_calendaritem_happens, scroller, container);

        mCalendarItem = calendarItem;
    }

    @Override
    protected void setupViews(int theme) {
        super.setupViews(theme);

        mHappensButton = findViewById(R.id.happens_button);
        mHappensDate = new ActivityUtils.TextViewList();
        mHappensDate.addStyledTextView(mHappensButton);

        mPickerContainer = findViewById(R.id.picker);

        mHappensLabel = new ActivityUtils.TextViewList();
        mHappensLabel.addTextView(findViewById(R.id.label_happens));
        mHappensLabel.addTextView(findDisplayViewById(R.id.label_happens));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // getTime is called on both dates directly, so a null date here throws
        // NullPointerException.
        state.putLong(STATE_HAPPENS_DAY, mHappensDay.getTime());
        state.putLong(STATE_SELECTED_DAY, mSelectedDay.getTime());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHappensDay = new Date(savedInstanceState.getLong(STATE_HAPPENS_DAY));
        mSelectedDay = new Date(savedInstanceState.getLong(STATE_SELECTED_DAY));

        // Refreshes the button text from the restored day, because the views were not updated by
        // the restore itself.
        displayHappensDay();
    }
    
    /**
     * Each time the dialog is shown, the picker starts collapsed and the button style is reset.
     */
    protected void onShow() {
        clearPicker();
    }

    /**
     * Undoes what the click listener sets up: it removes any calendar and the picker background,
     * and returns the button to the link color in normal weight.
     */
    private void clearPicker() {
        mPickerContainer.setBackgroundResource(0);
        final int colorPrimaryDark = getResources().getColor(R.color.link_text);

        mHappensButton.setTextColor(colorPrimaryDark);
        mHappensButton.setTypeface(Typeface.DEFAULT);

        mPickerContainer.removeAllViews();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // The accent color is read once, when the listeners are set up, and reused for every tap.
        final ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);
        final int accentColor = clientConfigurationProvider.getAccentColor();

        mHappensButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears first so that repeated taps do not stack one calendar on top of another
                // in the container.
                clearPicker();

                MiniCalendar.MiniCalDatePicker mindate = new MiniCalendar.MiniCalDatePicker() {
                    // Each picked day is marked active in the open calendar, stored, and shown on
                    // the button.
                    public void setActiveDate(Date day) {
                        if (mStartDayCal != null) {
                            mStartDayCal.setActiveDay(day, true);
                        }
                        mHappensDay = day;
                        displayHappensDay();
                    }
                    public CoziBaseActivity getActivity() {
                        return EditHappensDialog.this.getActivity();
                    }
                };

                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                // The calendar opens on the current happens day, which is also marked active
                // below.
                mStartDayCal = new MiniCalendar(mindate, mPickerContainer, null, mHappensDay);
                mStartDayCal.setNextPrevNavigatesActivity(false);
                mStartDayCal.setActiveDay(mHappensDay, true);
                mHappensButton.setTextColor(accentColor);
                mHappensButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
    }

    private void displayHappensDay() {
        // Before setupSelectedDay or a restore there is no day yet, so the text is left as it is.
        if (mHappensDay != null) {
            mHappensDate.setText(DateFormats.formatDateBrief(mActivity, mHappensDay));
        }
    }

    /**
     * set up this dialog to be associated with the named day.
     * for recurrent events, the "selected day" is the calendar day for which this dialog
     * is modifying a recurrence.
     * for non-recurr events, the "selected day" will most likely be the same as the
     * "happens day".
     * 
     * @param day  the date the user selected.
     */
    public void setupSelectedDay(Date day) {
        // Both dates start out as the tapped day; later picks change only mHappensDay.
        mHappensDay = day;
        mSelectedDay = day;
        displayHappensDay();
        // Visibility here follows the item's stored recurring flag, not the state of the repeats
        // checkbox.
        updateVisibility();
    }

    @Override
    protected void closeEdit(boolean save) {
        if (save) {
            // Saving copies both dates into the item; cancelling reloads the stored start day,
            // which drops any unsaved picks.
            mCalendarItem.setStartDay(mHappensDay);
            mCalendarItem.setSelectedDate(mSelectedDay);
        } else {
            mHappensDay = mCalendarItem.getStartDay();
            displayHappensDay();
        }

        super.closeEdit(save);
    }

    //
    // OnRepeatsCheckedListener
    //

    @Override
    public void onRepeatsChecked(boolean checked) {
        updateVisibility(checked);
    }
    
    private void updateVisibility() {
        updateVisibility(mCalendarItem.isRecurring());
    }
    
    private void updateVisibility(boolean recurringMode) {
        // Display views show only in recurring mode once a happens day exists; for example,
        // repeats checked before setupSelectedDay gives GONE.
        final int views = (recurringMode && mHappensDay != null) ? View.VISIBLE : View.GONE;
        setDisplayViewsVisibility(views);
    }

    //
    // @ OnRecurrenceEditListener
    //

    @Override
    public void onRecurrenceEdit() {
        mHappensLabel.setText(getResources().getString(R.string.label_starts));
    }
}
