/*
 * Lets the user choose the single day a calendar item happens on, using an inline mini calendar.
 * Clicking the happens button fills the picker container with a MiniCalendar, and each pick there
 * sets mHappensDay and refreshes the shown text. closeEdit with save copies mHappensDay and
 * mSelectedDay into the item; without save it reverts mHappensDay to the item's start day. Display
 * views show only when the item repeats and a happens day is set.
 */
package com.cyrazo.android.widget;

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
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;

import java.util.Date;

public class EditHappensDialog extends EditDialog implements EditRecurrenceDialog.OnRepeatsCheckedListener, EditRecurrenceDialog.OnRecurrenceEditListener {

	private static final String STATE_HAPPENS_DAY = "happensDay";
	private static final String STATE_SELECTED_DAY = "stateSelectedDay";
	private TextView mHappensButton;
	/**
	 * Holds only the happens button, styled, so the formatted day appears on the button itself.
	 */
	private ActivityUtils.TextViewList mHappensDate;
	/**
	 * Collects the label from both the edit views and the display views, so relabelling changes
	 * both copies.
	 */
	private ActivityUtils.TextViewList mHappensLabel;
	private ViewGroup mPickerContainer;
	private MiniCalendar mStartDayCal = null;
	private CalendarItem mCalendarItem;
	private Date mHappensDay;
	/**
	 * Set only by setupSelectedDay or by a restore, and written to the item as its selected date
	 * on save.
	 */
	private Date mSelectedDay;
	
	public EditHappensDialog(Activity context, int styleExpanded, ScrollView scrollView, RelativeLayout rootLayout, CalendarItem calendarItem) {
		super(context, styleExpanded, R.layout.edit_calendaritem_happens, scrollView, rootLayout);
		mCalendarItem = calendarItem;
	}
	
	@Override
	protected void setupViews(int style) {
		super.setupViews(style);
		mHappensButton = (TextView) findViewById(R.id.happens_button);		
		mHappensDate = new ActivityUtils.TextViewList();
		mHappensDate.addStyledTextView(mHappensButton);

		mPickerContainer = (ViewGroup) findViewById(R.id.picker);
		mHappensLabel = new ActivityUtils.TextViewList();
		mHappensLabel.addTextView( findViewById(R.id.label_happens) );
		mHappensLabel.addTextView( findDisplayViewById(R.id.label_happens) );
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// Both days must be non-null here, so setupSelectedDay or a restore has to run before
		// state is saved.
		bundle.putLong(STATE_HAPPENS_DAY, mHappensDay.getTime());
		bundle.putLong(STATE_SELECTED_DAY, mSelectedDay.getTime());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Days come back as epoch milliseconds. A missing key reads as 0 and becomes the epoch
		// instead of null.
		mHappensDay = new Date(savedState.getLong(STATE_HAPPENS_DAY));	
		mSelectedDay = new Date(savedState.getLong(STATE_SELECTED_DAY));	

		displayHappensDay();
	}

	/**
	 * Closes any calendar left open from an earlier showing.
	 */
	protected void onShow() {
		clearPicker();
	}

	/**
	 * Returns the button to link colour and normal weight, and empties the container so no
	 * calendar stays visible.
	 */
	private void clearPicker() {
		mPickerContainer.setBackgroundResource(0);
		int color = getResources().getColor(R.color.link_text);
		
		mHappensButton.setTextColor(color);
		mHappensButton.setTypeface(Typeface.DEFAULT);
		
		mPickerContainer.removeAllViews();
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();
		
		final int todayColor = ClientConfigurationProvider.getInstance(mActivity).getAccentColor();
		mHappensButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPicker();
				
				MiniCalendar.MiniCalDatePicker datePicker = new MiniCalendar.MiniCalDatePicker() {
					public void setActiveDate(Date date) {
						if(mStartDayCal != null) {
							mStartDayCal.setActiveDay(date, true);
						}
						mHappensDay = date;
						displayHappensDay();
					}

					public CoziBaseActivity getActivity() {
						return EditHappensDialog.this.getActivity();
					}
				};
				
				mPickerContainer.setBackgroundResource(R.drawable.cozi_btn_normal);
				// The calendar opens on the current happens day, and its reference is kept so
				// later picks can move its highlight.
				mStartDayCal = new MiniCalendar(datePicker, mPickerContainer, null, mHappensDay);
				mStartDayCal.setNextPrevNavigatesActivity(false);
				mStartDayCal.setActiveDay(mHappensDay, true);
				
				// The accent colour and bold type mark the button as owning the open picker until
				// clearPicker resets them.
				mHappensButton.setTextColor(todayColor);
				mHappensButton.setTypeface(Typeface.DEFAULT_BOLD);
			}
		});			
		
	}
	
	private void displayHappensDay() {
		if (mHappensDay != null) {			
			mHappensDate.setText(DateFormats.formatDateBrief(mActivity, mHappensDay));
		}
	}	
	
	/**
	 * Both days start out equal; only picks change mHappensDay afterwards.
	 */
	public void setupSelectedDay(Date selectedDay) {
		mHappensDay = selectedDay;
		mSelectedDay = selectedDay;
		displayHappensDay();	
		updateVisibility();
	}	

	@Override
	protected void closeEdit(boolean save) {
		if (save) {
			mCalendarItem.setStartDay(mHappensDay);
			mCalendarItem.setSelectedDate(mSelectedDay);
		} else {
			// Cancel drops the picked day and shows the item's stored start day again.
			mHappensDay = mCalendarItem.getStartDay();
			displayHappensDay();
		}
		super.closeEdit(save);
	}
	
	public void onRepeatsChecked(boolean checked) {
		updateVisibility(checked);
	}	
	
	private void updateVisibility() {
		// Uses the item's stored recurring flag, whereas onRepeatsChecked passes the checkbox
		// state as it is now.
		updateVisibility(mCalendarItem.isRecurring());	
	}
	
	private void updateVisibility(boolean isRecurring) {
		// For example, a repeating item with no happens day yet stays GONE until a day is set.
		int visibility = (isRecurring && mHappensDay != null) ? View.VISIBLE : View.GONE;
		setDisplayViewsVisibility(visibility);
	}

	public void onRecurrenceEdit() {
		// Change the label
		mHappensLabel.setText(getResources().getString(R.string.label_starts));
	}
}
