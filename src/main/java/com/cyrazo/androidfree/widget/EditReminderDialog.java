/*
 * Lets the user choose when an event's reminders fire, from fixed lead times that run from the
 * event's start time to two weeks before it, and shows the chosen reminders both on the form and
 * inside the dialog. updateOptions rebuilds one checkbox row per lead time that is still in the
 * future, or every row for birthdays. Each checkbox's listener adds or removes its index in
 * mSelectedOptionIndicesList through selectOption and unselectOption, then refreshes the display.
 * The model's minutes are read into the checkboxes by updateReminderForm and written back by
 * setRemindersOnModel, on save or when the start time changes. The selection is capped at three
 * until the dialog is first shown, and at the host activity's maximum after that.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.res.Resources;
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

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.EditCalendarItem;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scrolling edit dialog for an alert for a calendar event
 */
public class EditReminderDialog extends EditDialog implements
		EditAttendeesDialog.AttendeesChangedListener, StartDateTimeChangedListener,
		EditCalendarItem.ClearAllRemindersListener {

	private static final String STATE_REMINDERS_EDITED = "remindersEdited";
	private static final String STATE_REMINDER_DISCARDED = "reminderDiscarded";
	private static final String STATE_SELECTED_OPTIONS = "selectedOptions";
	/**
	 * Each default is an index into MINUTES_OPTIONS; selectDefaultOption clamps it to the last
	 * available option.
	 */
	private static final int DEFAULT_OPTION_INDEX = 5; //0 is "At time of event"  so "1 hour before" is index 5 
	private static final int DEFAULT_BIRTHDAY_OPTION_INDEX = 8; //0 is "At time of event"  so "6 hours before" is index 8 
	private static final int DEFAULT_BIRTHDAY_ADDITIONAL_OPTION_INDEX = 13; //0 is "At time of event"  so "1 week before" is index 13 
	/**
	 * False until the first onShow; while false, selectOption allows three selections instead of
	 * getMaximumNumberOfReminders().
	 */
	private boolean mRemindersEdited = false;
	private boolean mAlertAccepted = false;
	/**
	 * Set when clearExtraReminders drops selections, so that closeEdit writes the trimmed list to
	 * the model even on cancel.
	 */
	private boolean mReminderDiscarded = false;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mOptionsWithCheckBoxesWrapper;
	/**
	 * The index most recently passed to selectOption, or -1; it is the one dropped when a new
	 * selection goes over the cap.
	 */
	private int mLastOptionSelected;
	private Household mHousehold;
	/**
	 * A list of the available options currently included in the display.  At most 15 options, one
	 * for every standard option whose reminder time is still in the future.
	 */
	private List<ReminderOption> mAvailableOptions;
	/**
	 * Indices into mAvailableOptions, kept sorted in descending order, so the longest lead time
	 * comes first. Example: checking index 5 and then index 8 gives [8, 5].
	 */
	private ArrayList<Integer> mSelectedOptionIndicesList;
	private List<TextView> mReminderDisplayList;
	private List<TextView> mReminderDialogDisplayList;
	private List<RemindersSetListener> mRemindersSetListeners;
	private TextView mReminderExplanation;
	private boolean mIsBDay = false;
	private CalendarItem mCalendarItem = null;
	private Button mClearAllButton;

	/**
	 * The standard number of minutes.  0 minutes is the same as at the time of
	 * the event.  All other options are <em>before</em> the event.
	 */
	private static final int[] MINUTES_OPTIONS = new int[] { 0, // At time of event 
		5,    // 5 minutes 
		10,   // 10 minutes 
		15,   // 15 minutes 
		30,   // half an hour 
		60,   // an hour 
		120,  // two hours 
		180,  // three hours 
		360,  // six hours 
		720,  // twelve hours 
		1440, // one day 
		2880, // two days 
		4320, // three days 
		10080,// a week 
		20160// two weeks 
	};

	/**
	 * Three display slots, each paired by position with its label in sViewReminderArray's sibling
	 * array below.
	 */
	private static final int[] sViewReminderArray = new int[] { R.id.view_reminder_1,
			R.id.view_reminder_2, R.id.view_reminder_3 };
	private static final int[] sLabelReminderArray = new int[] { R.id.label_reminder_1,
			R.id.label_reminder_2, R.id.label_reminder_3 };

	public EditReminderDialog(Activity activity, int id, ScrollView container,
			RelativeLayout displayContainer, CalendarItem calendarItem) {
		super(activity, id, R.layout.edit_calendaritem_reminder, container, displayContainer);
		mCalendarItem = calendarItem;
		mAvailableOptions = new ArrayList<ReminderOption>();
		mSelectedOptionIndicesList = new ArrayList<Integer>();
		mIsBDay = calendarItem.isBirthday();
		updateOptions();
		updateListeners();
		updateReminderForm();		
	}

	@Override
	protected int preEmptDialog() {
		// Returns 0 unless more options are selected than the host allows and setAlertAccepted has
		// not been called.
		return mAlertAccepted || mSelectedOptionIndicesList.size() <= getMaximumNumberOfReminders() 
				? 0
				: 114;
	}
	
	public void setAlertAccepted(){
		mAlertAccepted = true;
	}

	@Override
	protected void setupViews(final int layoutId) {
    	super.setupViews(layoutId);
    	// -1 means nothing has been selected yet; selectOption's unselectOption(-1) then removes
    	// nothing.
    	mLastOptionSelected = -1;
    	mHousehold = HouseholdProvider.getInstance(getContext()).getHousehold();
    	mLayoutInflater = getLayoutInflater();
    	mReminderDisplayList = new ArrayList<TextView>(3);
    	mReminderDialogDisplayList = new ArrayList<TextView>(3);
    	for (int i = 0; i < sViewReminderArray.length; i++) {
            mReminderDisplayList.add((TextView) findDisplayViewById(sViewReminderArray[i]));
            mReminderDialogDisplayList.add((TextView) findViewById(sViewReminderArray[i]));
    	}
    	mReminderExplanation = (TextView) findDisplayViewById(R.id.reminder_explanation);
    	mOptionsWithCheckBoxesWrapper = (LinearLayout) findViewById(R.id.edit_dialog_options);
    	mRemindersSetListeners = new ArrayList<RemindersSetListener>();
    	mClearAllButton = (Button)findViewById(R.id.clear_all);
    	mClearAllButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						// The clear-all button only asks the activity to show a dialog; the
						// checkmarks are cleared later through onClearAllReminders.
						getActivity().showDialog(203);
					}
	        	});
	}
	
	private void clearAllCheckmarks(){
		// The count is taken first because the list shrinks as the loop runs. Unchecking fires the
		// checkbox listener, which calls unselectOption, so get(0) reaches a new index on each
		// pass.
		int numSelected = mSelectedOptionIndicesList.size();		
		for(int i = 0; i < numSelected; i++){
			int indexUnchecked = mSelectedOptionIndicesList.get(0);
			mAvailableOptions.get(indexUnchecked).getCheckBox().setChecked(false);
		}
	}
	
	private void updateReminderForm(){
    	int[] reminders = getRemindersFromModel();
    	int reminderCount = mAvailableOptions.size();
    	// Checking a box fires its listener, and that selectOption call fills
    	// mSelectedOptionIndicesList from the model's minutes.
    	if(reminders.length > 0){
    		for(int i = 0; i < reminderCount; i++){
    			ReminderOption tempReminderOption = mAvailableOptions.get(i);
    			int tempReminderOptionMinutes = tempReminderOption.getMinutes();	    			
    			if(unsortedIntArrayContains(reminders, tempReminderOptionMinutes)){
    				tempReminderOption.getCheckBox().setChecked(true);	    				
    			}else{
    				tempReminderOption.getCheckBox().setChecked(false);
    			}
        	}
    	}
    	else{
    		//If no reminders are set, we must clear checkmarks
    		clearAllCheckmarks();
    	}
    	updateReminderDisplay();
	}
	
	private boolean unsortedIntArrayContains(int[] intArray, int n){
		for(int z: intArray){
			if(n == z){
				return true;
			}
		}
		return false;
	}

	/**
	 * If the reminders list is larger than the maximum number of reminders, clear extras
	 */
	private void clearExtraReminders() {
		//If we haven't yet edited, and we're inserting an item with more than the maximum number of reminders
		//then clear the extra reminders to fit it within our quota
		if (!mRemindersEdited) { 
			// Trimming only happens before the first edit. In a descending list the last entry has
			// the smallest index, so the shortest lead times go first. Example: with a maximum of
			// 1 and [13, 8], 8 is dropped and 13 is kept.
			while (mSelectedOptionIndicesList.size() > getMaximumNumberOfReminders()) {
				int option = mSelectedOptionIndicesList.remove(mSelectedOptionIndicesList.size() - 1);
				unselectOption(option);
				// Unchecking fires the listener again, but its unselectOption is then a no-op
				// because the index is already removed.
				mAvailableOptions.get(option).getCheckBox().setChecked(false);
				mReminderDiscarded = true;
			}
		}
		mRemindersEdited = true;
	}
	
	@Override
	protected void onShow(View viewThatShowThisDialog) {
		// Trimming runs before the default is chosen, so that a trimmed but non-empty list is not
		// replaced. updateOptions then rebuilds the rows and re-checks the surviving selection.
		clearExtraReminders();
		selectDefaultOption();
		updateOptions();
		updateReminderDisplay();
	}
	
	private void updateClearAllButtonEnabled(){
		mClearAllButton.setEnabled(isAnyOptionsSelected());
	}

	/**
	 * By default, we select the option for an hour before the event, or the options for
	 * six hours and a week before for birthdays
	 */
	private void selectDefaultOption() {
		// A default is chosen only when nothing is selected. For birthdays two options are chosen,
		// and the second selectOption may push out the first if the cap is 1.
		if (!mAvailableOptions.isEmpty() && mSelectedOptionIndicesList.isEmpty()) {
			if (mIsBDay) {
				selectOption(Math.min(mAvailableOptions.size() - 1,
						DEFAULT_BIRTHDAY_OPTION_INDEX));
				selectOption(Math.min(mAvailableOptions.size() - 1,
						DEFAULT_BIRTHDAY_ADDITIONAL_OPTION_INDEX));
			} else {
				selectOption(Math.min(mAvailableOptions.size() - 1, 
						DEFAULT_OPTION_INDEX));
			}
		}
	}

	@Override
	public void onAttendeesChanged() {
		updateReminderDisplay();
	}

	@Override
	public void onClearAllReminders() {
		clearAllCheckmarks();
	}
	
	
	@Override
	protected void setupCobrand() {
		super.setupCobrand();
		if (mUseGrayButtons) {
			Button clearAll= (Button)findViewById(R.id.clear_all);
			ActivityUtils.makeButtonGray(clearAll);
		}
	}
	
	/**
	 * Make sure the listeners are set or set to null if the event has happened.
	 */
	private void updateListeners() {
		CalendarItem cal = mCalendarItem; 
		// Past events lose their click listeners, so the reminder section can't be opened.
		// Birthdays are exempt.
		if (ActivityUtils.isCalendarItemInThePast(cal) && !cal.isBirthday()) {
			for (View view : getListenerTargets()) {
				view.setOnClickListener(null);
			}
		}
		else {
			setupListeners();
		}
	}
	
	/**
	 * The available lead times depend on the start time, so the rows are rebuilt before the model
	 * is rewritten from the adjusted selection.
	 */
	public void onStartDateTimeChanged() {
		updateOptions();
		updateListeners();
		updateReminderDisplay();
		setRemindersOnModel();
	}


	public void updateNumberOfRemindersShowing(){
		updateReminderDisplay();
	}

	
	private void updateReminderDisplay() {
		String noReminder = getContext().getResources().getString(R.string.no_reminder);
		CalendarItem cal = mCalendarItem;
		// For a past non-birthday event, only slot 0 stays visible, and it reads "no reminder".
		if (ActivityUtils.isCalendarItemInThePast(cal) && !cal.isBirthday()) {
			mReminderDisplayList.get(0).setText(noReminder);
        	mReminderDialogDisplayList.get(0).setText(noReminder);
        	for (int i = 1; i < sViewReminderArray.length; i++) {
        		findDisplayViewById(sViewReminderArray[i]).setVisibility(View.GONE);
                findViewById(sViewReminderArray[i]).setVisibility(View.GONE);
        		findDisplayViewById(sLabelReminderArray[i]).setVisibility(View.GONE);
                findViewById(sLabelReminderArray[i]).setVisibility(View.GONE);
        	}
			mReminderExplanation.setText(ActivityUtils.getReminderExplanation(mCalendarItem, mHousehold, getResources(), getActivity()));
			findDisplayViewById(R.id.label_reminder_explanation).setVisibility(View.VISIBLE);
			findDisplayViewById(R.id.reminder_explanation).setVisibility(View.VISIBLE);
		}
		else {
			int r = 0;
			// When reminders are not supported, no slot is filled, r stays 0, and every slot reads
			// "no reminder".
			if (ActivityUtils.remindersSupported(mCalendarItem, mHousehold, getResources(), getActivity())) {
				for (int index : mSelectedOptionIndicesList) {
					// At most three selections can be shown; any extra selections are skipped
					// here.
					if (r < sViewReminderArray.length) {
						String str = mAvailableOptions.get(index).toString();
						mReminderDisplayList.get(r).setText(str);
						mReminderDialogDisplayList.get(r).setText(str);
						r++;
					}
				}
			}
			
			int rCount = r;
			int viewCount = sViewReminderArray.length;
			// Slots 2 and 3 are hidden only when the maximum is 1 and at most one slot is filled.
			// Example: a maximum of 1 with two filled slots gives viewCount 3, so all three slots
			// stay visible.
			if (1 == getMaximumNumberOfReminders() && rCount <= 1) {
				viewCount = 1;
			}
			
			//Disable and set the text to reflect the appropriate number of reminders.
			for (int i = r; i < sViewReminderArray.length; i++) {
				mReminderDisplayList.get(i).setText(noReminder);
                mReminderDialogDisplayList.get(i).setText(noReminder);
			}
			
			//Display (or don't display) the appropriate number of reminders.
			for (int i = 1; i < viewCount; i++) {
				findDisplayViewById(sViewReminderArray[i]).setVisibility(View.VISIBLE);
                findViewById(sViewReminderArray[i]).setVisibility(View.VISIBLE);
				findDisplayViewById(sLabelReminderArray[i]).setVisibility(View.VISIBLE);
                findViewById(sLabelReminderArray[i]).setVisibility(View.VISIBLE);
			}
			for (int i = viewCount; i < sViewReminderArray.length; i++) {
				findDisplayViewById(sViewReminderArray[i]).setVisibility(View.GONE);
                findViewById(sViewReminderArray[i]).setVisibility(View.GONE);
				findDisplayViewById(sLabelReminderArray[i]).setVisibility(View.GONE);
                findViewById(sLabelReminderArray[i]).setVisibility(View.GONE);
			}
			if (isAnyOptionsSelected()) {
				mReminderExplanation.setText(ActivityUtils.getReminderExplanation(mCalendarItem, mHousehold, getResources(), getActivity()));
				findDisplayViewById(R.id.label_reminder_explanation).setVisibility(View.VISIBLE);
				findDisplayViewById(R.id.reminder_explanation).setVisibility(View.VISIBLE);
			} 
			else {
				mReminderExplanation.setText(null);
				findDisplayViewById(R.id.label_reminder_explanation).setVisibility(View.GONE);
				findDisplayViewById(R.id.reminder_explanation).setVisibility(View.GONE);
			}
		}
		updateClearAllButtonEnabled();
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle ret = super.onSaveInstanceState();
    	ret.putBoolean(STATE_REMINDERS_EDITED, mRemindersEdited);
    	ret.putBoolean(STATE_REMINDER_DISCARDED, mReminderDiscarded);
    	// Saves the indices, not the minutes. They stay valid after a restore because
    	// updateOptions rebuilds the same prefix of options for the same start time.
    	ret.putIntegerArrayList(STATE_SELECTED_OPTIONS, mSelectedOptionIndicesList);
    	return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mRemindersEdited = savedInstanceState.getBoolean(STATE_REMINDERS_EDITED);
	    	mReminderDiscarded = savedInstanceState.getBoolean(STATE_REMINDER_DISCARDED);
	    	ArrayList<Integer> selectedOptions = savedInstanceState.getIntegerArrayList(STATE_SELECTED_OPTIONS);
	    	mSelectedOptionIndicesList.clear();
	    	// Going through selectOption re-applies the selection cap and sets
	    	// mLastOptionSelected. Checkboxes are checked afterwards by updateOptions.
	    	for (int i : selectedOptions) {
	    		selectOption(i);
	    	}
		}
		updateOptions();
		updateListeners();
		updateReminderDisplay();
	}

	@Override
	protected void closeEdit(boolean save) {
		// A plain cancel reverts the checkboxes to the model. A cancel after reminders were
		// discarded falls through and saves, so the trimmed list still reaches the model.
		if (!save && !mReminderDiscarded) {
			updateReminderForm(); //not saving, so revert to the model
		}
		else{
			if(isAnyOptionsSelected()){
				notifyRemindersSetTurnedOnListeners();
				setRemindersOnModel();
			}else{
				notifyRemindersSetTurnedOffListeners();
				clearRemindersFromModel();
			}
			updateReminderDisplay();
		}
		// The discarded flag is reset only after the parent has been told to treat the close as a
		// save.
		super.closeEdit(save || mReminderDiscarded);
		mReminderDiscarded = false;
	}

	/**
	 * Loops through the list of standard options and adds an option for every one that's still in the future.
	 * Retains the existing selected option if there was one.
	 */
	private void updateOptions() {
		mOptionsWithCheckBoxesWrapper.removeAllViews();
		mAvailableOptions.clear();
		CalendarItem cal = mCalendarItem;
		// Options whose time has passed are skipped. Larger offsets are earlier times, so the
		// available options always form a prefix of MINUTES_OPTIONS, and a list position equals
		// the MINUTES_OPTIONS index. Example: an event 20 minutes away gets indices 0 to 3.
		for (int i = 0; i < MINUTES_OPTIONS.length; i++) {
			// The product is computed in int; the largest value, 20160 × 60000 = 1,209,600,000,
			// still fits below 2^31.
			long offset = MINUTES_OPTIONS[i] * 60 * 1000;
			long reminder = cal.getStartDateTime().getTime() - offset;
			if (reminder > System.currentTimeMillis() || cal.isBirthday()) {
				ReminderOption option = new ReminderOption(MINUTES_OPTIONS[i], i);
				mAvailableOptions.add(option);
			}
		}
		if (mAvailableOptions.isEmpty()) {
			clearRemindersFromModel();
		}
		
		// This must follow the rebuild, because the selected indices are re-checked on the new
		// checkboxes.
		updateSelectedOptions();
		
		if(mAvailableOptions != null && !mAvailableOptions.isEmpty()){
			mAvailableOptions.get(0).mCheckBox.requestFocus();
		}
		
	}

	/**
	 * Sets the option for editing
	 */
	private void selectOption(int option) {
		if (!mSelectedOptionIndicesList.contains(option)) {
			mSelectedOptionIndicesList.add(option);
			// The descending order is what clearExtraReminders and setRemindersOnModel depend on.
			Collections.sort(mSelectedOptionIndicesList, Collections.reverseOrder());
		}
		// The limit of 3 matches the number of display slots; the host's maximum applies only
		// after the first onShow.
		int numberOfRemindersInUse = 3;
		if(mRemindersEdited){
			numberOfRemindersInUse = getMaximumNumberOfReminders();
		}
		if (mSelectedOptionIndicesList.size() > numberOfRemindersInUse) {
			// This drops the previous selection, not the new one. Example: with a cap of 1 and [5]
			// selected, checking 8 gives [8, 5], then 5 is removed and its box unchecked, leaving
			// [8].
			unselectOption(mLastOptionSelected);
			if (mLastOptionSelected >= 0) {
				mAvailableOptions.get(mLastOptionSelected).getCheckBox().setChecked(false);
			}
		}
		mLastOptionSelected = option;
	}

	/**
	 * Sets the option for not editing
	 */
	private void unselectOption(int option) {
		mSelectedOptionIndicesList.remove(Integer.valueOf(option));
	}

	/**
	 * @return true if any option is selected
	 */
	public boolean isAnyOptionsSelected() {
		return !mSelectedOptionIndicesList.isEmpty();
	}

	private int getHighestSelectedOptionIndex() {
		int highest = -1;
		if (mSelectedOptionIndicesList != null && !mSelectedOptionIndicesList.isEmpty()) {
			for (int i : mSelectedOptionIndicesList) {
				if (i > highest) {
					highest = i;
				}
			}
		}
		return highest;
	}

	private void updateSelectedOptions() {
		//Ensure first that the indices are valid within the size of mAvailableOptions
		while (getHighestSelectedOptionIndex() > mAvailableOptions.size() - 1) {
			unselectOption(getHighestSelectedOptionIndex());
			if (!mAvailableOptions.isEmpty()) {
				selectOption(mAvailableOptions.size() - 1);
			}
		}
		// A copy is iterated because setChecked(true) fires the listener, and selectOption then
		// re-sorts the live list.
		List<Integer> clonedList = new ArrayList<Integer>(mSelectedOptionIndicesList.size());
		clonedList.addAll(mSelectedOptionIndicesList);
		
		for(int i : clonedList){
			mAvailableOptions.get(i).getCheckBox().setChecked(true);
		}		
	}

	private int getMaximumNumberOfReminders() {
		// Assumes the hosting activity is an EditCalendarItem; any other host fails on this cast.
		return ((EditCalendarItem) getActivity()).getMaximumNumberReminders();
	}
	
	public void addRemindersSetListener(RemindersSetListener listener) {
		mRemindersSetListeners.add(listener);
	}
	
	private void notifyRemindersSetTurnedOnListeners() {
		for (RemindersSetListener listener : mRemindersSetListeners) {
			listener.onRemindersSet();
		}
	}
	
	private void notifyRemindersSetTurnedOffListeners() {
		for (RemindersSetListener listener : mRemindersSetListeners) {
			listener.onRemindersUnset();
		}
	}
	
	private int[] getRemindersFromModel() {
		return mCalendarItem.getRemindersMinutesBeforeNotSent();
	}


	private void setRemindersOnModel(){
		// The minutes are written in list order, so the model receives them from longest to
		// shortest lead time.
		clearRemindersFromModel();
		final int numReminders = mSelectedOptionIndicesList.size();
		int[] reminderArray = new int[numReminders];
		for(int i = 0; i < numReminders; i++){
			reminderArray[i] = mAvailableOptions.get(mSelectedOptionIndicesList.get(i)).getMinutes();
		}
		mCalendarItem.setRemindersMinutesBefore(reminderArray);
	}
	
	private void clearRemindersFromModel(){
		mCalendarItem.clearReminders();
	}
	
	/**
	 * One checkbox row for one lead time. mIndex is its MINUTES_OPTIONS index, which the prefix
	 * rule makes equal to its position in mAvailableOptions.
	 */
	private class ReminderOption {
		private int mMinutes;
		private int mIndex;
		private TextView mTextView;
		private CheckBox mCheckBox;

		private ReminderOption(int minutes, int index) {
			mMinutes = minutes;
			mIndex = index;
			boolean cobranded = ClientConfigurationProvider.getInstance(getActivity()).useGrayAccentColor();
			// A separator is inflated straight into the wrapper before the row is added, so every
			// row sits below its own separator.
			mLayoutInflater.inflate(R.layout.form_separator, mOptionsWithCheckBoxesWrapper);
			View optionView = mLayoutInflater.inflate(R.layout.option_with_checkbox, null);
			mTextView = (TextView) optionView.findViewById(R.id.label_option);
			mTextView.setText(toString());
			mCheckBox = (CheckBox) optionView.findViewById(R.id.option_checkbox);
			mCheckBox.setContentDescription(getActivity().getString(R.string.cdesc_appointment_edit_select_reminder));
			if (cobranded) {
				mCheckBox.setButtonDrawable(R.drawable.list_checkbox_gray);
			}
			// Tapping anywhere on the row toggles the checkbox, which then runs the listener
			// below.
			optionView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCheckBox.toggle();
				}
			});
			// Bold marks a selected row. Each change adds or removes mIndex and refreshes the
			// slots, the explanation and the clear-all button.
			CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mTextView.setTypeface(Typeface.DEFAULT_BOLD);
						selectOption(mIndex);
					}
					else {
						mTextView.setTypeface(Typeface.DEFAULT);
						unselectOption(mIndex);
					}
					updateReminderDisplay();
				}
			};
			mCheckBox.setOnCheckedChangeListener(checkedListener);
			mOptionsWithCheckBoxesWrapper.addView(optionView);
		}

		public String toString() {
			Resources res = EditReminderDialog.this.getContext().getResources();
			boolean before = true;
			// Labels the duration as a time before the event.
			return ActivityUtils.getDurationDisplay(res, mMinutes, before);
		}
		
		private int getMinutes(){
			return mMinutes;
		}
		
		private CheckBox getCheckBox(){
			return mCheckBox;
		}
	}
}
