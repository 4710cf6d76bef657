/*
 * Displays one calendar item as a row whose child views are found in onFinishInflate, so every
 * setter must be called only after inflation finishes. Each text setter shows its view with the
 * given text, or hides it when the text is null or only whitespace. setIsPast recolors the subject
 * and both times, and setAttendees reads the same flag to pick the attendee color, so setIsPast
 * should run first. When CobrandProvider reports useGrayNavIcons, doCobrand builds the background
 * from cobrand colors and setActive skips the drawable resources.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewAppointmentList;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.List;

public class AppointmentRow extends FrameLayout {
	private LinearLayout 		mAttendees;
	private TextView            mSubject;
	private TextView            mLocation;
	private TextView            mNotes;
	private TextView            mStartTime;
	private TextView   		    mEndTime;
    private boolean             mIsPast = false;
	private boolean             mIsActive;
	private int                 mPastApptColor;
	private int                 mDefaultColor;
	private ViewAppointmentList mActivity;
	
	/**
	 * The context is cast to ViewAppointmentList, so this row can only be inflated by that
	 * activity; any other context throws ClassCastException. Both colors are resolved once here
	 * and reused by setIsPast and setAttendees.
	 */
	public AppointmentRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPastApptColor = getResources().getColor(R.color.cozi_gray_text);
		mDefaultColor  = getResources().getColor(R.color.text_default);
		mActivity = (ViewAppointmentList)context;
	}
	
	/**
	 * Returns true only when a cobrand background was installed, which tells setActive not to
	 * overwrite it with a resource. The state entries are matched in the order added, so the empty
	 * int array is added last as the fallback that matches any state; pressed and selected use the
	 * cobrand highlight color, and everything else uses the current-day color when active or white
	 * otherwise.
	 */
	private boolean doCobrand() {
		CobrandProvider cp = CobrandProvider.getInstance(this.getContext());
		boolean applied = false;
		if (cp.useGrayNavIcons()) {
			int bgColor = mIsActive ? cp.getCurrentDayBackground() : getContext().getResources().getColor(R.color.white);
		    StateListDrawable sld = new StateListDrawable();
		    sld.addState(new int[] { android.R.attr.state_empty }, new ColorDrawable(bgColor));
		    sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(cp.getHighlightColor()));		   
		    sld.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(cp.getHighlightColor()));
		    sld.addState(new int[] { }, new ColorDrawable(bgColor));
		    this.setBackgroundDrawable(sld);
		    applied = true;
		}
		return applied;
	}
	
	@Override
	protected void onFinishInflate () {
		mAttendees  = (LinearLayout)findViewById(R.id.attendees);
		mSubject    = (TextView)findViewById(R.id.subject);
		mLocation   = (TextView)findViewById(R.id.location);
		mNotes      = (TextView)findViewById(R.id.notes);
		mStartTime  = (TextView)findViewById(R.id.start_time);
		mEndTime    = (TextView)findViewById(R.id.end_time);
		
		// mIsActive is still false here, so a cobranded row starts with the white background; a
		// row without cobranding keeps the background from its layout.
		doCobrand();
	}
	
	public void setActive(boolean active) {
		// mIsActive starts false, so setActive(false) on a fresh row changes nothing and the
		// layout background stays.
		if (mIsActive != active) {
			mIsActive = active;
			if (!doCobrand()) {
				setBackgroundResource(active ? R.drawable.appointment_highlighting_active : R.drawable.appointment_highlighting);
			}
		}
	}
	
	public void setSubject(String subjectStr, boolean isRoutine) {
		// Trimming makes a subject of only spaces count as empty and hide the view.
		if (subjectStr != null && subjectStr.trim().length()>0) {
            mSubject.setText(subjectStr);
            // Routine items use the plain face and all others are bold; the start time follows the
            // same rule.
            mSubject.setTypeface(isRoutine ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            mSubject.setVisibility(View.VISIBLE);
        } else {
            mSubject.setVisibility(View.GONE);
        }
	}
	
	public void setLocation(String locationStr) {
		if (locationStr != null && locationStr.trim().length()>0) {
			// The location is shown wrapped in parentheses, for example "Kitchen" becomes
			// "(Kitchen)".
			mLocation.setText("(" + locationStr + ")");
			mLocation.setVisibility(View.VISIBLE);
        } else {
        	mLocation.setVisibility(View.GONE);
        }
	}
	
	public void setNotes(String notesStr) {
		if (notesStr != null && notesStr.trim().length()>0) {
			mNotes.setText(notesStr);
			mNotes.setVisibility(View.VISIBLE);
        } else {
        	mNotes.setVisibility(View.GONE);
        }
	}
	
	public void setStartTime(String startTimeStr, boolean isRoutine) {
		if (startTimeStr != null && startTimeStr.trim().length()>0) {
			mStartTime.setText(startTimeStr);
	        mStartTime.setTypeface(isRoutine ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
			mStartTime.setVisibility(View.VISIBLE);
        } else {
        	mStartTime.setVisibility(View.GONE);
        }
	}
	
	public void setEndTime(String endTimeStr) {
		if (endTimeStr != null && endTimeStr.trim().length()>0) {
			mEndTime.setText(endTimeStr);
			mEndTime.setVisibility(View.VISIBLE);
        } else {
        	mEndTime.setVisibility(View.GONE);
        }
	}
	
	public void setIsPast(boolean isPast) {
		// Colors are applied only on a change. mIsPast starts false, so an initial
		// setIsPast(false) keeps the layout's text color. Location and notes are never recolored.
		if (mIsPast != isPast) {
			int textColor = isPast ? mPastApptColor : mDefaultColor;
	        mSubject.setTextColor(textColor);
	        mStartTime.setTextColor(textColor);
	        mEndTime.setTextColor(textColor);
	        mIsPast = isPast;
		}
	}

	public void setAttendees(List<HouseholdMember> householdMembers) {
		// Old attendee views are cleared first because rows are recycled between days; the color
		// comes from the current mIsPast value.
		mAttendees.removeAllViews();
		ActivityUtils.addAttendeeDisplay(mActivity, householdMembers, mIsPast ? mPastApptColor : mDefaultColor, mAttendees);
	}

}
