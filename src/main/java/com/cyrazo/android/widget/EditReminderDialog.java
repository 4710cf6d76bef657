/*
 * Lets the user pick reminder times for a calendar item from the fixed MINUTES_OPTIONS offsets,
 * offering only offsets that still fall after the current time, or every offset for a birthday.
 * Each ReminderOption inflates a checkbox row whose listener calls selectOption or unselectOption
 * on mSelectedOptionIndicesList and then updateReminderDisplay, which fills three reminder slots
 * on both the detail screen and the dialog. onShow trims selections to the activity's maximum and
 * seeds defaults, and closeEdit either reloads checkboxes from the model or writes the selection
 * back and notifies RemindersSetListeners. Selection and two flags are kept across the
 * instance-state Bundle.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.CalendarItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog used to show/edit reminder for calendar item
 */
public class EditReminderDialog extends EditDialog implements
    EditAttendeesDialog.AttendeesChangedListener, StartDateTimeChangedListener {

  private static final String STATE_REMINDERS_EDITED = "remindersEdited";
  private static final String STATE_REMINDER_DISCARDED = "reminderDiscarded";

  // list of selectable reminder minute values
  private static final int[] MINUTES_OPTIONS = {
      0, 5, 10,
      15, 30, 60,
      2 * 60, 3 * 60, 6 * 60, 12 * 60, 18 * 60,
      24 * 60, 2 * 24 * 60, 3 * 24 * 60, 7 * 24 * 60, 14 * 24 * 60 };

  private static final int DEFAULT_OPTION_INDEX = 5; // 1 Hour
  private static final int DEFAULT_BIRTHDAY_OPTION_INDEX = 8; // 6 hours
  private static final int DEFAULT_BIRTHDAY_ADDITIONAL_OPTION_INDEX = 14; // 1 week

  // are all reminders part of the dialog edit loop (else just 3 of them are)
  private boolean mRemindersEdited = false;

  private static final String STATE_SELECTED_OPTIONS = "selectedOptions";
  /**
   * Once setAlertAccepted sets this, preEmptDialog stops returning its code for holding more
   * selections than the activity's maximum.
   */
  private boolean mAlertAccepted = false;

  /**
   * The three reminder slots; each id is looked up in both the detail view and the dialog view,
   * and the label and gold-upsell arrays below match it by position.
   */
  private static final int[] sViewReminderArray = { R.id.view_reminder_1,
      R.id.view_reminder_2, R.id.view_reminder_3 };

  private static final int[] sLabelReminderArray = { R.id.label_reminder_1,
    R.id.label_reminder_2, R.id.label_reminder_3,
  };

  private static final int[] sGoldUpsellReminderArray = { R.id.view_reminder_1_gold,
      R.id.view_reminder_2_gold, R.id.view_reminder_3_gold };
  
  private List<TextView> mReminderDisplayList;
  private List<TextView> mReminderDialogDisplayList;


  private List<RemindersSetListener> mRemindersSetListeners;


  private TextView mReminderExplanation;

  /**
   * Set when clearExtraReminders drops selections; closeEdit then treats even a cancel as a save
   * so the trimmed list reaches the model, and resets it afterwards.
   */
  private boolean mReminderDiscarded = false;

  private CalendarItem mCalendarItem;


  private final List<ReminderOption> mAvailableOptions; // all displayed options here
  /**
   * Holds positions into MINUTES_OPTIONS, kept in descending order by selectOption; declared as
   * ArrayList because Bundle.putIntegerArrayList takes that type.
   */
  private final ArrayList<Integer> mSelectedOptionIndicesList;
  private boolean mIsBDay = false;

  private LinearLayout mOptionsWithCheckBoxesWrapper; // wrapper view for [ChecksWithLabels]

  private LayoutInflater mLayoutInflater; //used for inflating views

  private Button mClearAllButton;  //"Clear All" button in reminder edit dialog
  /**
   * -1 means no earlier selection; selectOption only unchecks a box for a value of zero or more.
   */
  private int mLastOptionSelected; //tracks the immediately preceding previously selected option

  public EditReminderDialog(final Activity activity, final int titleResourceId,
                            final ScrollView errorScrollView,
                            final RelativeLayout errorRootView,
                            final CalendarItem calendarItem) {
    super(activity, titleResourceId, R.layout.edit_calendaritem_reminder,
        errorScrollView, errorRootView);

    mCalendarItem = calendarItem;

    // modifiable list
    mAvailableOptions = new ArrayList<ReminderOption>();
    mSelectedOptionIndicesList = new ArrayList<Integer>();

    // Order matters: the birthday flag decides which options exist, and the options must exist
    // before updateReminderForm can check boxes to match the model.
    mIsBDay = calendarItem.isBirthday();
    updateOptions();
    updateListeners();
    updateReminderForm();
  }

  @Override
  protected int preEmptDialog() {

    final AccountPersonProvider provider = AccountPersonProvider.getInstance(mActivity);
    // Checks run in order, so an item with no reminderable attendees yields 122 even when too many
    // reminders are selected; 0 means neither check applies.
    if (mCalendarItem.getReminderableAttendees(provider.getAllHouseholdMember(), provider.getReminderableUsers(),
        provider.getMembers(false)).isEmpty()) {
      return 122;
    }
    if (!mAlertAccepted && mSelectedOptionIndicesList.size() > getMaximumNumberOfReminders()) {
      return 114;
    }
    return 0;
  }

  public void setAlertAccepted() {
    mAlertAccepted = true;
  }

  @Override
  protected void setupViews(int labelResourceId) {
    super.setupViews(labelResourceId);
    
    mLastOptionSelected = -1;
    mLayoutInflater = this.getLayoutInflater();

    // list of labels used for displaying reminder
    mReminderDisplayList = new ArrayList<TextView>(3);
    mReminderDialogDisplayList = new ArrayList<TextView>(3);
    for (int iReminder = 0; iReminder < sViewReminderArray.length; iReminder++) {
      mReminderDisplayList.add((TextView) findDisplayViewById(sViewReminderArray[iReminder]));
      mReminderDialogDisplayList.add((TextView) findViewById(sViewReminderArray[iReminder]));
    }

    // label used for displaying reminder explanation
    mReminderExplanation = (TextView) findDisplayViewById(R.id.reminder_explanation);

    mOptionsWithCheckBoxesWrapper = findViewById(R.id.edit_dialog_options);

    mRemindersSetListeners = new ArrayList<RemindersSetListener>();

    mClearAllButton = findViewById(R.id.clear_all);
    
    mClearAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clearAllCheckmarks();
      }
    });
    
  }
  
  private void clearAllCheckmarks() {
    
    // Each setChecked(false) fires the checkbox listener, which removes that index from the list,
    // so the count is captured first and index 0 is read every time as the list shrinks.
    int countSelectedOptions = mSelectedOptionIndicesList.size();
    for (int index = 0; index < countSelectedOptions; index++) {
      int indexParam = mSelectedOptionIndicesList.get(0);
      //calls unselectOption by way of OnCheckedChanged listener
      mAvailableOptions.get(indexParam).getCheckBox().setChecked(false);
    } 
  }


  /**
   * Checks each available option exactly when its minute value appears among the model's unsent
   * reminders, and the checkbox listeners then add or remove indices; with no reminders in the
   * model every box is cleared instead.
   */
  private void updateReminderForm(){
    int[] reminderArray = getRemindersFromModel();

    if (reminderArray.length > 0){
      int numberOptions = mAvailableOptions.size();
      for (int index=0; index<numberOptions; index++){
        ReminderOption option = mAvailableOptions.get(index);
        int minutes = option.getMinutes();
        boolean contained = unsortedIntArrayContains(reminderArray, minutes);
        option.getCheckBox().setChecked(contained);
      }
    }
    else{
      clearAllCheckmarks();
    }
    updateReminderDisplay();

  }

  /**
   * Linear scan, since the model's array has no guaranteed order; for a = {60, 30} and val = 30 it
   * returns true on the second element.
   */
  private boolean unsortedIntArrayContains(final int[] a, final int val){
    for (final int x : a){
      if (val == x)
        return true;
    }
    return false;
  }


  private void clearExtraReminders() {
    // if reminders were already edited, no need to clear the list
    // exception is if reminder increased from lower level edit area
    if (!mRemindersEdited) {
      // Because the list is descending, removing from the end drops the shortest offsets first:
      // with [8, 5, 2] and a maximum of 1, index 2 then index 5 go, leaving [8], which is 360
      // minutes.
      while (this.mSelectedOptionIndicesList.size() > getMaximumNumberOfReminders()) {
        // unselect last reminder (and the associated checkboxes)
        int optionIndex = mSelectedOptionIndicesList.remove(mSelectedOptionIndicesList.size() - 1);
        unselectOption(optionIndex);
        mAvailableOptions.get(optionIndex).getCheckBox().setChecked(false);
        mReminderDiscarded = true;
      }
    }

    // set the flag to indicate that the reminder list has been processed
    mRemindersEdited = true;
  }

  @Override
  protected boolean onShow(View source) {
    // selectDefaultOption only adds to the selection list; updateOptions then recreates the rows
    // and checks every selected box, so it must come after.
    clearExtraReminders();
    selectDefaultOption();
    updateOptions();
    updateReminderDisplay();
    return true;
  }

  private void updateClearAllButtonEnabled(){
    mClearAllButton.setEnabled(isAnyOptionsSelected());
  }

  private void selectDefaultOption() {
    if (mAvailableOptions.isEmpty()) {
      return;
    }
    if (!mSelectedOptionIndicesList.isEmpty()) {
      return;
    }
    if(mIsBDay) {
      this.selectOption(Math.min(this.mAvailableOptions.size() - 1, DEFAULT_BIRTHDAY_OPTION_INDEX));
      this.selectOption(Math.min(this.mAvailableOptions.size() - 1, DEFAULT_BIRTHDAY_ADDITIONAL_OPTION_INDEX));
      return;
    }
    // The index is clamped to the last available option: with only four options available, the
    // one-hour default at index 5 becomes index 3, which is 15 minutes.
    this.selectOption(Math.min(this.mAvailableOptions.size() - 1, DEFAULT_OPTION_INDEX));
  }

  @Override
  public void onAttendeesChanged(){
    updateReminderDisplay();
  }

   private void updateListeners() {
       // A past item that is not a birthday loses its click listeners so reminders cannot be
       // opened for editing; any other item gets them through setupListeners.
       if (ActivityUtils.isCalendarItemInThePast(mCalendarItem) && !mCalendarItem.isBirthday())
           //If the event has already occured, we don't allow changing reminders from this screen.
       {
           for (final View v : getListenerTargets()) {
               v.setOnClickListener(null);
           }
       } else {
           setupListeners();
       }
   }

  @Override
  public void onStartDateTimeChanged(){
    // Availability depends on the start time, so rows are rebuilt first, possibly moving
    // out-of-range selections, and the resulting selection is written straight to the model.
    updateOptions();
    updateListeners();
    updateReminderDisplay();
    setRemindersOnModel();
  }

  public void updateNumberOfRemindersShowing(){
    updateReminderDisplay();
  }


  private void updateReminderDisplay()	{
    final String noReminderText = this.getContext().getResources().getString(R.string.no_reminder);
    final String remindersOffText = this.getContext().getResources().getString(R.string.reminders_off);

    final CalendarItem calendarItem = mCalendarItem;
    //If the event has already occured, we don't allow changing reminders from this screen.
    //Therefore, we Display a message in details screen.
    if (ActivityUtils.isCalendarItemInThePast(calendarItem) && !calendarItem.isBirthday())
    {
        // For a past non-birthday item only slot 0 is used, and the other two slots with their
        // labels and upsell views are hidden.
        mReminderDisplayList.get(0).setText(remindersOffText);
        mReminderDialogDisplayList.get(0).setText(noReminderText);

        for (int i = 1; i < 3; i++) {
            findDisplayViewById(sViewReminderArray[i]).setVisibility(View.GONE);
            findViewById(sViewReminderArray[i]).setVisibility(View.GONE);
            findViewById(sLabelReminderArray[i]).setVisibility(View.GONE);
            findViewById(sGoldUpsellReminderArray[i]).setVisibility(View.GONE);
        }

        mReminderExplanation.setText(ActivityUtils
                .getReminderExplanation(mCalendarItem, getResources(), getActivity()));
        findDisplayViewById(R.id.reminder_explanation).setVisibility(View.VISIBLE);

    } else {
        int countDisplayedReminders = 0;
        //-------------------------------------------
        // Display reminders (up to 3)
        //-------------------------------------------
        if (ActivityUtils.remindersSupported(mCalendarItem, getResources(), getActivity())) {
          // At most three selections are shown even if more are held; iteration follows the
          // descending list, so the longest offsets come first, and countDisplayedReminders ends
          // as the number of filled slots.
          for (Iterator<Integer> iter = mSelectedOptionIndicesList.iterator();
               iter.hasNext() && countDisplayedReminders < 3;
               countDisplayedReminders++) {
            int index = iter.next();
            String displayString = mAvailableOptions.get(index).toString();
            mReminderDisplayList.get(countDisplayedReminders).setText(displayString);
            mReminderDialogDisplayList.get(countDisplayedReminders).setText(displayString);
          }
        }

        //-------------------------------------------
        // Set up visibilities of reminders
        //-------------------------------------------

        int maxReminders = 3;
        // A single-reminder maximum collapses the layout to slot 0 unless more than one reminder
        // is already showing: with maximum 1 and one selection, slots 1 and 2 are hidden and their
        // gold upsell views shown; otherwise all three slots show with upsells hidden.
        if(getMaximumNumberOfReminders() == 1 && countDisplayedReminders <= 1){
          maxReminders = 1;
        }

        int viewReminderId;
        for (int iReminder = 1; iReminder < maxReminders; iReminder++) {
          viewReminderId = sViewReminderArray[iReminder];
          findDisplayViewById(viewReminderId).setVisibility(View.VISIBLE);
          findViewById(viewReminderId).setVisibility(View.VISIBLE);
          findViewById(sLabelReminderArray[iReminder]).setVisibility(View.VISIBLE);
          findViewById(sGoldUpsellReminderArray[iReminder]).setVisibility(View.GONE);
        }

        for (int iReminder = maxReminders; iReminder < 3; iReminder++){
          viewReminderId = sViewReminderArray[iReminder];
          findDisplayViewById(viewReminderId).setVisibility(View.GONE);
          findViewById(viewReminderId).setVisibility(View.GONE);
          findViewById(sGoldUpsellReminderArray[iReminder]).setVisibility(View.VISIBLE);
        }

        //turn off remaining reminders
        //only the first reminder is visible when no reminders are selected or when set to Reminders Off
        for (int i = countDisplayedReminders; i < 3; i++){
          // Slots 1 and 2 hidden here override the VISIBLE set by the loop above, so this loop
          // must run after the visibility loops.
          mReminderDisplayList.get(i).setText(remindersOffText);
          if(i>0){
            mReminderDisplayList.get(i).setVisibility(View.GONE);
          }
          mReminderDialogDisplayList.get(i).setText(noReminderText);
        }

        //-------------------------------------------
        // Display reminder explanation
        //-------------------------------------------
        if (isAnyOptionsSelected()) {
          CharSequence explanation = ActivityUtils
                  .getReminderExplanation(mCalendarItem, getResources(), getActivity());
          mReminderExplanation.setText(explanation);
          findDisplayViewById(R.id.reminder_explanation).setVisibility(View.VISIBLE);
        } else {
          mReminderExplanation.setText(null);
          findDisplayViewById(R.id.reminder_explanation).setVisibility(View.GONE);
        }
    }


    // Runs in both branches, so the contrast setting reaches all three labels however they were
    // laid out.
    for (int i = 0; i < sLabelReminderArray.length; i++) {
      ClientConfigurationProvider.getInstance(getContext()).
      applyHighContrastColor(findViewById(sLabelReminderArray[i]));
    }
    updateClearAllButtonEnabled();
  }

  @Override
  public Bundle onSaveInstanceState() {
    final Bundle state = super.onSaveInstanceState();
    state.putBoolean(STATE_REMINDERS_EDITED, mRemindersEdited);
    state.putBoolean(STATE_REMINDER_DISCARDED, mReminderDiscarded);
    state.putIntegerArrayList(STATE_SELECTED_OPTIONS, mSelectedOptionIndicesList);
    return state;
  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    if (state != null) {
      this.mRemindersEdited = state.getBoolean(STATE_REMINDERS_EDITED);
      this.mReminderDiscarded = state.getBoolean(STATE_REMINDER_DISCARDED);
      final List<Integer> list = state.getIntegerArrayList(STATE_SELECTED_OPTIONS);
      mSelectedOptionIndicesList.clear();
      // Each saved index is replayed through selectOption, which restores descending order and the
      // cap; updateOptions below then rebuilds the rows and checks the restored selections.
      for (final int i : list) {
        selectOption(i);
      }
    }
    updateOptions();
    updateListeners();
    updateReminderDisplay();
  }

  @Override
  protected void closeEdit(boolean isSaveChanges) {
    // A plain cancel reloads checkboxes from the model, undoing unsaved clicks through the
    // listeners. After a discard the trimmed selection is saved like an OK, so the model matches
    // what onShow left.
    if (!isSaveChanges && !mReminderDiscarded) { // cancel
      updateReminderForm();
    } else { // ok
      if (isAnyOptionsSelected()) {
          notifyRemindersSetTurnedOnListeners();
          setRemindersOnModel();
      } else {
          notifyRemindersSetTurnedOffListeners();
          clearRemindersFromModel();
      }
      updateReminderDisplay();
    }

    // The base class is told it was a save whenever a discard happened; the flag is then cleared
    // for the next edit.
    super.closeEdit(isSaveChanges || mReminderDiscarded);
    mReminderDiscarded = false;
  }


  // replace old available minute options with new list
  //  validate and update dialog list, selected item list, 
  //  and clear model and reminder dialog
  private void updateOptions() {
    // remove checkbox layouts and recreate as needed
    mOptionsWithCheckBoxesWrapper.removeAllViews();

    // update minute options list
    final CalendarItem calendarItem = mCalendarItem;
    // An offset is kept when the start time minus the offset is still later than now: with the
    // start 45 minutes away, 0, 5, 10, 15 and 30 are kept and 60 is not. Since MINUTES_OPTIONS
    // ascends, the kept set is always a leading run of it, so each option's index equals its
    // position in mAvailableOptions, which every get by selected index relies on.
    mAvailableOptions.clear();
    for (int i = 0; i < MINUTES_OPTIONS.length; i++) {
      if (calendarItem.getStartDateTime().getTime() - MINUTES_OPTIONS[i] * 60000L > System
          .currentTimeMillis() || calendarItem.isBirthday()) {
        // Constructing an option also inflates its row into the wrapper, which is why the wrapper
        // is emptied before this loop.
        final ReminderOption option = new ReminderOption(MINUTES_OPTIONS[i], i);
        mAvailableOptions.add(option);
      }
    }

    // updateSelectedOptions then also empties the selection, since every selected index exceeds
    // the last available one.
    if (mAvailableOptions.isEmpty()) {
      clearRemindersFromModel();
    }

    // update selected minutes options collection and display
    updateSelectedOptions();
    if(mAvailableOptions!=null && !mAvailableOptions.isEmpty()){
      mAvailableOptions.get(0).mCheckBox.requestFocus();
    }

  }

  private void selectOption(final int optionIndex) {
    // Duplicates are ignored, and the list is re-sorted descending after each add, so position 0
    // holds the longest selected offset.
    if (!mSelectedOptionIndicesList.contains(optionIndex))
    {
      this.mSelectedOptionIndicesList.add(optionIndex);
      Collections.sort(mSelectedOptionIndicesList, Collections.reverseOrder());
    }

    // The cap is 3 until onShow sets mRemindersEdited, then the activity's maximum. On overflow
    // the previously selected option is evicted, not the new one: with [8, 5, 2], 2 picked last
    // and a cap of 3, selecting 11 leaves [11, 8, 5].
    int maxReminders = 3;
    if (mRemindersEdited) {
      maxReminders = getMaximumNumberOfReminders();
    }
    if (mSelectedOptionIndicesList.size() > maxReminders) {
      unselectOption(mLastOptionSelected);
      if(mLastOptionSelected >=0)
      {
        mAvailableOptions.get(mLastOptionSelected).getCheckBox().setChecked(false);
      }
    }

    mLastOptionSelected = optionIndex;


  }

  private void unselectOption(final int optionIndex) {
    // The cast to Integer makes remove match by value; a plain int would remove by position.
    mSelectedOptionIndicesList.remove((Integer) optionIndex);
  }

  public boolean isAnyOptionsSelected() {
    return !mSelectedOptionIndicesList.isEmpty();
  }

  private int getHighestSelectedOptionIndex() {
    int highest = -1;
    if (mSelectedOptionIndicesList != null && !mSelectedOptionIndicesList.isEmpty()) {
      for (Integer i : mSelectedOptionIndicesList) {
        if (i > highest) {
          highest = i;
        }
      }
    }

    return highest;
  }

  // update selected options collection accordingly
  private void updateSelectedOptions() {
    // Each selection past the last available option is swapped for the last available one: with
    // [7, 2] selected and five options left, 7 is removed and 4 added, giving [4, 2]. With no
    // options left, selections are only removed.
    while (this.getHighestSelectedOptionIndex() > this.mAvailableOptions.size() - 1) {
      this.unselectOption(this.getHighestSelectedOptionIndex());
      if (!this.mAvailableOptions.isEmpty()) {
        this.selectOption(this.mAvailableOptions.size() - 1);
      }
    }

    // check the options
    final List<Integer> list = new ArrayList<Integer>(this.mSelectedOptionIndicesList.size());
    list.addAll(this.mSelectedOptionIndicesList);
    for (Integer i : list) {
      this.mAvailableOptions.get(i).getCheckBox().setChecked(true);
    }
  }

  private int getMaximumNumberOfReminders() {
      // Requires the hosting activity to be an EditCalendarItemActivity; any other activity makes
      // the cast throw ClassCastException.
      return ((EditCalendarItemActivity) getActivity()).getMaximumNumberReminders();
  }

  public void addRemindersSetListener(RemindersSetListener listener){
    mRemindersSetListeners.add(listener);
  }

  private void notifyRemindersSetTurnedOnListeners(){
    for (RemindersSetListener listener: mRemindersSetListeners){
      listener.onRemindersSet();
    }
  }

  private void notifyRemindersSetTurnedOffListeners(){
    for (RemindersSetListener listener: mRemindersSetListeners){
      listener.onRemindersUnset();
    }
  }

  private int[] getRemindersFromModel(){
    return this.mCalendarItem.getRemindersMinutesBeforeNotSent();
  }

  private void setRemindersOnModel(){
    // Selection order carries into the model: [8, 5] is written as {360, 60}.
    clearRemindersFromModel();
    final int numberReminders = mSelectedOptionIndicesList.size();
    int[] remindersArray = new int[numberReminders];
    // sort? -- they are already sorted in descending order
    for(int i=0; i<numberReminders; i++){
      final ReminderOption selectedOption = mAvailableOptions.get(mSelectedOptionIndicesList.get(i));
      final int minutesBefore = selectedOption.getMinutes();
      remindersArray[i] = minutesBefore;
    }
    this.mCalendarItem.setRemindersMinutesBefore(remindersArray);
  }

  private void clearRemindersFromModel(){
    this.mCalendarItem.clearReminders();
  }

  /**
   * Create a collection of these in the order/format you want to display them in.
   */
  private class ReminderOption{
    private final int mMinutes;
    private final int mIndex; //indices are defined by ordering in MINUTES_OPTIONS
    private final CheckBox mCheckBox;
    private final TextView mTextView;

    /**
     * Building an option inflates a separator and then its row into the shared wrapper, so rows
     * appear in construction order.
     */
    private ReminderOption(int minutes, int index) {
      mMinutes = minutes;
      mIndex = index;
      // add separator to wrapper view
      mLayoutInflater.inflate(R.layout.form_separator,
          mOptionsWithCheckBoxesWrapper);

      // inflate and modify the edit option layout,
      // then insert into the wrapper
      final View editOptionView =
          mLayoutInflater.inflate(R.layout.option_with_checkbox, null);
      this.mTextView = editOptionView.findViewById(R.id.label_option);
      this.mTextView.setText(this.toString());

      this.mCheckBox = editOptionView.findViewById(R.id.option_checkbox);
      this.mCheckBox.setContentDescription(this.toString());

      // Tapping anywhere on the row toggles the checkbox, so row taps and box taps share the
      // listener below.
      editOptionView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          mCheckBox.toggle();
        }
      });
      mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
          // Typeface and selection list change together; the display refresh that follows also
          // updates the Clear All button's enabled state.
          if (isChecked) {
            mTextView.setTypeface(Typeface.DEFAULT_BOLD);
            selectOption(mIndex);
          } else {
            mTextView.setTypeface(Typeface.DEFAULT);
            unselectOption(mIndex);
          }
          updateReminderDisplay();
        }

      });

      mOptionsWithCheckBoxesWrapper.addView(editOptionView);
    }



    @Override
    public String toString(){
      return ActivityUtils.getDurationDisplay(getContext().getResources(), mMinutes, true);
    }

    private int getMinutes(){
      return mMinutes;
    }

    private CheckBox getCheckBox() {
      return mCheckBox;
    }
  }



}
