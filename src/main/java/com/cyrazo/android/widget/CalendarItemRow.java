package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.HouseholdMember;

import java.util.List;

// The view used for each calendar item row in the calendar day screen
public class CalendarItemRow
        extends LinearLayout { // This must be a layout in order to have custom children
    private LinearLayout mAttendees = null;
    private LinearLayout mBirthdayHouseholdIcon = null;
    private TextView mSubject;
    private TextView mNotes;
    private TextView mLocation;
    private TextView mStartTime;
    private TextView mEndTime;
    private boolean mIsActive = false;
    private boolean mIsPast = false;
    /**
     * Colours are read during field initialisation, before the constructor body runs, through the
     * view's resources.
     */
    private final int mPastCalendarItemColor = getResources().getColor(R.color.cozi_gray_text_v2);
    private final int mDefaultColor = getResources().getColor(R.color.cozi_dark_gray_text_v2);
    private final Activity mActivity;

    public CalendarItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity)context;
    }

    /**
     * Builds a state drawable: pressed, selected and focused use the header colour, other states
     * the active or white background. Always returns true.
     */
    private boolean doCobrand() {
        ClientConfigurationProvider clientConfigProvider =
                ClientConfigurationProvider.getInstance(getContext());

        int backgroundColorActive;
        if(mIsActive) {
            backgroundColorActive = clientConfigProvider.getBackgroundColor();
        } else {
            backgroundColorActive = getContext().getResources().getColor(R.color.white);
        }

        StateListDrawable cobrandDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so pressed, selected and focused
        // come after this entry; the empty set at the end catches any state left over.
        cobrandDrawable.addState(new int[]{ android.R.attr.state_empty },
                new ColorDrawable(backgroundColorActive));
        cobrandDrawable.addState(new int[]{ android.R.attr.state_pressed },
                new ColorDrawable(clientConfigProvider.getHeaderColor()));
        cobrandDrawable.addState(new int[]{ android.R.attr.state_selected },
                new ColorDrawable(clientConfigProvider.getHeaderColor()));
        cobrandDrawable.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(clientConfigProvider.getHeaderColor()));
        cobrandDrawable.addState(new int[]{}, new ColorDrawable(backgroundColorActive));
        setBackgroundDrawable(cobrandDrawable);

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAttendees = findViewById(R.id.attendees);
        mBirthdayHouseholdIcon = findViewById(R.id.birthday_attendee_icon);
        mSubject = findViewById(R.id.subject);
        mLocation = findViewById(R.id.location);
        mNotes = findViewById(R.id.notes);
        mStartTime = findViewById(R.id.start_time);
        mEndTime = findViewById(R.id.end_time);
        // Runs after the children are found so the background matches the initial inactive state.
        doCobrand();
    }

    public void setActive(boolean isActive) {
        // Rebuilds the background only when the state actually changes.
        if(mIsActive != isActive) {
            mIsActive = isActive;
            doCobrand();
        }
    }

    public void setSubject(CharSequence subjectText, boolean isMeal, boolean isRecipe) {
        // Null, empty or whitespace-only text hides the field, so a recycled row shows no stale
        // subject.
        if(subjectText == null || subjectText.toString().trim().length() <= 0) {
            mSubject.setVisibility(View.GONE);
        } else { // If there is a subject, set it in the field and make sure the field is visible
            if(isRecipe){
                // Recipe titles are cut in the middle, other subjects at the end; meals use normal
                // weight, other items bold.
                mSubject.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }else {
                mSubject.setEllipsize(TextUtils.TruncateAt.END);
            }
            mSubject.setText(subjectText);
            mSubject.setTypeface(isMeal ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            mSubject.setVisibility(View.VISIBLE);
        }
    }

    public void setLocation(String locationText) {
        if(locationText == null || locationText.trim().length() <= 0) {
            mLocation.setVisibility(View.GONE);
        } else { // If there is a location, set it in the field and make sure the field is visible
            // Wraps the location in parentheses, for example "Home" shows as "(Home)".
            mLocation.setText("(" + locationText + ")");
            mLocation.setVisibility(View.VISIBLE);
        }
    }
    public void setLocationWithoutParens(CharSequence locationText) {
        if(locationText == null || locationText.toString().trim().length() <= 0) {
            mLocation.setVisibility(View.GONE);
        } else { // If there is a location, set it in the field and make sure the field is visible
            mLocation.setText(locationText);
            mLocation.setVisibility(View.VISIBLE);
        }
    }

    public void setNotes(CharSequence notesText) {
        if(notesText == null || notesText.toString().trim().length() <= 0) {
            mNotes.setVisibility(View.GONE);
        } else { // If there is a note, set it in the field and make sure the field is visible
            mNotes.setText(notesText);
            mNotes.setVisibility(View.VISIBLE);
        }
    }

    public void setStartTime(String startTimeText, boolean isMeal) {
        if(startTimeText == null || startTimeText.trim().length() <= 0) {
            mStartTime.setVisibility(View.GONE);
        } else { // If there is a start time, set it in the field and make sure the field is visible
            mStartTime.setText(startTimeText);
            mStartTime.setTypeface(isMeal ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            mStartTime.setVisibility(View.VISIBLE);
        }
    }

    public void setEndTime(String endTimeText) {
        if(endTimeText == null || endTimeText.trim().length() <= 0) {
            mEndTime.setVisibility(View.GONE);
        } else { // If there is an end time, set it in the field and make sure the field is visible
            mEndTime.setText(endTimeText);
            mEndTime.setVisibility(View.VISIBLE);
        }
    }

    public void setIsPast(boolean isPast) {
        // Skips the work when the state is unchanged. mIsPast starts false, so the first call with
        // false leaves the text colours as inflated.
        if(mIsPast != isPast) {
            int color = isPast ? mPastCalendarItemColor : mDefaultColor;
            mSubject.setTextColor(color);
            mStartTime.setTextColor(color);
            mEndTime.setTextColor(color);
            mIsPast = isPast;
        }
    }

    public void setAttendees(List<HouseholdMember> members, boolean isBirthday) {
        // Birthday rows always use the default colour, even in the past; other rows use the past
        // colour when mIsPast is set, so call setIsPast first.
        if(isBirthday) {
            // Clears the previous icons so reused rows do not pile them up.
            mBirthdayHouseholdIcon.removeAllViews();
            ActivityUtils.addBirthdayAttendeeDisplay(mActivity, members, mDefaultColor,
                    mBirthdayHouseholdIcon);
        } else {
            mAttendees.removeAllViews();
            int color = mIsPast ? mPastCalendarItemColor : mDefaultColor;
            ActivityUtils.addAttendeeDisplay(mActivity, members, color, mAttendees);
        }
    }
}
