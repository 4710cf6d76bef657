package com.cyrazo.android.widget;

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
import com.cyrazo.android.activity.DualUpsell;
import com.cyrazo.android.calendarviews.CalendarListViewWeek;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.ToDoDetails;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.Segment;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class represents one day of the calendar week view.
 * 
 * For the most part it will display all appointments available for that day
 */
public class CalendarWeekViewDay extends LinearLayout {

    /**
     * Captured once when the class loads, not per render, so the alternate-week ad pattern in
     * showAdOnDay is counted from that moment and stays fixed for the life of the process.
     */
    private static final long mNow = Calendar.getInstance().getTime().getTime();
    private final CalendarActivity mActivity;
    private final LayoutInflater mInflater;
    private LinearLayout mAppts;
    private TextView mGold;
    private boolean mIsActive;
    private FrameLayout mDateDayContainer;
    private TextView mDateView;
    private TextView mDayView;
    private final int mWeekViewLeftWidth;
    private View mShadow;
    private View mLoadingDotsView = null;
    private View mNoApptsView = null;
    private View mTeaser = null;
    private LinkedList<CalendarItemRow> mReusableAppointments;

    public CalendarWeekViewDay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The host context must be a CalendarActivity, or this cast throws.
        mActivity = (CalendarActivity)context;
        mInflater = mActivity.getLayoutInflater();
        mWeekViewLeftWidth =
                getContext().getResources().getDimensionPixelSize(R.dimen.weekview_left_column_width);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAppts = (LinearLayout)findViewById(R.id.appointments);
        mDayView = (TextView)findViewById(R.id.day);
        mDateView = (TextView)findViewById(R.id.date);
        mDateDayContainer = (FrameLayout)findViewById(R.id.date_day_container);
        mGold = (TextView)findViewById(R.id.tv_cozi_gold);
        mShadow = findViewById(R.id.shadow);
    }

    public void setReusableAppointmentsCache(final LinkedList<CalendarItemRow> reusableAppointments) {
        mReusableAppointments = reusableAppointments;
    }

    private View getLoadingDotsView() {
        if (mLoadingDotsView == null) {
            mLoadingDotsView = mInflater.inflate(R.layout.appointment_loading_dots, mAppts, false);
        }
        return mLoadingDotsView;
    }

    private View getNoApptsView(final Date date) {
        if (mNoApptsView == null) {
            mNoApptsView = mInflater.inflate(R.layout.no_appointments, mAppts, false);
        }
        if (mNoApptsView != null) {
            ClientConfigurationProvider p = ClientConfigurationProvider.getInstance(getContext());
            p.applyHighContrastColor(mNoApptsView);
        }
        updateNoApptsViewActiveState();
        // While the placeholder shows, tapping anywhere in the appointments area opens the day.
        // Any listener set earlier on mAppts is replaced.
        mAppts.setOnClickListener(new CalendarListViewWeek.DateHeaderListener(mActivity, date));

        View noAppts = mNoApptsView.findViewById(R.id.no_appts);
        if (noAppts != null) {
            noAppts.setOnKeyListener(new CalendarListViewWeek.DateHeaderListener(mActivity, date));
        }

        return mNoApptsView;
    }

    private View.OnClickListener getTeaserListener(final CalendarActivity a) {
        return v -> {
            Segment.Companion.getInstance(a).trackEvent(
                    "30DayTeaser", new String[] { "action" }, new String[] { "clickedCTA" });
            DualUpsell.launchUpsell(a, ClientConfiguration.Feature.Suppress30DayTeaser, "30 Days Teaser Click");
        };
    }

    /**
     * The view event is tracked on every call, meaning once per bind, while the view itself is
     * inflated only once and reused.
     */
    private View getTeaser() {
        Segment.Companion.getInstance(mActivity).trackEvent(
                "30DayTeaser", new String[] { "action" }, new String[] { "viewed" });

        if (mTeaser == null) {
            mTeaser = mInflater.inflate(R.layout.thirty_day_teaser, mAppts, false);
            TextView tvTitle = (TextView)mTeaser.findViewById(R.id.tv_teaser_title);
            TextView tvContent = (TextView)mTeaser.findViewById(R.id.tv_teaser_content);
            Button btnUpgrade = (Button)mTeaser.findViewById(R.id.btn_upgrade);

            tvTitle.setText(mActivity.getString(R.string.teaser_title));
            tvContent.setText(mActivity.getString(R.string.teaser_content));
            btnUpgrade.setOnClickListener(getTeaserListener(mActivity));
        }

        // This replaces the click listener on the whole appointments area, so tapping anywhere in
        // the day opens the upsell.
        mAppts.setOnClickListener(getTeaserListener(mActivity));

        return mTeaser;
    }

    /**
     * Given a list of appointments for a date, create views for each appointment, and add them to the view.
     * Rows are taken from the reusable cache when available.
     */
    private void setAppointmentsByDate(List<CalendarItem> calendarItems, boolean pastDate, boolean today, Date timeNow, Date date, int dayForFiltering, Day dayBeingRendered, boolean isLastDayOfMonth, int dayOfMonth) {
        for (int i = 0; i < calendarItems.size(); i++) {
            CalendarItem item = calendarItems.get(i);
            // An item counts as past when the whole day is past, or when it is a timed item today
            // whose end has already passed. All-day items today never count as past.
            boolean past = pastDate || (today && !item.isAllDay() && timeNow.after(item.getEndDate()));
            CalendarItemRow appt = null;
            if (mReusableAppointments != null && !mReusableAppointments.isEmpty()) {
                // Rows are taken from the tail of the shared cache, which setDay fills from every
                // day that shares it. setAppointmentRow must reset every field, because a reused
                // row still holds another item's state.
                appt = mReusableAppointments.removeLast();
            } else {
                appt = (CalendarItemRow) mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
            }
            setAppointmentRow(appt, item, past, date, i, calendarItems.size(), dayForFiltering, dayBeingRendered, isLastDayOfMonth, dayOfMonth);
            mAppts.addView(appt);
        }
    }

    private void updateNoApptsViewActiveState() {
        if (mNoApptsView != null) {
            ClientConfigurationProvider mClientConfig = ClientConfigurationProvider.getInstance(getContext());
            View locationForeground = mNoApptsView.findViewById(R.id.no_appts);
            int backgroundColor = (mIsActive) ? mClientConfig
                    .getBackgroundColor() : getContext().getResources()
                    .getColor(R.color.white);
            int headerColor = mClientConfig.getHeaderColor();

            // Create drawable for different states
            StateListDrawable background = new StateListDrawable();

            // StateListDrawable picks the first state that matches, so the pressed, selected and
            // focused states must come before the empty fallback added last.
            background.addState(new int[] { android.R.attr.state_empty }, new ColorDrawable(backgroundColor));
            background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(headerColor));
            // focused and selected
            background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(headerColor));
            background.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(headerColor));
            // regular if nothing else applies
            background.addState(new int[] {}, new ColorDrawable(backgroundColor));

            // Set the background drawable
            locationForeground.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns true only for Sundays. On a dense calendar every Sunday qualifies; otherwise only
     * Sundays an odd number of whole weeks away from mNow do. For example, a date 7 days after
     * mNow gives 1 week and shows an ad, while 14 days gives 2 and does not. For dates before mNow
     * the difference is negative, so Java's remainder is 0 or -1 and never equals 1.
     */
    private boolean showAdOnDay(Date date) {
        int day = DateUtils.getDayOfWeek(date);
        if ((day == Calendar.SUNDAY)) {
            if (mActivity.isDenseCalendar()) {
                return true;
            } else {
                long diff = date.getTime() - mNow;
                // Integer division truncates toward zero, so 13 days gives week 1 and 6 days gives
                // week 0.
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) / 7;
                if (days % 2 == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDay(Day day, Day originalDayTag, int numOfDay, boolean active,
                       CalendarAdapter adapter, boolean noAppointmentsClick) {
        // Only the flag is updated here, not the existing rows. Rows are rebuilt below, and
        // setAppointmentRow applies mIsActive to each one.
        if (mIsActive != active) {
            mIsActive = active;
        }

        mGold.setVisibility(View.GONE);

        Day displayDay = (originalDayTag != null) ? originalDayTag : day;

        // Rows must be harvested into the shared cache before removeAllViews below, or the
        // existing rows would be dropped and new ones inflated on every bind. Only CalendarItemRow
        // children are kept; placeholders, the teaser and ads are cached separately or not at all.
        if (mReusableAppointments != null) {
            for (int i = 0; i < mAppts.getChildCount(); i++) {
                View v = mAppts.getChildAt(i);
                if (v instanceof CalendarItemRow) {
                    mReusableAppointments.add((CalendarItemRow)v);
                }
            }
        }

        mAppts.removeAllViews();
        Date date = day.getDate();
        boolean isPastDate = day.isPast();
        boolean isToday = day.isToday();
        Date now = new Date();
        boolean isLastDayOfMonth = DateUtils.isLastDayOfMonth(date);
        int dayOfMonth = DateUtils.getDayOfMonth(date);

        setShadowVisible(numOfDay != 0);

        List<CalendarItem> calendarItems = day.getCalendarItems();
        boolean hassThirtyDayTeaser = ClientConfigurationProvider.getInstance(
                mActivity).canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser);
        // Headers show for every day when the feature is available, or otherwise only for days
        // before the teaser slot (count - 1). Days at or after the slot hide their header.
        if (hassThirtyDayTeaser || numOfDay < adapter.get30DayTeaserCount() - 1) { // Non 30 cal | 30cal before teaser
            String contentDescription = displayDay.getFullDayDisplay() + ","
                    + displayDay.getDateDisplay(getContext());
            mDateView.setText(displayDay.getDateDisplay(getContext()));
            mDateView.setContentDescription(contentDescription);
            mDayView.setText(displayDay.getDayDisplay().toUpperCase(Locale.US));
            mDayView.setContentDescription(null);
            // The day just before the teaser slot carries the gold label, and its date opens the
            // same upsell instead of the day view.
            if (!hassThirtyDayTeaser && numOfDay == adapter.get30DayTeaserCount() - 2) {
                mGold.setVisibility(View.VISIBLE);

                // clicking the date opens the same upsell as clicking the teaser
                mDateView.setOnClickListener(getTeaserListener(mActivity));
            } else {
                mDateView.setOnClickListener(new CalendarListViewWeek.DateHeaderListener(
                        mActivity, displayDay.getDate()));
            }
            setHeaderVisible(true);
        } else { // 30cal at or after teaser
            setHeaderVisible(false);
        }


        // A null list means the items are still loading and shows the dots. An empty list shows
        // the teaser on the teaser slot, or otherwise the no-appointments view.
        if (calendarItems == null || calendarItems.isEmpty()) {
            // Loading, teaser or no appointments placeholder

            View noAppts = null;
            if (calendarItems == null) {
                // Show animated # in cell
                noAppts = getLoadingDotsView();
            } else if (numOfDay == adapter.get30DayTeaserCount() - 1 &&
                       !hassThirtyDayTeaser) { // Teaser
                noAppts = getTeaser();
            } else { // No Items
                noAppts = getNoApptsView(date);
            }
            if (noAppts != null) {
                mAppts.addView(noAppts);
            }

        } else {
            // On the teaser slot the teaser replaces real items even when the day has some.
            if (numOfDay == adapter.get30DayTeaserCount() - 1
                    && !hassThirtyDayTeaser) {
                // Teaser
                mAppts.addView(getTeaser());
            } else {
                setAppointmentsByDate(calendarItems, isPastDate, isToday, now, date, numOfDay, day, isLastDayOfMonth, dayOfMonth);
            }
        }

        // Setup Ad Integration on Sundays selected by showAdOnDay
        if (noAppointmentsClick && showAdOnDay(date)) {
            View ad = mActivity.getInlineAd(date);
            if (ad != null) {
                mAppts.addView(ad);
            }
        }
    }

    private View setAppointmentRow(CalendarItemRow appt, CalendarItem item, boolean past, Date date, int dayIndex, int totalForDay, int numOfDay, Day dayBeingRendered, boolean isLastDayOfMonth, int dayOfMonth) {
        boolean isStandardHoliday = item.isRoutine();
        String subjectStr = item.description;
        boolean hasTurnAge = item.isBirthday();

        // fill in location or notes text
        appt.setLocation(null);
        appt.setNotes(null);

        // set member thumbnails and handle no birthday case
        LinearLayout birthdayAttendeeIcon = (LinearLayout)appt.findViewById(R.id.birthday_attendee_icon);
        FrameLayout birthdayIcon = (FrameLayout)appt.findViewById(R.id.birthday_icon);

        boolean needToShowBirthdayIcon = false;
        // Only a birthday with a known birth year and a negative age sets this. The row is still
        // added but set to GONE at the end.
        boolean beforeBirthYear = false;   // true if this occurrence lies before the birth year; the row is hidden.

        if (hasTurnAge) {
            BirthdayDetails details = item.getBirthdayDetails();
            if (details != null) {
                if (birthdayIcon != null) {
                    ActivityUtils.setupMemberBirthdayIcon(birthdayIcon, mActivity, details.mDetails.householdMember);
                    needToShowBirthdayIcon = true;
                }

                String turnStr = details.getTurnString(getResources(), null, false, mActivity.shouldShowCoolDateDiffs());
                if (turnStr != null) {
                    appt.setLocation(turnStr);
                }
                appt.setNotes(details.getNotesOrNotesPlain());

                beforeBirthYear = (details.mDetails.getBirthYear() > 0 && details.getBirthdayAge() < 0);
            }
        }  else if (item.isAppointment()){
            AppointmentDetails details = item.getAppointmentDetails();
            if (details != null) {
                CalendarItemDetails.Recurrence recurrence = details.mDetails.recurrence;
                // A recurrence whose text is missing or empty shows the saved-offline message in
                // place of the location.
                if (recurrence != null && (recurrence.text == null || recurrence.text.length == 0)) {
                    appt.setLocation(getResources().getString(R.string.message_saved_offline));
                } else {
                    appt.setLocation(details.mDetails.location);
                }
                appt.setNotes(details.getNotesOrNotesPlain());
            }
        } else if (item.isTodo()) {
            ToDoDetails details = item.getTodoListItemDetails();
            if (details != null) {
                // For to-dos, completion alone decides the past styling and overrides the
                // date-based value passed in.
                past = details.mDetails.completed;
            }
        } else if(item.isMeal()) {
            List<CalendarItemDetails.MealItem> meals = item.getPlannedMealItemDetails().mDetails.mealItems;
            // With 3 meals the subject becomes, for example, "Dinner (+2)". A single meal or a
            // null subject is left unchanged.
            if (meals != null && meals.size() > 1) {
                int multipleMeals = meals.size()-1;
                if(subjectStr != null){
                    subjectStr = subjectStr + " (+" + multipleMeals + ")";
                }

            }
        }

        if (birthdayAttendeeIcon != null) {
            birthdayAttendeeIcon.setVisibility(View.GONE);
        }

        if (birthdayIcon != null) {
            if (needToShowBirthdayIcon) {
                birthdayIcon.setVisibility(View.VISIBLE);
            } else {
                birthdayIcon.setVisibility(View.GONE);
            }
        }

        // fill in row
        appt.setSubject(subjectStr, isStandardHoliday, item.isMeal());

        boolean timeF24 = DateFormat.is24HourFormat(this.getContext());
        String timeStr = item
                .getStartTimeDisplay(getResources(), date, timeF24, false);
        String endTimeStr = item.getEndTimeDisplay(date, timeF24, false);

        appt.setStartTime(timeStr, isStandardHoliday);
        appt.setEndTime(endTimeStr);
        appt.setIsPast(past);
        appt.setActive(mIsActive);

        List<HouseholdMember> attendees;
        AccountPersonProvider mProvider = AccountPersonProvider.getInstance(mActivity);
        attendees = item.getAttendeeSet(mProvider, true);
        appt.setAttendees(attendees, false);
        // The content description template is chosen by which times are present and by the
        // attendees. The three attendee cases are: one specific member, several members, or
        // everyone (including an empty list). A start time with no end matches "All Day" literally
        // after trimming.
        if (isStartTimeNotNull(timeStr) && isEndTimeNotNull(endTimeStr)) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template5,
                        subjectStr,
                        timeStr,
                        endTimeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else if (!isForAllMembers(attendees)
                       && !isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template6,
                        subjectStr,
                        timeStr,
                        endTimeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template4,
                        subjectStr,
                        timeStr,
                        endTimeStr);
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            }
        } else if (isStartTimeNotNull(timeStr) && !isEndTimeNotNull(endTimeStr)
                   && timeStr.trim().equals("All Day")) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {

                String string = appt.getContext().getString(
                        R.string.calendar_appts_template2,
                        subjectStr,
                        timeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else if (!isForAllMembers(attendees)
                       && !isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template3,
                        subjectStr,
                        timeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template1,
                        subjectStr);
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            }
        } else if (isStartTimeNotNull(timeStr) && !isEndTimeNotNull(endTimeStr)
                   && !timeStr.trim().equals("All Day")) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template8,
                        subjectStr,
                        timeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else if (!isForAllMembers(attendees)
                       && !isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template9,
                        subjectStr,
                        timeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template7,
                        subjectStr,
                        timeStr);
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            }
        } else if (!isStartTimeNotNull(timeStr) && isEndTimeNotNull(endTimeStr)) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template11,
                        subjectStr,
                        endTimeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else if (!isForAllMembers(attendees)
                       && !isListOfOne(attendees)) {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template12,
                        subjectStr,
                        endTimeStr,
                        getAttendeesStr(attendees));
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            } else {
                String string = appt.getContext().getString(
                        R.string.calendar_appts_template10,
                        subjectStr,
                        endTimeStr);
                View view = appt.findViewById(R.id.appointment_text);
                view.setContentDescription(string);
            }
        }

        appt.findViewById(R.id.loading_dots).setVisibility(View.GONE);
        appt.findViewById(R.id.no_appts).setVisibility(View.GONE);
        appt.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
        appt.findViewById(R.id.btm_row).setVisibility(View.VISIBLE);
        appt.findViewById(R.id.btm_spacer).setVisibility(View.GONE);
        appt.findViewById(R.id.start_time_container).setVisibility(View.VISIBLE);

        appt.findViewById(R.id.start_time_container).setMinimumWidth(mWeekViewLeftWidth);
        appt.findViewById(R.id.end_time_container).setMinimumWidth(mWeekViewLeftWidth);
        appt.findViewById(R.id.partial_border_spacer).setMinimumWidth(mWeekViewLeftWidth);

        // The full border is hidden only on the last row of the day, so no divider trails the
        // final item.
        if (dayIndex == totalForDay - 1) {
            appt.findViewById(R.id.complete_border).setVisibility(View.GONE);
        }
        else {
            appt.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
        }
        appt.findViewById(R.id.partial_border).setVisibility(View.GONE);

        CalendarItemClickListener listener = new CalendarItemClickListener(item, dayBeingRendered);
        appt.setOnClickListener(listener);
        appt.setOnLongClickListener(listener);
        // The tag holds {index within the day, day number}.
        appt.setTag(new Integer[] {
                Integer.valueOf(dayIndex), Integer.valueOf(numOfDay) });

        if (beforeBirthYear) {
            appt.setVisibility(View.GONE);
        } else {
            appt.setVisibility(View.VISIBLE);
        }

        return appt;
    }

    public class CalendarItemClickListener implements OnClickListener, OnLongClickListener{

        private final CalendarItem mCalendarItem;
        private final Day mDay;

        public CalendarItemClickListener(CalendarItem calendarItem, Day day) {
            mCalendarItem = calendarItem;
            mDay = day;
        }

        @Override
        public boolean onLongClick(View v) {

            final QuickActionWindow qa = new QuickActionWindow(mActivity, v, false);

            qa.addViewItem(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  mActivity.viewAppointment(mCalendarItem, mDay.getDate());
                qa.delayedDismiss();
              }
            });
            // Copy is offered only for ordinary appointments, not for birthdays, meals or to-dos.
            if (!mCalendarItem.isBirthday() && !mCalendarItem.isMeal() && !mCalendarItem.isTodo()) {
                qa.copyViewItem(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      mActivity.copyAppointment(mCalendarItem, mDay);
                    qa.delayedDismiss();
                  }
                });
            }
            // Edit and delete are both withheld from read-only items.
            if (!mCalendarItem.isReadOnly()) {
                qa.addEditItem(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      mActivity.editAppointment(mCalendarItem, mDay);
                    qa.delayedDismiss();
                  }
                });
            }
            if (!mCalendarItem.isReadOnly()) {
                qa.addDeleteItem(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      mActivity.deleteAppointment(mCalendarItem, mDay);
                    qa.delayedDismiss();
                  }
                });
            }
            qa.show();
            return true;
        }

        @Override
        public void onClick(View v) {
            mActivity.viewAppointment(mCalendarItem, mDay.getDate());
        }

    }

    /**
     * Set whether the Widget is active or not, updating the appointment rows and the no-appointments view.
     * @param on true to make the day active
     */
    public void setActive(boolean on) {
        // Rows are switched before the flag changes. The no-appointments background is rebuilt
        // afterward because it reads mIsActive.
        if (mIsActive != on) {
            setAppointmentsActive(on);
            mIsActive = on;
            updateNoApptsViewActiveState();
        }
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    /**
     * Sets the active state for all cal items in the view.
     * @param on the active state to apply
     */
    private void setAppointmentsActive(boolean on) {
        for (int i = 0; i < mAppts.getChildCount(); i++) {
            View view = mAppts.getChildAt(i);
            if (view instanceof CalendarItemRow) {
                ((CalendarItemRow)view).setActive(on);
            }
        }
    }

    /**
     * Set whether the date and day header of the DayView is visible or not
     * @param on true to show the header
     */
    public void setHeaderVisible(boolean on) {
        mDateDayContainer.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void setShadowVisible(boolean on) {
        mShadow.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private static boolean isStartTimeNotNull(final String timeStr) {
        return ((timeStr != null) && (timeStr.trim().length() > 0));
    }

    private static boolean isEndTimeNotNull(final String endTimeStr) {
        return ((endTimeStr != null) && (endTimeStr.trim().length() > 0));
    }

    private static boolean isListOfOne(final List<HouseholdMember> attendees) {
        return attendees.size() == 1;
    }

    private static boolean isForAllMembers(final List<HouseholdMember> attendees) {
        // An empty list is treated as all members, as is a first attendee named exactly "All".
        return  (!attendees.isEmpty()) ? (attendees.get(0).getName()
                                                       .equals("All")) : true;
    }

    /**
     * Each member is followed by " , ", including the last, so two members give "A , B , ".
     */
    private static String getAttendeesStr(final List<HouseholdMember> attendees) {
        String str = "";
        StringBuilder sb = new StringBuilder();
        for (final HouseholdMember h : attendees) {
            sb.append(h);
            sb.append(" , ");
        }
        str = sb.toString();
        return str;
    }

}
