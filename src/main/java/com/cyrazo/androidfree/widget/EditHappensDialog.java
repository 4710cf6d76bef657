/*
 * Edits one day, which becomes the calendar item's start day on save, through a MiniCalendar shown
 * in the dialog's picker container, keeping it in mHappensDay until the edit closes.
 * setupSelectedDay seeds both the working day and mSelectedDay. Saving writes both to the item,
 * and cancelling reloads only the working day from the item's start day. The display views show
 * only while the item repeats and a day is set, and onRecurrenceEdit relabels the row with the
 * starts text.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils.TextViewList;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.widget.MiniCalendar.MiniCalDatePicker;

import java.util.Date;

/**
 * Enables someone to edit the "Happens" value for a {@link CalendarItem}.
 */
public class EditHappensDialog extends EditDialog
        implements EditRecurrenceDialog.OnRepeatsCheckedListener,
        EditRecurrenceDialog.OnRecurrenceEditListener {
    /**
     * The button opens the picker, and mHappensDate shows the same day on it and on the display
     * view.
     */
    private TextView mHappensButton;
    private TextViewList mHappensDate;
    /**
     * Set by setupSelectedDay and written as the item's selected date on save; the picker never
     * changes it.
     */
    private Date mSelectedDay;
    /**
     * The working day the picker edits; while it is null, nothing is displayed and the display
     * views stay hidden.
     */
    private Date mHappensDay;
    private MiniCalendar mStartDayCal = null;
    private ViewGroup mPickerContainer;
    private CalendarItem mCalendarItem = null;
    private TextViewList mHappensLabel;

    private static final String STATE_HAPPENS_DAY = "happensDay";
    private static final String STATE_SELECTED_DAY = "stateSelectedDay";

    public EditHappensDialog(Activity activity, int dialogId, ScrollView dialogView,
            RelativeLayout displayViews, CalendarItem calItem) {
        super(activity, dialogId, R.layout.edit_calendaritem_happens, dialogView, displayViews);

        mCalendarItem = calItem;
    }

    @Override
    protected void setupViews(int dialogViewId) {
        super.setupViews(dialogViewId);

        mHappensButton = (TextView) findViewById(R.id.happens_button);
        mHappensDate = new TextViewList();
        mHappensDate.addStyledTextView(mHappensButton);
        mHappensDate.addTextView(findDisplayViewById(R.id.view_happens));
        mPickerContainer = (ViewGroup) findViewById(R.id.picker);
        mHappensLabel = new TextViewList();
        mHappensLabel.addTextView(findViewById(R.id.label_happens));
        mHappensLabel.addTextView(findDisplayViewById(R.id.label_happens));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle out = super.onSaveInstanceState();
        // getTime is called on both days, so setupSelectedDay must have set them before state is
        // saved.
        out.putLong(STATE_HAPPENS_DAY, mHappensDay.getTime());
        out.putLong(STATE_SELECTED_DAY, mSelectedDay.getTime());
        return out;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mHappensDay = new Date(savedInstanceState.getLong(STATE_HAPPENS_DAY));
        mSelectedDay = new Date(savedInstanceState.getLong(STATE_SELECTED_DAY));
        displayHappensDay();
    }

    protected void onShow() {
        clearPicker();
    }

    /**
     * Dismiss and remove the currently showing picker.
     */
    private void clearPicker() {
        // Clears the picker background and the button's bold accent styling, then removes the
        // calendar.
        mPickerContainer.setBackgroundResource(0);

        int textColor = getResources().getColor(R.color.link_text);
        mHappensButton.setTextColor(textColor);
        mHappensButton.setTypeface(Typeface.DEFAULT);
        mPickerContainer.removeAllViews();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        ClientConfigurationProvider clientConfigProvider
                = ClientConfigurationProvider.getInstance(mActivity);
        final int todayColor = clientConfigProvider.getAccentColor();

        mHappensButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPicker();
                // A tapped day only updates the working copy and the display; the item itself
                // changes in closeEdit.
                MiniCalDatePicker picker = new MiniCalDatePicker() {
                    public void setActiveDate(Date date) {
                        if (mStartDayCal != null) {
                            mStartDayCal.setActiveDay(date, true);
                        }
                        mHappensDay = date;
                        displayHappensDay();
                    }

                    public CoziBaseActivity getActivity() {
                        return (CoziBaseActivity) EditHappensDialog.this.getActivity();
                    }
                };

                mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
                // Opens on the current working day, and next/prev do not navigate the activity.
                mStartDayCal = new MiniCalendar(picker, mPickerContainer, null, mHappensDay);
                mStartDayCal.setNextPrevNavigatesActivity(false);
                mStartDayCal.setActiveDay(mHappensDay, true);
                mHappensButton.setTextColor(todayColor);
                mHappensButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
    }

    /**
     * Display on the view the currently set "Happens" day.
     */
    private void displayHappensDay() {
        // With no day set, the previous text is left in place.
        if (mHappensDay != null) {
            mHappensDate.setText(DateFormats.formatDateBrief(mActivity, mHappensDay));
        }
    }

    public void setupSelectedDay(Date selectedDay) {
        mHappensDay = selectedDay;
        mSelectedDay = selectedDay;
        displayHappensDay();
        // Visibility depends on whether a day is set, so it is recomputed right after setting it.
        updateVisibility();
    }

    @Override
    protected void closeEdit(boolean save) {
        if (save) {
            // Update calendar item
            mCalendarItem.setStartDay(mHappensDay);
            // On save both values go to the item; mSelectedDay still holds what setupSelectedDay
            // gave it.
            mCalendarItem.setSelectedDate(mSelectedDay);
        } else {
            // Reset to calendar item fields
            mHappensDay = mCalendarItem.getStartDay();
            // The working day has been reset from the item's start day, while mSelectedDay is left
            // as it was.
            displayHappensDay();
        }
        super.closeEdit(save);
    }

    public void onRepeatsChecked(boolean repeats) {
        updateVisibility(repeats);
    }

    private void updateVisibility() {
        updateVisibility(mCalendarItem.isRecurring());
    }

    private void updateVisibility(boolean repeats) {
        // Both conditions must hold: for example, a repeating item with no day set still gets
        // GONE.
        int displayViewVisibility = ((repeats) && (mHappensDay != null)) ? View.VISIBLE : View.GONE;
        setDisplayViewsVisibility(displayViewVisibility);
    }

    public void onRecurrenceEdit() {
        // Replaces the label text on both the dialog view and the display view.
        mHappensLabel.setText(getResources().getString(R.string.label_starts));
    }
}
