/*
 * Renders one day cell of a month grid: the day number, border segments that mark month edges, an
 * optional month label, the day's calendar items and an accessibility description. setDay drives
 * all of it. It first hands the cell's current rows back to a shared ReusableCalendarItemCache and
 * then rebuilds them. When the week shows more than two days it uses compact single-line
 * TextViews, and otherwise inflated detailed rows, taking pooled views before creating new ones.
 * The view must finish inflating before setDay or recycleAppointments run, and its context must be
 * a CalendarActivity.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.month.MonthViewFragment;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Month view day view.  This widget illustrates all the information about a particular day in the month view.
 */
public class CalendarWeekDayInMonthView extends FrameLayout {

    /**
     * Cap on detailed rows in the narrow layout. With more items, one extra row follows carrying
     * the remaining count; for example, 10 items give 7 rows plus a label_more row given 3.
     */
    private static final int NUM_ITEMS_2X2_DAY = 7;


    /**
     * Item text sizes in sp, chosen by item count: index 0 for up to 3 items, 1 for 4 to 5, 2 for
     * 6 to 7, 3 for 8 to 9 and 4 for 10 or more. Index 0 also sizes the month label.
     */
    private static final float TEXT_SIZES_MOBILE[] = new float[] {10f, 7f, 5f, 4f, 3f};
    /**
     * Used instead of the mobile sizes when the activity reports a large-screen device.
     */
    private static final float TEXT_SIZES_TABLET[] = new float[] {12f, 10f, 9f, 7f, 5f};


    private final int mMonthNameColor;
    private final int mTodayColor;
    private final int mDayOfMonthColor;
    private final int mActiveDayOfMonthColor;

    private final CalendarActivity mActivity;
    private final MonthViewFragment mFragment;

    /**
     * Kept apart from setSelected so that setActive can skip all work when the state does not
     * change.
     */
    private boolean mIsActive = false;

    private Day mDay = null;

    private LinearLayout mItems = null;

    private TextView mDayOfMonthView = null;

    private View mTopBorder = null;
    private View mLeftBorder = null;
    private View mRightBorder = null;
    private View mBottomBorder = null;

    private View mLoadingDots = null;

    /**
     * The text size (sp) of the item rows currently shown.
     */
    float mTextSize = 12;

    /**
     * Shared pool of row views. When it is null, rows are always created fresh and discarded on
     * recycle.
     */
    private ReusableCalendarItemCache mItemCache = null;

    private final Context mContext;

    /**
     * Pool of item rows for reuse: plain TextViews keyed by text size and
     * appointment_row_monthview view groups.
     */
    public static class ReusableCalendarItemCache {

        /**
         * Keyed by the exact boxed Float size, so a TextView is only handed out again for the size
         * it was stored under.
         */
        private final HashMap<Float, LinkedList<TextView>> mTextViewCache = new HashMap<Float, LinkedList<TextView>>();

        private final LinkedList<ViewGroup> mReusableDetailedCalendarItems = new LinkedList<ViewGroup>();

        void add(TextView view, float textSize) {
            LinkedList<TextView> ll = mTextViewCache.get(textSize);
            if (ll == null) {
                ll = new LinkedList<TextView>();
                mTextViewCache.put(textSize, ll);
            }
            ll.add(view);
        }

        /**
         * Pops the most recently added view (LIFO), or returns null when none are stored at that
         * size.
         */
        TextView removeLastTextView(float textSize) {
            LinkedList<TextView> ll = mTextViewCache.get(textSize);
            return (ll != null) && !ll.isEmpty() ? ll.removeLast() : null;
        }

        void add(ViewGroup view) {
            mReusableDetailedCalendarItems.add(view);
        }

        /**
         * LIFO like the TextView pool; returns null when empty so the caller inflates a new row.
         */
        ViewGroup removeLastViewGroup() {
            return !mReusableDetailedCalendarItems.isEmpty() ? mReusableDetailedCalendarItems.removeLast() : null;
        }

    }

    /**
     * The context is cast to CalendarActivity, so inflating this view under any other context
     * throws ClassCastException. The month fragment is looked up once here, and its first-day
     * shift is read on every setDay.
     */
    public CalendarWeekDayInMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();

        ClientConfigurationProvider cfgProvider = ClientConfigurationProvider.getInstance(context);

        mMonthNameColor = cfgProvider.getAccentColor();
        mTodayColor = cfgProvider.getAccentColor();

        mDayOfMonthColor = cfgProvider.getCalMonthViewDayNumColor();
        // White day number for the active cell, which setActive marks as selected so that the
        // header-colored background state applies.
        mActiveDayOfMonthColor = res.getColor(R.color.white);

        mActivity = (CalendarActivity)context;
        mFragment = mActivity.viewPagerAdapter.getMonthViewFragment();

        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must have run before recycleAppointments or setDay, which dereference
        // mItems and mDayOfMonthView without null checks.
        mItems = findViewById(R.id.appointments);
        mDayOfMonthView = findViewById(R.id.day_of_month);

        mLeftBorder = findViewById(R.id.left_border);
        mTopBorder = findViewById(R.id.top_border);
        mRightBorder = findViewById(R.id.right_border);
        mBottomBorder = findViewById(R.id.bottom_border);
    }

    /**
     * Sets the reusable appointment cache.  While the widget is being initialized we
     * should try to avoid re-inflating the view groups that can be reused.
     * @param cache
     */
    public void setReusableAppointmentCache(ReusableCalendarItemCache cache) {
        mItemCache = cache;
    }

    public Date getDate() {
        return mDay == null ? null : mDay.getDate();
    }

    public Day getDay() {
        return mDay;
    }

    private void setBorder(View border, boolean visible) {
        border.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        // Repeated calls with the same value do nothing, so colors are not reapplied.
        if (mIsActive != active) {
            mIsActive = active;

            // Selecting the view switches the StateListDrawable built in setDay to its
            // header-colored selected state.
            setSelected(active);

            // Reads mDay, so a day must already be set. Today's number keeps the today color
            // whether or not the cell is active.
            if (!mDay.isToday()) {
                mDayOfMonthView.setTextColor(active ? mActiveDayOfMonthColor : mDayOfMonthColor);
            }
        }
    }

    /**
     * This function will do two things:
     *
     * 1) It will update the border views of the cell
     * 2) It will set the day for the view to render
     *
     * @param day Day
     * @param active boolean
     */
    public void setDay(Day day, boolean active) {

        // Recycling happens before any state changes, so the old rows enter the pool under the
        // mTextSize they were displayed with.
        recycleAppointments();

        // Must be assigned before setActive, because setActive reads mDay.isToday().
        mDay = day;

        Date dayDate = day.getDate();

        setActive(active);

        /**
         * Default layout setup
         */

        float[] textSizes = TEXT_SIZES_MOBILE;

        if (mActivity.isLargeScreenDevice()) {
            textSizes = TEXT_SIZES_TABLET;
        }

        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getContext());

        // Date.getMonth is zero-based, so odd values are February, April, June, August, October
        // and December. Those months use the configured background as their normal state and the
        // others use white, so neighbouring months alternate. The selected and focused states use
        // the header color in both cases.
        if(dayDate.getMonth()%2==1){
            StateListDrawable res = new StateListDrawable();
            res.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(config.getHeaderColor())); // selected
            res.addState(new int[]{ android.R.attr.state_focused }, new ColorDrawable(config.getHeaderColor())); // focused
            res.addState( new int[]{}, new ColorDrawable(config.getBackgroundColor())); // empty ==> normal
            setBackgroundDrawable(res);
        }else{
            StateListDrawable res = new StateListDrawable();
            res.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(config.getHeaderColor())); // selected
            res.addState(new int[]{ android.R.attr.state_focused }, new ColorDrawable(config.getHeaderColor())); // focused
            res.addState( new int[]{}, new ColorDrawable(getContext().getResources().getColor(R.color.white))); // empty ==> normal
            setBackgroundDrawable(res);
        }

        /**
         * Determine which of the borders should show
         */
        int firstDayShift = mFragment.getFirstDayShift();

        // A shift of -1 starts the week on Saturday, 1 starts it on Monday, and any other value on
        // Sunday. The matching Calendar constant is passed to getCalendar.
        Calendar cal = day.getCalendar(firstDayShift == -1 ? Calendar.SATURDAY :
            firstDayShift == 1 ? Calendar.MONDAY :
            Calendar.SUNDAY);

        int actualDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Converts DAY_OF_WEEK into the 1-based column of the displayed week. With shift 1, Monday
        // (2) becomes 1 and Sunday (1) becomes 7. With shift -1, Saturday (7) becomes 1 and Friday
        // (6) becomes 7.
        if (firstDayShift == -1) {
            dayOfWeek = dayOfWeek == Calendar.SATURDAY ? Calendar.SUNDAY : dayOfWeek + 1;
        } else if (firstDayShift == 1) {
            dayOfWeek = dayOfWeek == Calendar.SUNDAY ? Calendar.SATURDAY : dayOfWeek - 1;
        }

        int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        int weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
        int maxWeekOfMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // In a first week that begins mid-row, every day gets a top border, and day 1 gets a left
        // border only when it is not in column 1. If the month starts in column 1, each first-week
        // day's column equals its day of month, so this branch is skipped and the later cases
        // decide.
        if ((weekOfMonth == 1) && (dayOfWeek != actualDayOfMonth)) {
            /**
             * When the week is the first week of the month
             */
            setBorder(mLeftBorder, (actualDayOfMonth == 1) && (dayOfWeek > 1));
            setBorder(mTopBorder, true);
            setBorder(mRightBorder, false);
            setBorder(mBottomBorder, false);

        } else if (maxWeekOfMonth == weekOfMonth) {

            /**
             * When the week is the last week of the month
             */
            setBorder(mRightBorder, (maxDayOfMonth == actualDayOfMonth) &&
                (dayOfWeek < mActivity.getDaysInWeek()) );
            // In the month's last week every day gets a bottom border. The right border closes
            // only the month's final day, and only when that day is not in the last column given
            // by getDaysInWeek.
            setBorder(mBottomBorder, true);
            setBorder(mLeftBorder, false);
            setBorder(mTopBorder, false);

        } else {
            // Middle weeks show no borders. All four are reset explicitly because setDay may be
            // called again on the same cell with a different day.
            setBorder(mLeftBorder, false);
            setBorder(mTopBorder, false);
            setBorder(mRightBorder, false);
            setBorder(mBottomBorder, false);
        }

        // On the first of a month, a bold, accent-colored month name is added as the first row,
        // ahead of any items, at size textSizes[0].
        if (actualDayOfMonth == 1) {
            TextView month = new TextView(mActivity);
            month.setSingleLine();
            month.setHorizontalFadingEdgeEnabled(true);
            month.setTextColor(mMonthNameColor);
            month.setTypeface(Typeface.DEFAULT_BOLD);
            month.setText(day.getMonthDisplay(false, false));
            month.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0]);

            mItems.addView(month, mItems.getChildCount());
        }

        // nowDate is taken once, so every item of this cell is compared against the same instant.
        boolean isDayInPast = day.isPast();
        boolean isToday = day.isToday();
        Date nowDate = new Date();

        // getDayOfWeek is treated as 1-based, hence the -1, while getMonth indexes MONTHS_LONG
        // directly.
        String mContentDescription =mContext.getString(R.string.complete_date_format_any_day, DateUtils.WEEKDAYS_LONG[DateUtils
                .getDayOfWeek(dayDate) - 1], DateUtils.getDayOfMonth(dayDate), DateUtils.MONTHS_LONG[DateUtils.getMonth(dayDate)]);

        if(isToday){
            mContentDescription = mContext.getString(R.string.complete_date_format_today, DateUtils.WEEKDAYS_LONG[DateUtils
                    .getDayOfWeek(dayDate) - 1], DateUtils.getDayOfMonth(dayDate), DateUtils.MONTHS_LONG[DateUtils.getMonth(dayDate)]);
        }
        mDayOfMonthView.setText(String.valueOf(actualDayOfMonth));

        // When coloring, today takes precedence over the active state.
        int dayColor = active ? mActiveDayOfMonthColor : mDayOfMonthColor;

        mDayOfMonthView.setTextColor(isToday ? mTodayColor : dayColor);

        // Weeks of more than two days use 24sp numbers. Narrower layouts use 60sp on large screens
        // and 40sp otherwise.
        if (mActivity.getDaysInWeek() > 2) {
            mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        else {
            if(mActivity.isLargeScreenDevice()){
                mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            }else {
                mDayOfMonthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
        }



        List<CalendarItem> calendarItems = day.getCalendarItems();
        // A null list means the items are still loading, and the dots are looked up lazily and
        // shown. An empty list looks them up and hides them. A non-empty list hides them only if
        // they were looked up earlier.
        if (calendarItems == null) { //Currently loading
            if(mLoadingDots == null)
                mLoadingDots = findViewById(R.id.loading_dots);
            mLoadingDots.setVisibility(View.VISIBLE);
        }
        else if (calendarItems.size() > 0) {
            if(mLoadingDots != null)
                mLoadingDots.setVisibility(View.GONE);

            // Reset before sizing. The narrow layout keeps 12, and whatever value remains is the
            // pool key used at the next recycle.
            mTextSize = 12;

            if (mActivity.getDaysInWeek() > 2) {

                // The thresholds run in order and the last match wins. For example, 6 items pass
                // the >3 and >5 checks but not >7, giving textSizes[2]: 5sp on mobile and 9sp on
                // tablet.
                mTextSize = textSizes[0];

                int size = calendarItems.size();

                if (size > 3) {
                    mTextSize = textSizes[1];
                }

                if (size > 5) {
                    mTextSize = textSizes[2];
                }

                if (size > 7) {
                    mTextSize = textSizes[3];
                }

                if (size > 9) {
                    mTextSize = textSizes[4];
                }

                // Accessibility prefix built from one template per item, numbered from 1; the last
                // item uses the _done template.
                String more = "";

                for (int i = 0; i < calendarItems.size(); i++) {
                    CalendarItem appt = calendarItems.get(i);

                    // Dimmed when the day or the item has already passed.
                    boolean dimmed = isDayInPast;

                    // On a past day every item is dimmed. On today, a timed item is dimmed once
                    // now is after its end, and all-day items stay undimmed.
                    if (!dimmed && isToday && !appt.isAllDay()) {
                        dimmed = nowDate.after(appt.getEndDate());
                    }

                    // A pooled view keeps its old state, so size, tag, color, typeface and text
                    // are all set again below.
                    TextView text = getTextView();

                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                    // The dimmed flag travels on the view's tag and is set before
                    // applyHighContrastColor is called for the view.
                    text.setTag(dimmed ? Boolean.TRUE : Boolean.FALSE);
                    ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(text);
                    text.setTypeface(Typeface.DEFAULT);

                    if (i + 1 == calendarItems.size())
                        more = more + mContext.getString(R.string.appointments_template_done, i + 1,
                            appt.description);
                    else
                        more = more + mContext.getString(R.string.appointments_template, i + 1,
                            appt.description);

                    text.setText(appt.description);

                    mItems.addView(text, mItems.getChildCount());
                }

                // The spoken description lists the items first and then the date.
                mContentDescription = more + mContentDescription;

            } else {

                // Narrow layout: detailed rows for at most the first seven items.
                for (int i = 0; i < calendarItems.size() && i < NUM_ITEMS_2X2_DAY; i++) {
                    CalendarItem appt = calendarItems.get(i);

                    // Dimmed when the day or the item has already passed.
                    boolean dimmed = isDayInPast;

                    if (!dimmed && isToday && !appt.isAllDay()) {
                        dimmed = nowDate.after(appt.getEndDate());
                    }

                    // Pooled rows keep the text and visibility of their previous item, so every
                    // child below is set again.
                    ViewGroup glance = getViewGroup();

                    /**
                     * TextView appointment_row_subject
                     */
                    TextView subject = glance.findViewById(R.id.appointment_row_subject);
                    subject.setTag(dimmed ? Boolean.TRUE : Boolean.FALSE);
                    ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(subject);
                    // Routine items use the regular typeface; all others are bold.
                    subject.setTypeface(appt.isRoutine() ?
                        Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

                    subject.setText(appt.description);

                    /**
                     * TextView appointment_row_start_time
                     */
                    boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
                    // Start time is formatted for this cell's date, using the device's 24-hour
                    // setting.
                    String startTimeDisplay = CalendarItemViewExtensionKt.getStartTimeDisplay
                            (appt, getResources(), getDate(), is24HourFormat, false);

                    TextView startTime =
                        (TextView)glance.findViewById(R.id.appointment_row_start_time);
                    startTime.setTag(dimmed ? Boolean.TRUE : Boolean.FALSE);
                    ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(startTime);
                    startTime.setTypeface(Typeface.DEFAULT);

                    startTime.setText(startTimeDisplay);
                    startTime.setVisibility(VISIBLE);

                    /**
                     * TextView appointment_row_location
                     */
                    TextView location =
                        (TextView)glance.findViewById(R.id.appointment_row_location);
                    // Hidden by default. It is shown only for appointments whose details carry a
                    // non-blank location, wrapped in parentheses.
                    location.setVisibility(GONE);

                    if (appt.isAppointment()) {
                        AppointmentDetails dtl = appt.getAppointmentDetails();

                        if (dtl != null) {
                            String locationStr = dtl.mDetails.location;

                            if ((locationStr != null) && (locationStr.trim().length() > 0)) {
                                location.setTag(dimmed ? Boolean.TRUE : Boolean.FALSE);
                                ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(location);
                                location.setTypeface(
                                    Typeface.DEFAULT);

                                location.setText("(" + locationStr + ")");
                                location.setVisibility(VISIBLE);
                            }
                        }
                    }

                    mItems.addView(glance, mItems.getChildCount());
                }

                // The overflow row reuses the row layout: the subject shows label_more with the
                // number of hidden items, and time and location are hidden. Its dimming depends
                // only on isDayInPast.
                if (calendarItems.size() > NUM_ITEMS_2X2_DAY) {
                    ViewGroup glance = getViewGroup();

                    /**
                     * TextView appointment_row_subject
                     */
                    TextView subject =
                        (TextView)glance.findViewById(R.id.appointment_row_subject);

                    subject.setTag(isDayInPast ? Boolean.TRUE : Boolean.FALSE);
                    ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(subject);
                    subject.setTypeface(Typeface.DEFAULT_BOLD);
                    subject.setText(mActivity.getString(R.string.label_more, calendarItems
                            .size() - NUM_ITEMS_2X2_DAY));

                    /**
                     * TextView appointment_row_start_time
                     */
                    TextView startTime =
                        (TextView)glance.findViewById(R.id.appointment_row_start_time);
                    startTime.setVisibility(GONE);

                    /**
                     * TextView appointment_row_location
                     */
                    TextView location =
                        (TextView)glance.findViewById(R.id.appointment_row_location);
                    location.setVisibility(GONE);

                    mItems.addView(glance, mItems.getChildCount());
                }
            }
        } else {

            if(mLoadingDots == null)
                mLoadingDots = findViewById(R.id.loading_dots);
            mLoadingDots.setVisibility(View.GONE);
        }

        // Set on every call, including the loading and empty cases, so a reused cell never keeps
        // an earlier day's description.
        this.setContentDescription(mContentDescription);
    }


    /**
     * Recycle the appointments.  The recycle is done by removing
     * Appointments from the linear layout (mItems). Then, we put the view holder
     * back in a list to be reused again.
     */
    public void recycleAppointments() {
        // The child count is read once before the loop. TextViews, including the month label, are
        // pooled under the current mTextSize, and other ViewGroups go to the detailed list. All
        // children are then removed, since a view still attached to a parent cannot be added to
        // another layout.
        int numberOfAppts = mItems.getChildCount();

        if (mItemCache != null) {

            for (int i = 0; i < numberOfAppts; i++) {
                View view = mItems.getChildAt(i);

                if (view instanceof TextView) {
                    mItemCache.add((TextView)view, mTextSize);
                }
                else if (view instanceof ViewGroup) {
                    mItemCache.add((ViewGroup)view);
                }
            }
        }

        mItems.removeAllViews();

    }

    /**
     * @return ViewGroup
     */
    private ViewGroup getViewGroup() {
        // Returns a pooled row if one exists; otherwise it inflates a new
        // appointment_row_monthview.
        ViewGroup glance = (mItemCache != null) ? mItemCache.removeLastViewGroup() : null;

        return (glance == null) ? (ViewGroup)
            inflate(mActivity, R.layout.appointment_row_monthview, null) :
            glance;
    }

    private TextView getTextView() {
        // Looks the view up by mTextSize, so that field must be set before this call. New views
        // get the appointment_row_text id.
        TextView view = (mItemCache != null) ? mItemCache.removeLastTextView(mTextSize) : null;

        if (view == null) {
            view = new TextView(mActivity);
            view.setId(R.id.appointment_row_text);
            view.setSingleLine();
            view.setHorizontalFadingEdgeEnabled(true);
        }

        return view;
    }
}
