package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewAppointmentList;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.model.CalendarItem;
import com.cyrazo.androidfree.model.Day;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a single day in a {@link CalendarWeek}. It displays the date of the day and all  
 * of the appointments that occur on that day.  
 * 
 */
public class CalendarWeekDay extends FrameLayout {
    private boolean mIsActive;
    
    private Day mDay;
    
    private LinearLayout mAppts;
    private TextView mDayOfMonthView;
    private View mTopBorder;
    private View mLeftBorder;
    private View mRightBorder;
    private View mBottomBorder;
    private View mSelectedArrow;
    private View mLoadingDots;
    
    private LinkedList<TextView> mReusableAppointments;
    
    private int mPastApptColor;    
    private int mTodayColor;
    private int mDayOfMonthColor;
    private int mDefaultColor;
    private int mMonthNameColor;
    
    private ViewAppointmentList mActivity;

    public CalendarWeekDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsActive = false;
        mDay = null;
        mAppts = null;
        mDayOfMonthView = null;
        mTopBorder = null;
        mLeftBorder = null;
        mRightBorder = null;
        mBottomBorder = null;
        mSelectedArrow = null;
        mLoadingDots = null;
        mPastApptColor = getResources().getColor(R.color.cozi_gray_text);
        mDefaultColor = getResources().getColor(R.color.text_default);
        mMonthNameColor = getResources().getColor(R.color.month_name);
        CobrandProvider cp = CobrandProvider.getInstance(context);
        mTodayColor = cp.getTodayTextColor();
        mDayOfMonthColor = getResources().getColor(R.color.text_day_of_month);
        // The context must be a ViewAppointmentList; any other context fails this cast with a
        // ClassCastException.
        mActivity = (ViewAppointmentList) context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        // These lookups depend on the inflated layout, so the views stay null until inflation
        // finishes and setDay or setActive must not be called before then.
        mAppts = (LinearLayout) findViewById(R.id.appointments);
        mDayOfMonthView = (TextView) findViewById(R.id.day_of_month);
        mLeftBorder = findViewById(R.id.left_border);
        mTopBorder = findViewById(R.id.top_border);
        mRightBorder = findViewById(R.id.right_border);
        mBottomBorder = findViewById(R.id.bottom_border);
        mSelectedArrow = findViewById(R.id.right_arrow);
    }

    /**
     * Sets a reference to a cache of unused <code>TextView</code> objects. The objects in this
     * cache will be reused to display appointment names as new days are loaded into the
     * {@link CalendarWeek}.
     * 
     * @param appointemntCache the reusable <code>TextView</code> cache
     */
    public void setReusableAppointemntCache(LinkedList<TextView> appointemntCache) {
        mReusableAppointments = appointemntCache;
    }
    
    /**
     * Returns the date that this day represents.
     * 
     * @return date that this day represents
     */
    public Date getDate() {
        return (null == mDay) ? null : mDay.getDate();
    }

    /**
     * Returns the <code>Day</code> object that this cell displays.
     * 
     * @return data for this day
     */
    public Day getDay() {
        return mDay;
    }

    /**
     * Makes a border visible or invisible.
     * 
     * @param border view to make visible/invisible
     * @param visible flag indicating whether the border should be visible
     */
    private void setBorder(View border, boolean visible) {
        border.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Changes whether this day is displayed as "currently active" or not. When a day is "active" 
     * its selection arrow is shown.
     *  
     * @param active flag indicating whether the day is active or not
     */
    public void setActive(boolean active) {
        // Repeated calls with the same value leave the arrow's visibility untouched.
        if (mIsActive != active) {
            mIsActive = active;
            mSelectedArrow.setVisibility(mIsActive ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Sets the data for the day.
     * 
     * @param day data for the day
     * @param active flag indicating whether the day is in the active date range or not
     */
    public void setDay(Day day, boolean active) {
        // Old appointment views go back to the cache before new ones are taken, so the views of
        // the previous day can be reused for this one.
        recycleAppointments();
        mDay = day;
        Date d = day.getDate();
        setActive(active);
        // Date.getMonth is zero-based, so an odd result (February, April, ...) picks one drawable
        // and an even result picks the other, alternating the backgrounds of adjacent months.
        if (1 == d.getMonth() % 2) {
            // set the even month background
            setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.day_even_month));
        } else {
            // set the odd month background
            setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.day_odd_month));
        }
        Calendar c = day.getCalendar();
        int dayOfMonth = c.get(Calendar.DATE);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int lastDayOfMonth = c.getActualMaximum(Calendar.DATE);
        int weekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
        int lastWeekOfMonth = c.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // show/hide left and right borders to create single border around entire month
        if ((1 == weekOfMonth) && dayOfWeek != dayOfMonth) {
            setBorder(mLeftBorder, (1 == dayOfMonth) && dayOfWeek > Calendar.SUNDAY);
            setBorder(mTopBorder, true);
            setBorder(mRightBorder, false);
            setBorder(mBottomBorder, false);
        } else if (lastWeekOfMonth == weekOfMonth) {
            // In the last week only the month's last day shows a right edge, and only when it is
            // before Saturday, which closes the outline around the month's end.
            setBorder(mRightBorder, 
                (lastDayOfMonth == dayOfMonth && dayOfWeek < Calendar.SATURDAY));
            setBorder(mBottomBorder, true);
            setBorder(mLeftBorder, false);
            setBorder(mTopBorder, false);
        } else {
            setBorder(mLeftBorder, false);
            setBorder(mTopBorder, false);
            setBorder(mRightBorder, false);
            setBorder(mBottomBorder, false);
        }

        if (1 == dayOfMonth) {
            // make the month label for the first day of the month
            TextView monthText = getTextView();
            monthText.setTextColor(mMonthNameColor);
            monthText.setTypeface(Typeface.DEFAULT_BOLD);
            monthText.setText(day.getMonthDisplay());
            // New rows are inserted before the last child, which is never recycled and so always
            // stays at the bottom of the list.
            mAppts.addView(monthText, mAppts.getChildCount() - 1);
        }

        // set the date of the day in the text view
        boolean dayIsPast = day.isPast();
        boolean dayIsToday = day.isToday();
        Date now = new Date();
        // The concatenation converts the int to text; passing the int directly would be taken as a
        // string resource id.
        mDayOfMonthView.setText("" + dayOfMonth);
        mDayOfMonthView.setTextColor(dayIsToday ? mTodayColor : mDayOfMonthColor);

        // display all appointments
        List<CalendarItem> appts = day.getAppointments();
        
        // A null list means the appointments are still loading, which is different from an empty
        // list of loaded appointments. The loading view is looked up lazily on first use.
        if (null == appts) {
            // show loading view
            if (null == mLoadingDots) {
                mLoadingDots = findViewById(R.id.loading_dots);
            }
            mLoadingDots.setVisibility(VISIBLE);
        } else {
            if (null != mLoadingDots) {
                mLoadingDots.setVisibility(GONE);
            }
            for (int j = 0; j < appts.size(); j++) {
                CalendarItem appt = appts.get(j);
                // Every appointment on a past day counts as past. On today only timed appointments
                // whose end is before now do, so all-day items keep the default color all day.
                boolean apptIsPast = dayIsPast || (dayIsToday && !appt.isAllDay() && 
                                    now.after(appt.getEndDate()));
                TextView apptView = getTextView();
                apptView.setTextColor(apptIsPast ? mPastApptColor : mDefaultColor);
                apptView.setTypeface(Typeface.DEFAULT);
                apptView.setText(appt.getDescription());
                mAppts.addView(apptView, mAppts.getChildCount() - 1);
            }
        }
    }

    /**
     * Clears out all of the appointments from the day cell. Puts the reusable <code>TextView<code>
     * objects in the cache to be used later as new days are constructed.
     */
    public void recycleAppointments() {
        // The last child is excluded throughout, so only the rows added above it are removed or
        // cached.
        int apptViewsCount = mAppts.getChildCount() - 1;
        // Without a cache the rows are still removed, just not kept for reuse.
        if (null != mReusableAppointments) {
            for (int i = 0; i < apptViewsCount; i++) {
                View r = mAppts.getChildAt(i);
                if (r instanceof TextView) {
                    mReusableAppointments.add((TextView) r);
                }
            }
        }
        mAppts.removeViews(0, apptViewsCount);
    }

    /**
     * Reuses a <code>TextView</code> from the cache if one is available. Creates a new 
     * <code>TextView</code> otherwise.
     * 
     * @return text view to use to display an appointment
     */
    public TextView getTextView() {
        TextView t;
        if (mReusableAppointments != null && !mReusableAppointments.isEmpty()) {
            // Reused views keep the single-line and fading-edge settings from creation, but
            // callers must reset color, typeface and text each time.
            t = mReusableAppointments.removeLast();
        } else {
            t = new TextView(mActivity);
            t.setSingleLine();
            t.setHorizontalFadingEdgeEnabled(true);
        }
        return t;
    }
}
