/*
 * Renders one day of the calendar week view: a date header above a container that holds either
 * item rows, a loading placeholder, an empty-day placeholder or an upgrade teaser, optionally
 * followed by an inline ad. After inflation, onFinishInflate binds the child views. The owner may
 * hand in a row cache through setReusableAppointmentsCache. It then calls setDay each time the
 * cell is bound. setDay recycles the old rows, fills the header, picks one content state and
 * builds rows through setAppointmentsByDate and setAppointmentRow. setActive later restyles the
 * existing rows and the empty placeholder without rebuilding them. Taps and long presses on rows
 * are routed back to the hosting CalendarActivity.
 */
package com.cyrazo.android.home.calendar.week.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.month.view.CalendarListViewWeek;
import com.cyrazo.android.home.calendar.view.CalendarAdapter;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.extension.BirthdayDetailsViewExtensionKt;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.android.util.extension.DayViewExtensionKt;
import com.cyrazo.android.widget.CalendarItemRow;
import com.cyrazo.android.widget.QuickActionWindow;
import com.cyrazo.data.analytics.SegmentAnalyticsImpl;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Recurrence;
import com.cyrazo.data.model.ToDoDetails;
import com.cyrazo.data.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CalendarWeekViewDay extends LinearLayout
{
    /**
     * The context is cast to CalendarActivity in the constructor, so this view only inflates
     * inside that activity; any other host throws ClassCastException.
     */
    private final CalendarActivity mActivity;
    private final LayoutInflater mInflater;
    /**
     * Container that setDay clears and refills; onFinishInflate binds it from R.id.appointments.
     */
    private LinearLayout mAppts;

    private TextView mDayView, mDateView, mGold;
    private View mShadow;

    /**
     * These three placeholders are inflated lazily on first use and then reused on every later
     * setDay, so their click and style setup must be reapplied per call rather than only at
     * inflation.
     */
    private View mLoadingDotsView = null;
    private View mNoApptsView = null;
    private View mTeaser = null;

    /**
     * Read by setAppointmentRow for each new row and by updateNoApptsViewActiveState for the
     * placeholder background, so it must hold the new value before either runs.
     */
    private boolean mIsActive;
    /**
     * Pool of detached rows held by reference. setDay pushes old rows onto it and
     * setAppointmentsByDate pops from the tail, so the object that passed it in sees every
     * addition and removal. When it is null, rows are never recycled and each one is freshly
     * inflated.
     */
    private LinkedList<CalendarItemRow> mReusableAppointments;
    private FrameLayout mDateDayContainer;

    /**
     * Pixel width applied as the minimum width of the time columns and the border spacer, so that
     * rows line up with the week view's left column.
     */
    private final int mWeekViewLeftWidth;


    public CalendarWeekViewDay(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mActivity = (CalendarActivity) context;
        mInflater = mActivity.getLayoutInflater();
        // getDimensionPixelSize rounds the dimension to whole pixels for the current density.
        mWeekViewLeftWidth = getContext().getResources().getDimensionPixelSize(R.dimen.weekview_left_column_width);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must run after inflation has attached the children. setDay and the header
        // helpers dereference the fields without null checks.
        mAppts = findViewById(R.id.appointments);
        mDayView = findViewById(R.id.day);
        mDateView = (TextView) findViewById(R.id.date);
        mDateDayContainer = findViewById(R.id.date_day_container);
        mGold = (TextView) findViewById(R.id.tv_cozi_gold);
        mShadow = findViewById(R.id.shadow);
    }

    /**
     * Stores the caller's list itself rather than a copy, so rows recycled here can be taken by
     * any other view that uses the same list.
     */
    public void setReusableAppointmentsCache(LinkedList<CalendarItemRow> objects)
    {
        mReusableAppointments = objects;
    }

    private View getLoadingDotsView()
    {
        if(null == mLoadingDotsView)
        {
            final int layout_id = R.layout.appointment_loading_dots;
            // Inflated against mAppts with attachToRoot false, so the container's layout params
            // apply while setDay still decides when to add the view.
            mLoadingDotsView = mInflater.inflate(layout_id, mAppts, false);
        }

        return mLoadingDotsView;
    }

    /**
     * Returns the single empty-day placeholder for the date in time. The high-contrast colour and
     * the active-state background are re-applied on every call, because the cached view may have
     * been styled for an earlier setDay or a different active state.
     */
    private View getNoApptsView(Date time)
    {
        final int layout_id = R.layout.no_appointments;
        if(null == mNoApptsView)
        {
            mNoApptsView = mInflater.inflate(layout_id, mAppts, false);
        }

        if (mNoApptsView != null) {
            ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(getContext());
            configProvider.applyHighContrastColor(mNoApptsView);
        }

        updateNoApptsViewActiveState();

        // Tapping anywhere on the container opens the date-header action for this day. This
        // listener is not cleared by setDay, so it stays on mAppts when later binds show rows,
        // until getNoApptsView or getTeaser replaces it.
        mAppts.setOnClickListener(new CalendarListViewWeek.DateHeaderListener(mActivity,time));
        //change the listener for the No Appts row
        final int row_id = R.id.no_appts;
        View noApptsView = mNoApptsView.findViewById(row_id);
        if(noApptsView != null)
        {
            // A key listener is used here rather than a click listener, so keyboard or D-pad input
            // on the inner row reaches the same date action.
            noApptsView.setOnKeyListener(new CalendarListViewWeek.DateHeaderListener(mActivity,time));

        }
        return mNoApptsView;
    }

    /**
     * Builds a fresh listener on each call. A click first records a clickedCTA event under
     * 30DayTeaser and then opens the upsell screen for the Suppress30DayTeaser feature.
     */
    private OnClickListener getTeaserListener(final CalendarActivity activity) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] keys = new String[]{"action"};
                String[] values = new String[]{"clickedCTA"};

                SegmentAnalyticsImpl.Companion.getInstance(activity).trackEvent(
                        "30DayTeaser",
                        keys,
                        values);

                UpsellActivity.Companion.launchUpsell(activity,ClientConfiguration.Feature.Suppress30DayTeaser);
            }
        };
    }

    /**
     * The viewed analytics event is sent on every call, before the cache check. Each setDay that
     * lands on the teaser day therefore counts as another view, including rebinds of the same
     * cell.
     */
    private View getTeaser() {
        String[] keys = new String[] { "action" };
        String[] values = new String[] { "viewed" };

        SegmentAnalyticsImpl.Companion.getInstance(mActivity).trackEvent(
                "30DayTeaser",
                keys,
                values);

        if (null == mTeaser) {
            mTeaser = mInflater.inflate(R.layout.thirty_day_teaser, mAppts, false);

            TextView title = mTeaser.findViewById(R.id.tv_teaser_title);
            TextView content = mTeaser.findViewById(R.id.tv_teaser_content);
            Button upgrade = mTeaser.findViewById(R.id.btn_upgrade);
            title.setText(mActivity.getString(R.string.teaser_title));
            content.setText(mActivity.getString(R.string.teaser_content));

            upgrade.setOnClickListener(getTeaserListener(mActivity));
        }

        // Replaces whatever container listener an earlier getNoApptsView set, so a tap outside the
        // upgrade button still opens the upsell.
        mAppts.setOnClickListener(getTeaserListener(mActivity));

        return mTeaser;
    }

    /**
     * Adds one row per item in list order. dateIndex, day, isLastDayOfMonth and dayOfMonth are
     * only passed through to setAppointmentRow. dayOfMonth and isLastDayOfMonth are not read
     * there, so they have no effect on the row.
     */
    private void setAppointmentsByDate(
            List<CalendarItem> appointments,
            boolean past,
            boolean today,
            Date now,
            Date date,
            int dateIndex,
            Day day,
            boolean isLastDayOfMonth,
            int dayOfMonth)
    {
        for(int j = 0; j < appointments.size(); ++j)
        {
            CalendarItem cal_evt = appointments.get(j);

            View apptRow;
            // && binds tighter than ||, so a row is past when the whole day is past, or when it is
            // today, not all-day, and already ended. For example, on today at 15:00 a 9:00–10:00
            // item is past, while an all-day item stays current.
            boolean past_appt = (past || today && !cal_evt.isAllDay() && now.after(cal_evt.getEndDate()));
            if (null != mReusableAppointments && false == mReusableAppointments.isEmpty())
            {
                // Taking from the tail makes the pool last-in first-out, so the rows pushed most
                // recently by setDay are the first reused.
                apptRow = mReusableAppointments.removeLast();
            }
            else
            {
                apptRow = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
            }

            setAppointmentRow(
            (CalendarItemRow)apptRow,
              cal_evt,
              past_appt,
              date,
              j,
              appointments.size(),
              dateIndex,
              day,
              isLastDayOfMonth,
              dayOfMonth);

            mAppts.addView(apptRow);
        }
    }

    /**
     * Rebuilds the placeholder background from the current mIsActive. Active cells use the
     * configured background colour and inactive cells use white. Pressed, selected and focused
     * states use the header colour. StateListDrawable matches entries in the order they are added,
     * and the empty state set last matches anything, which makes it the fallback.
     */
    private void updateNoApptsViewActiveState()
    {
        if(null != mNoApptsView)
        {
            final int row_id = R.id.no_appts;

            ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(getContext());
            final View noApppts = mNoApptsView.findViewById(row_id);

            int defaultColor;
            if (mIsActive)
            {
                defaultColor = configProvider.getBackgroundColor();
            }
            else
            {
                defaultColor = getContext().getResources().getColor(R.color.white);
            }
            StateListDrawable sld = new StateListDrawable();

            sld.addState(new int[]{android.R.attr.state_empty}
                    , new ColorDrawable(defaultColor));
            sld.addState(new int[]{android.R.attr.state_pressed}
                    , new ColorDrawable(configProvider.getHeaderColor()));
            sld.addState(new int[]{android.R.attr.state_selected}
                   , new ColorDrawable(configProvider.getHeaderColor()));
            sld.addState(new int[]{android.R.attr.state_focused}
                    , new ColorDrawable(configProvider.getHeaderColor()));
            sld.addState(new int[]{}
                    , new ColorDrawable(defaultColor));

            // Runs only when the placeholder exists. Before the first getNoApptsView this method
            // does nothing, which is why getNoApptsView calls it again after inflating.
            noApppts.setBackgroundDrawable(sld);
        }
    }

    /**
     * Sundays always get an ad in the dense calendar layout. Otherwise only alternate weeks do.
     * Non-Sundays never get an ad.
     */
    private boolean showAdOnDay(Date day)
    {
        if (DateUtils.getDayOfWeek(day) == Calendar.SUNDAY)
        {
            if (mActivity.isDenseCalendar()) {
                return true;
            }
            else {
                // every second week, counted from when the class was loaded, includes an ad
                long days = TimeUnit.DAYS.convert(day.getTime()-mNow, TimeUnit.MILLISECONDS);
                // TimeUnit.convert truncates toward zero. For a Sunday 10 days after mNow, days is
                // 10, 10/7 is 1 and 1%2 is 1, so an ad is shown. For 17 days, 17/7 is 2, so no ad
                // is shown. For dates more than a week before mNow the quotient is negative and
                // Java's remainder is 0 or -1, so this check is false.
                if (((days/7) % 2) == 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole cell for day, in this order: recycle old rows, clear the container, set
     * the header, add exactly one content state, then optionally append an ad. headerDay, when
     * non-null, supplies the text shown in the header, while day supplies the items. dateindex is
     * the cell's position, measured against the adapter's teaser count.
     */
    public void setDay(Day day, Day headerDay, int dateindex, boolean active, CalendarAdapter adapter, boolean inlineAdsEnabled)
    {
        // update activity for appointments
        if(mIsActive != active)
        {
            // Only the field is updated here. Rows created below read it through row.setActive, so
            // unlike setActive there is no need to restyle existing children, which are about to
            // be removed anyway.
            mIsActive = active;
        }

        // Reset first because the cell is rebound. Only the teaser-eve branch below turns the
        // label on again.
        mGold.setVisibility(View.GONE);

        if (headerDay == null) {
            headerDay = day;
        }

        // removing all views from view but keeping them for reuse
        if(null != mReusableAppointments)
        {
            // Every CalendarItemRow child is pooled before removeAllViews detaches it.
            // Placeholders, the teaser and ads are skipped, because they are cached elsewhere or
            // owned by the activity.
            for(int i = 0; i < mAppts.getChildCount(); ++i)
            {
                Object j = mAppts.getChildAt(i);
                if(j instanceof CalendarItemRow)
                {
                    mReusableAppointments.add((CalendarItemRow) j);
                }
            }
        }

        mAppts.removeAllViews();

        boolean loading = false;
        final Date fymDate = day.getDate();
        boolean past = day.isPast();
        boolean today = day.isToday();
        Date now = new Date();
        //Used for FYM birthday
        boolean isLastDayOfMonth = DateUtils.isLastDayOfMonth(fymDate);
        int dayOfMonth = DateUtils.getDayOfMonth(fymDate);

        // The first day cell (index 0) has no shadow; every later cell shows one.
        setShadowVisible(dateindex != 0);

        List<CalendarItem> appointments = day.getCalendarItems();

        // A null item list means the day has not loaded yet. An empty list means it loaded with
        // nothing in it, and the two are rendered differently below.
        if(null == appointments)
        {
            loading = true;
        }

        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(mActivity);
        // When this feature cannot be accessed, the teaser rules apply. With a teaser count of 30,
        // index 28 gets the gold label and an upsell tap on the date. Index 29 gets the teaser in
        // place of its content. Every index from 29 on hides the header.
        boolean isFreeTrial = configProvider.canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser);

        if (!isFreeTrial && dateindex >= (adapter.get30DayTeaserCount()-1)) {
            setHeaderVisible(false);
        }
        else {
            // The spoken description joins the full day name and the date text with a comma, while
            // the visible date shows only the date text.
            String fullDateDescription = headerDay.getFullDayDisplay() + ","
                    + DayViewExtensionKt.getDateDisplay(headerDay,getContext());
            mDateView.setText(DayViewExtensionKt.getDateDisplay(headerDay,getContext()));
            mDateView.setContentDescription(fullDateDescription);
            // Locale.US is passed so the upper-casing follows fixed rules and does not depend on
            // the device locale.
            mDayView.setText(headerDay.getDayDisplay().toUpperCase(Locale.US));
            mDayView.setContentDescription(null);

            if (!isFreeTrial && dateindex == (adapter.get30DayTeaserCount()-2)) {
                mGold.setVisibility(View.VISIBLE);
                mDateView.setOnClickListener(getTeaserListener(mActivity));
            }
            else {
                CalendarListViewWeek.DateHeaderListener dateHeaderListener = new CalendarListViewWeek.DateHeaderListener(mActivity, headerDay.getDate());
                mDateView.setOnClickListener(dateHeaderListener);
            }
            setHeaderVisible(true);
        }

        // Exactly one of four states is added: teaser, empty placeholder, loading dots, or item
        // rows. The teaser check comes before the empty and non-empty cases, so on the teaser day
        // it replaces real items as well as the placeholder. While loading, the teaser is not
        // shown even on that day.
        if(loading || appointments.isEmpty())
        {
            if(!loading)
            {
                // 30 day limit
                if (dateindex == (adapter.get30DayTeaserCount()-1) && !isFreeTrial) {
                    View view = getTeaser();
                    mAppts.addView(view);
                }
                else {
                    // no appointments
                    View view = getNoApptsView(fymDate);
                    mAppts.addView(view);
                }
            }
            else
            {
                // still loading
                View loadingDotsView = getLoadingDotsView();
                mAppts.addView(loadingDotsView);
            }
        }
        else
        {
            // 30 day limit
            if (dateindex == (adapter.get30DayTeaserCount()-1) && !isFreeTrial) {
                View view = getTeaser();
                mAppts.addView(view);
            }
            else {
                // there are appointments for this date
                setAppointmentsByDate(
                appointments,
                past,
                today,
                now,
                fymDate,
                dateindex,
                day,
                isLastDayOfMonth,
                dayOfMonth);
            }
        }

        // The ad is appended after the content, so it always appears last in the container.
        // getInlineAd may return null, in which case nothing is added.
        boolean showAd = inlineAdsEnabled && showAdOnDay(fymDate);

        if (showAd)
        {
            View ad = mActivity.getInlineAd(fymDate);
            if (ad != null)
            {
                mAppts.addView(ad);
            }
        }
    }

    /**
     * Fills one recycled or new row for item. The returned row is the same object that was passed
     * in. Because rows are reused, every field that varies by item type is explicitly reset or
     * set, so nothing leaks from an earlier item. Hidden birthdays are still added to the
     * container, only with GONE visibility, so they are pooled again on the next setDay.
     */
    private View setAppointmentRow( CalendarItemRow row,
                                    CalendarItem item,
                                    boolean past,
                                    Date date,
                                    int append,
                                    int size,
                                    int dateindex,
                                    Day day,
                                    boolean isLastDayOfMonth,
                                    int dayOfMonth)
    {
        boolean is_hidden = false;
        boolean showBirthdayIcon = false;

        boolean is_routine = item.isRoutine();
        String appt_name = item.description;
        boolean birthday_icon = item.isBirthday();

        // Cleared up front because only birthdays and appointments set these values. A reused row
        // showing a to-do or a meal would otherwise keep an older item's text.
        row.setLocation(null);
        row.setNotes(null);

        final LinearLayout attendee_icon_layout = row.findViewById(R.id.birthday_attendee_icon);
        final FrameLayout birthday_icon_layout = row.findViewById(R.id.birthday_icon);
        if(birthday_icon)
        {
            BirthdayDetails birthdayDetails = item.getBirthdayDetails();
            if(null != birthdayDetails)
            {
                if(birthday_icon_layout != null)
                {
                    ActivityUtils.setupMemberBirthdayIcon(birthday_icon_layout,
                            mActivity,
                            birthdayDetails.mDetails.householdMember);
                    showBirthdayIcon = true;
                }

                String turn = BirthdayDetailsViewExtensionKt.getTurnString(birthdayDetails,getResources(), null, false, false);

                if(null != turn)
                {
                    row.setLocation(turn);
                }

                CharSequence notes = birthdayDetails.getNotesOrNotesPlain();
                row.setNotes(notes);


                // Hiding only happens when a birth year is known. A birthday with no year never
                // computes an age and always stays visible.
                if(birthdayDetails.mDetails.getBirthYear() > 0)
                {
                    // if the age is less than 0 but we have a birth year - we don't need to show
                    // a year for this person. So hide the entire birthday entry.
                    int age = birthdayDetails.getBirthdayAge();
                    if(age < 0)
                        is_hidden = true;
                }
            }
        } //end birthday_icon
        else if(item.isAppointment())
        {
            AppointmentDetails appointmentDetails = item.getAppointmentDetails();
            if(null != appointmentDetails)
            {
                // if this is a recurrence and we don't have any text for the recurrence, then we can assume it's modified offline
                Recurrence recurrence = appointmentDetails.mDetails.recurrence;
                if(null != recurrence && (null == recurrence.text || 0 == recurrence.text.length) )
                {
                    String message = getResources().getString(R.string.message_saved_offline);
                    row.setLocation(message);
                }
                else
                {
                    String desc = appointmentDetails.mDetails.location;
                    row.setLocation(desc);
                }

                CharSequence notes = appointmentDetails.getNotesOrNotesPlain();
                row.setNotes(notes);
            }
        }
        else if(item.isTodo())
        {
            ToDoDetails todoDetails = item.getTodoListItemDetails();
            if(null != todoDetails)
            {
                // For to-dos, completion replaces the date-based past flag, so a completed to-do
                // on a future day is drawn as past, and an open one on a past day is not.
                past = todoDetails.mDetails.completed;
            }
        }
        else if(item.isMeal())
        {
            List<CalendarItemDetails.MealItem> mealList = item.getPlannedMealItemDetails().mDetails.mealItems;
            if (mealList != null && mealList.size() > 1)
            {
                // The subject shows how many extra meal items there are. Three meal items turn a
                // name like Dinner into Dinner (+2). A single item, or a null name, adds nothing.
                int count = mealList.size()-1;
                if (appt_name != null)
                {
                    appt_name += " (+"+count+")";
                }
            }
        }

        if(null != attendee_icon_layout)
        {
            attendee_icon_layout.setVisibility(View.GONE);
        }

        if(null != birthday_icon_layout)
        {
            if (showBirthdayIcon)
                birthday_icon_layout.setVisibility(View.VISIBLE);
            else
                birthday_icon_layout.setVisibility(View.GONE);
        }

        row.setSubject(appt_name, is_routine, item.isMeal());

        // The time strings are recomputed per row from the current system 24-hour setting, so a
        // setting change shows up on the next setDay.
        boolean format24 = android.text.format.DateFormat.is24HourFormat(getContext());
        final String apptStartTimeDisplay = CalendarItemViewExtensionKt.getStartTimeDisplay(item,getResources(), date, format24, false);
        final String apptEndTimeDisplay = item.getEndTimeDisplay(date, format24, false);
        row.setStartTime(apptStartTimeDisplay, is_routine);
        row.setEndTime(apptEndTimeDisplay);
        row.setIsPast(past);
        row.setActive(mIsActive);
        AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(mActivity);
        // The attendee list drives both the visible attendee icons and which spoken template is
        // chosen below.
        List<HouseholdMember> memberminilist = item.getAttendeeSet(accountPersonProvider.getAllHouseholdMember(), accountPersonProvider.getMembers(false), true);
        // Each member's toString is followed by " , ", including after the last one. Two members
        // give "A , B , ".
        String stringtobeset = getAttendeesStr(memberminilist);
        String starttime = apptStartTimeDisplay;
        String endttime = apptEndTimeDisplay;
        String title = appt_name;
        row.setAttendees(memberminilist,false);
        //accessibility code

        if (isStartTimeNotNull(starttime) && isEndTimeNotNull(endttime))
        {
            if (!(isForAllMembers(memberminilist)) && isListOfOne(memberminilist))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template5,title,starttime,endttime,stringtobeset));
            else if (!(isForAllMembers(memberminilist)) && !(isListOfOne(memberminilist)))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template6,title,starttime,endttime,stringtobeset));
            else
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template4,title,starttime,endttime));
        }
        else if (isStartTimeNotNull(starttime) && !(isEndTimeNotNull(endttime)) && starttime.trim().equals("All Day"))
        {
            if (!(isForAllMembers(memberminilist)) && isListOfOne(memberminilist))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template2,title,starttime,stringtobeset));
            else if (!(isForAllMembers(memberminilist)) && !(isListOfOne(memberminilist)))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template3,title,starttime,stringtobeset));
            else
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template1,title));
        }
        else if (isStartTimeNotNull(starttime) && !(isEndTimeNotNull(endttime)) && !(starttime.trim().equals("All Day")))
        {
            if (!(isForAllMembers(memberminilist)) && isListOfOne(memberminilist))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template8,title,starttime,stringtobeset));
            else if (!(isForAllMembers(memberminilist)) && !(isListOfOne(memberminilist)))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template9,title,starttime,stringtobeset));
            else
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template7,title,starttime));
        }
        else if (!(isStartTimeNotNull(starttime)) && isEndTimeNotNull(endttime))
        {
            if (!(isForAllMembers(memberminilist)) && isListOfOne(memberminilist))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template11,title,endttime,stringtobeset));
            else if (!(isForAllMembers(memberminilist)) && !(isListOfOne(memberminilist)))
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template12,title,endttime,stringtobeset));
            else
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template10,title,endttime));
        }

        // The row layout also contains loading and empty states, so the appointment parts are
        // forced visible and the others hidden on every bind. Reused rows are reset the same way.
        row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
        row.findViewById(R.id.no_appts).setVisibility(View.GONE);
        row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
        row.findViewById(R.id.btm_row).setVisibility(View.VISIBLE);
        row.findViewById(R.id.btm_spacer).setVisibility(View.GONE);
        row.findViewById(R.id.start_time_container).setVisibility(View.VISIBLE);
        row.findViewById(R.id.start_time_container).setMinimumWidth(mWeekViewLeftWidth);
        row.findViewById(R.id.end_time_container).setMinimumWidth(mWeekViewLeftWidth);
        row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mWeekViewLeftWidth);

        // Only the last row drops its full-width bottom border. With three items, indices 0 and 1
        // show it and index 2 does not.
        if(append == size - 1)
        {
            row.findViewById(R.id.complete_border).setVisibility(View.GONE);
        }
        else
        {
            row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
        }

        row.findViewById(R.id.partial_border).setVisibility(View.GONE);

        CalendarItemClickListener listener = new CalendarItemClickListener(item,day);
        row.setOnClickListener(listener);
        row.setOnLongClickListener(listener);

        // Tag holds the day index and the item's position within that day. For example, {4, 1}
        // marks the second item of the cell at index 4.
        Integer[] offsets = new Integer[]{dateindex, append};
        row.setTag(offsets);

        if(is_hidden)
        {
            row.setVisibility(View.GONE);
        }
        else
        {
            row.setVisibility(View.VISIBLE);
        }

        return row;
    }

    /**
     * The order matters. Rows are restyled first, and the field is assigned before
     * updateNoApptsViewActiveState, because that method reads mIsActive to choose the placeholder
     * colour. Nothing happens when the value is unchanged.
     */
    public void setActive(boolean active)
    {
        if(mIsActive != active)
        {
            setAppointmentsActive(active);
            mIsActive = active;
            updateNoApptsViewActiveState();
        }
    }

    public boolean getIsActive()
    {
        return mIsActive;
    }

    /**
     * Only CalendarItemRow children are updated. The teaser, loading dots, ads and placeholder are
     * left alone, and the placeholder is handled separately by updateNoApptsViewActiveState.
     */
    private void setAppointmentsActive(boolean active)
    {
        for(int i = 0; i < mAppts.getChildCount(); ++i)
        {
            View j = mAppts.getChildAt(i);
            if(j instanceof CalendarItemRow)
            {
                CalendarItemRow calendarItemRow = (CalendarItemRow)j;
                calendarItemRow.setActive(active);
            }
        }
    }


    /**
     * Shared by a row's tap and long press. It captures the item and its Day at bind time, so the
     * actions target that day even after the cell is rebound.
     */
    public class CalendarItemClickListener implements View.OnClickListener, View.OnLongClickListener
    {
        private final CalendarItem mCalendarItem;
        private final Day mDay;

        public CalendarItemClickListener(CalendarItem cal_evt, Day day)
        {
            mCalendarItem = cal_evt;
            mDay = day;
        }

        @Override
        public boolean onLongClick(View view)
        {
            // The View action is always offered. Copy is offered only for items that are not a
            // birthday, meal or to-do. Edit and Delete are offered only when the item is not
            // read-only. Each action closes the window with delayedDismiss after calling into the
            // activity.
            final QuickActionWindow qa = new QuickActionWindow(mActivity, view, false);

            qa.addViewItem(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mActivity.viewAppointment(mCalendarItem, mDay.getDate());
                    qa.delayedDismiss();
                }
            });

            if (!mCalendarItem.isBirthday() && !mCalendarItem.isMeal() && !mCalendarItem.isTodo())
            {
                qa.copyViewItem(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mActivity.copyAppointment(mCalendarItem, mDay);
                        qa.delayedDismiss();
                    }
                });
            }

            if (!mCalendarItem.isReadOnly())
            {
                qa.addEditItem(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mActivity.editAppointment(mCalendarItem, mDay);
                        qa.delayedDismiss();
                    }
                });
            }

            if (!mCalendarItem.isReadOnly())
            {
                qa.addDeleteItem(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mActivity.deleteAppointment(mCalendarItem, mDay);
                        qa.delayedDismiss();
                    }
                });
            }

            qa.show();
            // Returning true consumes the long press, so the row's onClick does not fire as well.
            return true;
        }

        @Override
        public void onClick(View view)
        {
            mActivity.viewAppointment(mCalendarItem, mDay.getDate());
        }
    }

    public void setHeaderVisible(boolean visible) {
        mDateDayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShadowVisible(boolean visible) {
        mShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Blank or whitespace-only text counts as absent, the same as null. isEndTimeNotNull applies
     * the identical test.
     */
    private static boolean isStartTimeNotNull(String stringtocompare){

        if(stringtocompare != null && stringtocompare.trim().length()>0){
            return true;
        }else{
            return false;
        }
    }
    private static boolean isEndTimeNotNull(String stringtocompare){

        if(stringtocompare != null && stringtocompare.trim().length()>0){
            return true;
        }else{
            return false;
        }
    }
    private static boolean isListOfOne(List<HouseholdMember> memberlist){

        if(memberlist.size() == 1){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * The empty check runs first, so get(0) is never reached on an empty list.
     */
    private static boolean isForAllMembers(List<HouseholdMember> memberlist){

        if(memberlist.isEmpty() || memberlist.get(0).getName().equals("All")) {
            return true;
        }
        else
            return false;
    }

    private static String getAttendeesStr(List<HouseholdMember> memberlist){
        StringBuilder str = new StringBuilder();
        for(HouseholdMember member : memberlist)
        {
            str.append(member).append(" , ");
        }
        return str.toString();
    }

    /**
     * Evaluated once when the class is initialised and shared by every instance. The ad-week
     * parity in showAdOnDay is therefore anchored to that moment, not to when a view is created.
     */
    private static final long mNow = Calendar.getInstance().getTime().getTime();

}
