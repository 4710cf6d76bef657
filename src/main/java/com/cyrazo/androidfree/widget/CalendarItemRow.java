/*
 * One row of a day's calendar list. onFinishInflate binds the child text and icon views and
 * applies the background, so the setters must not be called before inflation finishes. Each text
 * setter hides its view when given null or whitespace-only text, and shows and fills it otherwise.
 * The active and past flags are cached so that repeated calls with the same value do no work. The
 * context must be an Activity because it is cast in the constructor.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.List;

/**
 *  View of a single item in the day's calendar
 */
public class CalendarItemRow extends LinearLayout {
    private TextView mSubject;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mLocation;
    private TextView mNotes;
    private LinearLayout mAttendees;
    private LinearLayout mBirthdayHouseholdIcon;
    private boolean mIsActive;
    private boolean mIsPast;
    private int mPastCalendarItemColor;
    private int mDefaultColor;
    private Activity mActivity;

    public CalendarItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAttendees = null;
        mBirthdayHouseholdIcon = null;
        mIsActive = false;
        mIsPast = false;
        // Both colors are read once here: the gray for past items and the darker default for all
        // other text.
        mPastCalendarItemColor = getResources().getColor(R.color.cozi_gray_text_v2);
        mDefaultColor = getResources().getColor(R.color.cozi_dark_gray_text_v2);

        mActivity = (Activity)context;
    }

    /**
     * Implement the cobrand setup
     */
    private boolean doCobrand() {
        // Builds the background: the client-configured background color when active, white
        // otherwise, and the configured header color when pressed, selected or focused.
        // StateListDrawable uses the first entry that matches, and the empty state set at the end
        // matches any state, so it is the fallback and must stay last.
        ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(getContext());

        int bgcolor;
        if (mIsActive) {
            bgcolor = clientConfigProvider.getBackgroundColor();
        } else {
            bgcolor = getContext().getResources().getColor(R.color.white);
        }

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int [] {android.R.attr.state_empty}, new ColorDrawable(bgcolor));
        sld.addState(new int [] {android.R.attr.state_pressed}, new ColorDrawable(clientConfigProvider.getHeaderColor()));
        sld.addState(new int [] {android.R.attr.state_selected}, new ColorDrawable(clientConfigProvider.getHeaderColor()));
        sld.addState(new int [] {android.R.attr.state_focused}, new ColorDrawable(clientConfigProvider.getHeaderColor()));
        sld.addState(new int [] {}, new ColorDrawable(bgcolor));
        setBackgroundDrawable(sld);

        return true;
    }

    @Override
    protected void onFinishInflate() {
        mAttendees = (LinearLayout) findViewById(R.id.attendees);
        mBirthdayHouseholdIcon = (LinearLayout) findViewById(R.id.birthday_attendee_icon);
        mSubject = (TextView) findViewById(R.id.subject);
        mLocation = (TextView) findViewById(R.id.location);
        mNotes = (TextView) findViewById(R.id.notes);
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);

        // mIsActive is still false here, so a freshly inflated row starts with the white
        // background.
        doCobrand();
    }

    public void setActive(boolean active) {
        // Rebuilding only on a change avoids creating a new drawable on every rebind.
        if (mIsActive != active) {
            mIsActive = active;
            doCobrand();
        }
    }

    public void setSubject(final String subjectStr, final boolean isRoutine) {
        // Trimming means a subject made only of spaces hides the view just as null would.
        if (subjectStr == null || subjectStr.trim().length() <= 0) {
            mSubject.setVisibility(View.GONE);
        }
        else {
            mSubject.setText(subjectStr);
            mSubject.setTypeface(isRoutine ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            mSubject.setVisibility(View.VISIBLE);
        }
    }

    public void setLocation(final String locationStr) {
        if (locationStr != null && locationStr.trim().length() > 0) {
            // Text "abc" is shown as "(abc)".
            mLocation.setText("(" + locationStr + ")");
            mLocation.setVisibility(View.VISIBLE);
        }
        else {
            mLocation.setVisibility(View.GONE);
        }
    }

    public void setNotes(final String notesStr) {
        if (notesStr == null || notesStr.trim().length() <= 0) {
            mNotes.setVisibility(View.GONE);
        }
        else {
            mNotes.setText(notesStr);
            mNotes.setVisibility(View.VISIBLE);
        }
    }

    public void setStartTime(final String startTimeStr, final boolean isRoutine) {
        if (startTimeStr == null || startTimeStr.trim().length() <= 0) {
            mStartTime.setVisibility(View.GONE);
        }
        else {
            mStartTime.setText(startTimeStr);
            mStartTime.setTypeface(isRoutine ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            mStartTime.setVisibility(View.VISIBLE);
        }
    }

    public void setEndTime(final String endTimeStr) {
        if (endTimeStr == null || endTimeStr.trim().length() <= 0) {
            mEndTime.setVisibility(View.GONE);
        }
        else {
            mEndTime.setText(endTimeStr);
            mEndTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set the color of the text based if it is past to not past.
     * @param isPast
     */
    public void setIsPast(boolean isPast) {
        // mIsPast starts false, so calling setIsPast(false) on a fresh row leaves the layout's own
        // text colors untouched.
        if (mIsPast != isPast) {
            int colorToUse = (isPast) ? mPastCalendarItemColor : mDefaultColor;
            mSubject.setTextColor(colorToUse);
            mStartTime.setTextColor(colorToUse);
            mEndTime.setTextColor(colorToUse);

            mIsPast = isPast;
        }
    }

    public void setAttendees(List<HouseholdMember> householdMembers, boolean birthdayHousehold) {
        // The flag selects the container. Birthday icons always use the default color, while
        // regular attendees use the past color when the row is marked past.
        if (birthdayHousehold) {
            mBirthdayHouseholdIcon.removeAllViews();
            ActivityUtils.addBirthdayAttendeeDisplay(mActivity, householdMembers, mDefaultColor, mBirthdayHouseholdIcon);
        } else {
            mAttendees.removeAllViews();
            ActivityUtils.addAttendeeDisplay(mActivity, householdMembers, mIsPast ? mPastCalendarItemColor : mDefaultColor, mAttendees);
        }
    }
}
