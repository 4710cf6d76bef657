/*
 * Renders one day of a birthday calendar list. setDay moves the current CalendarItemRow children
 * into the recycle pool and clears the container. It then picks month-header and shadow visibility
 * and adds either one filled row per calendar item (doAppointment) or a single placeholder for an
 * empty or loading day (setEmptyBirthdayRow). Those choices depend on whether the hosting
 * activity's list is expanded; in collapsed mode they also depend on the adapter's answers about
 * which rows of the month are visible, hidden or loading. The context must be a
 * ViewBirthdayItemList, and onFinishInflate must bind the child views before setDay runs.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewBirthdayItemList;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.BirthdayDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 *  Birthday view of a particular day
 */
public class CalendarBirthdaysViewDay extends LinearLayout {
    private LinearLayout mAppts;
    private TextView mBirthdayMonthView;
    private FrameLayout mDateDayContainer;
    private View mLoadingDotsView = null;
    private LayoutInflater mInflater;
    private View mShadow;
    private ViewBirthdayItemList mActivity;
    /**
     * Pool of detached rows, passed in through setReusableAppointmentsCache rather than created
     * here, so one list can feed several day views; when it is null nothing is recycled and every
     * row is inflated fresh.
     */
    private LinkedList<CalendarItemRow> mReusableAppointments;
    private boolean mIsActive;
    /**
     * Pixel width from a dimension resource, applied as the minimum width of each row's time
     * columns and border spacer so the left column lines up across rows.
     */
    private int mBirthdayViewLeftWidth;

    public CalendarBirthdaysViewDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if this view is inflated with any other context, so
        // the layout may only be used inside that activity.
        mActivity = (ViewBirthdayItemList) context;
        mInflater = mActivity.getLayoutInflater();
        mBirthdayViewLeftWidth = getContext().getResources().getDimensionPixelSize(R.dimen.birthday_left_column_width);
    }

    @Override
    protected void onFinishInflate() {
        mAppts = (LinearLayout) findViewById(R.id.appointments);
        mBirthdayMonthView = (TextView) findViewById(R.id.birthday_month);
        mDateDayContainer =  (FrameLayout) findViewById(R.id.date_day_container);
        mShadow = findViewById(R.id.shadow);
    }

    public void setReusableAppointmentsCache(LinkedList<CalendarItemRow> appointmentsCache) {
        mReusableAppointments = appointmentsCache;
    }

    /**
     * Inflated once and kept; attachToRoot is false so the later addView in setDay is what
     * attaches it, and it is skipped by the recycle loop because it is not a CalendarItemRow.
     */
    private View getLoadingDotsView() {
        if (mLoadingDotsView == null) {
            mLoadingDotsView = mInflater.inflate(R.layout.appointment_loading_dots, mAppts, false);
        }
        return mLoadingDotsView;
    }

    public void setDay(Day day, Day nextDay, int position, boolean isActive, CalendarAdapterBirthdays calendarAdapterBirthdays) {
        if (mIsActive != isActive) {
            mIsActive = isActive;
        }

        // Header text and header click target come from nextDay when it is non-null; the date,
        // items and borders always come from day.
        Day displayDay = nextDay != null ? nextDay : day;

        boolean expanded = mActivity.listIsExpanded();

        //get reusable cached CalendarItemRow objects to reuse
        if (mReusableAppointments != null) {
            // Rows must be collected before removeAllViews below, otherwise they would be dropped
            // and every rebind would inflate new rows.
            for (int i = 0; i < mAppts.getChildCount(); i++) {
                View child = mAppts.getChildAt(i);
                if (child instanceof CalendarItemRow) {
                    mReusableAppointments.add((CalendarItemRow) child);
                }
            }
        }

        mAppts.removeAllViews();

        Date date = day.getDate();
        boolean p = day.isPast();
        boolean isToday = day.isToday();
        Date todayAndNow = new Date();

        // In expanded mode the first and last rows of a month are simply day 1 and the last
        // calendar day; collapsed mode replaces both with the adapter's view of which rows are
        // still visible.
        boolean lastDOM = DateUtils.isLastDayOfMonth(date);
        boolean lastRowOfMonth = lastDOM;
        int daynum = DateUtils.getDayOfMonth(date);
        boolean firstRowOfMonth = (daynum == 1);

        if (!expanded) {
            lastRowOfMonth = !calendarAdapterBirthdays.moreVisibleRowsInMonth(date);
            firstRowOfMonth = !calendarAdapterBirthdays.previousVisibleRowsInMonth(date);
        }

        // A month header follows the last day of every month except December, when the list is
        // expanded or the next month is not hidden. For example, Jan 31 gets a header labelled
        // with displayDay's month, while Dec 31 never gets one.
        if (DateUtils.getMonth(date) != Calendar.DECEMBER && lastDOM &&
                (expanded || !calendarAdapterBirthdays.nextMonthIsHidden(date))) {
            mBirthdayMonthView.setText(displayDay.getMonthDisplay(false, true));
            mBirthdayMonthView.setVisibility(View.VISIBLE);
            mBirthdayMonthView.setOnClickListener(new CalendarListViewBirthdays.DateHeaderListener(mActivity, DateUtils.getFirstOfMonth(displayDay.getDate())));
            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }

        // The shadow marks the first visible row of a month, but never on the very first list
        // position or inside a hidden month.
        if (position == 0 || !firstRowOfMonth || calendarAdapterBirthdays.monthIsHidden(date)) {
            setShadowVisible(false);
        } else {
            setShadowVisible(true);
        }

        List<CalendarItem> calItems = day.getCalendarItems();
        boolean loading = calItems == null;

        // In collapsed mode the loading flag is recomputed, so null items alone no longer count.
        // Only the last day of a month whose data the adapter reports as loading is treated as
        // loading. For example, a mid-month day with null items gives loading false but still
        // takes the empty branch because calItems is null.
        if (!expanded) {
            loading = lastDOM &&
                    calendarAdapterBirthdays.monthIsLoading(date);
        }

        if (loading || calItems == null || calItems.isEmpty()) {
            View myViewToAdd = null;

            if (!expanded) {
                // Collapsed empty days add nothing, so they take no space. The loading dots appear
                // only when no later row in the month is also loading.
                if (loading && !calendarAdapterBirthdays.moreLoadingRowsInMonth(date)) {
                    myViewToAdd = getLoadingDotsView();
                }
            } else {
                if (mReusableAppointments != null && !mReusableAppointments.isEmpty()) {
                    myViewToAdd = mReusableAppointments.removeLast();
                } else {
                    myViewToAdd = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
                }
                // Expanded mode always adds a placeholder row, so every day appears with its day
                // number even without items.
                myViewToAdd = setEmptyBirthdayRow((CalendarItemRow) myViewToAdd, date, lastRowOfMonth, loading, daynum);
            }
            if (myViewToAdd != null) {
                mAppts.addView(myViewToAdd);
            }
        } else {
            for (int i = 0; i < calItems.size(); i++) {
                CalendarItem calItem = calItems.get(i);

                boolean pastCalItem = (p ||
                        (isToday && !calItem.isAllDay() && todayAndNow.after(calItem.getEndDate())));

                View newAppt;
                if (mReusableAppointments != null && !mReusableAppointments.isEmpty()) {
                    newAppt = mReusableAppointments.removeLast();
                } else {
                    newAppt = mInflater.inflate(R.layout.calendaritem_row, mAppts, false);
                }
                // The item index and count decide which border the row draws and whether the day
                // number shows.
                newAppt = doAppointment((CalendarItemRow) newAppt, calItem, pastCalItem, date, i, calItems.size(), position, day, lastRowOfMonth, daynum);
                mAppts.addView(newAppt);
            }
        }
    }

    /**
     * Fill in details for one of the events for the rows in the calendar
     */
    private View doAppointment(CalendarItemRow row, CalendarItem calItem, boolean pastEvent, Date date, int whichCalItem, int totalCalItems, int position, Day day, boolean lastRowOfMonth, int daynum) {
        final boolean isRoutine = calItem.isRoutine();
        String myDesc = calItem.description;
        boolean showBirthdayHouseholdMember =  calItem.isBirthday();

        // Location and notes are cleared first because the row may be recycled from another day
        // and would otherwise keep its old text.
        row.setLocation(null);
        row.setNotes(null);

        LinearLayout attendeeIconFrame = (LinearLayout) row.findViewById(R.id.birthday_attendee_icon);
        FrameLayout birthdayIconFrame = (FrameLayout) row.findViewById(R.id.birthday_icon);
        boolean showAttendeeIconFrame = false;
        boolean showBirthdayIconFrame = false;
        HouseholdMember householdMember = null;

        // For a birthday item with details, the subject becomes the details name. The attendee
        // icon is shown only if the household has a matching member, and the location and notes
        // lines come from the details.
        if (showBirthdayHouseholdMember) {
            BirthdayDetails birthdayDetails = calItem.getBirthdayDetails();
            if (birthdayDetails != null) {
                myDesc = calItem.getBirthdayDetails().mDetails.name;
                Household household = mActivity.getHousehold();
                if (household != null) {
                    HouseholdMember member = household.getMember(birthdayDetails.mDetails.householdMember);
                    if (member != null) {
                        householdMember = member;
                        showAttendeeIconFrame = true;
                    }
                }

                // setLocation wraps this text in parentheses and hides the line when it is null or
                // blank.
                String location = birthdayDetails.getTurnString(getResources(), true, mActivity.shouldShowCoolDateDiffs());
                if (location != null) {
                    row.setLocation(location);
                }

                row.setNotes(birthdayDetails.getNotesOrNotesPlain());
            }
        }

        if (attendeeIconFrame != null) {
            if (showAttendeeIconFrame) {
                attendeeIconFrame.setVisibility(VISIBLE);
            } else {
                attendeeIconFrame.setVisibility(GONE);
            }
        }
        if (birthdayIconFrame != null) {
            if (showBirthdayIconFrame) {
                birthdayIconFrame.setVisibility(VISIBLE);
            } else {
                birthdayIconFrame.setVisibility(GONE);
            }
        }

        row.setSubject(myDesc, isRoutine);

        final boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        // The start-time column shows the day-of-month number, e.g. "7" on the 7th, rather than a
        // time of day.
        String startTime = String.valueOf(daynum);
        String endTime = calItem.getEndTimeDisplay(date, is24HourFormat, false /* isEndDateToday */);

        row.setStartTime(startTime, isRoutine);
        row.setEndTime(endTime);
        // Birthday rows always use the default, non-past text color.
        row.setIsPast(false);
        row.setActive(mIsActive);

        List<HouseholdMember> attendees = null;
        // The single member goes into the birthday icon container, because the second argument is
        // true.
        if (householdMember != null) {
            attendees = new ArrayList<HouseholdMember>();
            attendees.add(householdMember);
            row.setAttendees(attendees, true);
        }
        row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
        row.findViewById(R.id.no_appts).setVisibility(View.GONE);
        row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);

        // only show the start time on the first row
        if (whichCalItem != 0) {
            row.findViewById(R.id.start_time).setVisibility(View.GONE);
        }
        row.findViewById(R.id.btm_row).setVisibility(View.GONE);
        row.findViewById(R.id.btm_spacer).setVisibility(View.VISIBLE);
        row.findViewById(R.id.start_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
        row.findViewById(R.id.end_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
        row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mBirthdayViewLeftWidth);

        // the last item of the day shows the complete border unless it is the last row of the month
        if (whichCalItem == totalCalItems -1) {
            if (!lastRowOfMonth) {
                row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(R.id.complete_border).setVisibility(View.GONE);
            }
            row.findViewById(R.id.partial_border).setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.complete_border).setVisibility(View.GONE);
            row.findViewById(R.id.partial_border).setVisibility(View.VISIBLE);
        }

        // set a onclick listener
        CalendarItemClickListener click = new CalendarItemClickListener(calItem, day);
        // One listener object serves both the tap and the long press for this item.
        row.setOnClickListener(click);
        row.setOnLongClickListener(click);

        // tag the row with its position and item index
        row.setTag(new Integer[]{position, whichCalItem});

        return row;
    }

    /**
     * Resets every part of a possibly recycled row to an empty-day placeholder showing the day
     * number. Tapping it opens the date through DateHeaderListener, and any long-press listener
     * from an earlier item is removed.
     */
    private View setEmptyBirthdayRow(CalendarItemRow row, Date date, boolean lastRowOfMonth, boolean loading, int daynum) {
        row.findViewById(R.id.start_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
        row.findViewById(R.id.end_time_container).setMinimumWidth(mBirthdayViewLeftWidth);
        row.findViewById(R.id.partial_border_spacer).setMinimumWidth(mBirthdayViewLeftWidth);
        row.findViewById(R.id.appointment_text).setVisibility(View.VISIBLE);
        row.findViewById(R.id.btm_row).setVisibility(View.GONE);
        row.findViewById(R.id.btm_spacer).setVisibility(View.VISIBLE);

        // hide the full border on the last row of the month, otherwise show it
        if (lastRowOfMonth) {
            row.findViewById(R.id.complete_border).setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.complete_border).setVisibility(View.VISIBLE);
        }

        String startTime = String.valueOf(daynum);

        row.setStartTime(startTime, false);
        row.setLocation(null);
        row.findViewById(R.id.birthday_attendee_icon).setVisibility(GONE);
        row.findViewById(R.id.birthday_icon).setVisibility(GONE);
        row.setNotes(null);
        row.setSubject(null, false);
        row.setIsPast(false);
        row.setActive(mIsActive);
        // Both attendee containers are cleared, since a recycled row may hold icons in either one.
        row.setAttendees(null, true);
        row.setAttendees(null, false);
        row.findViewById(R.id.partial_border).setVisibility(View.GONE);

        row.setOnClickListener(new CalendarListViewBirthdays.DateHeaderListener(mActivity, date));
        row.setOnLongClickListener(null);

        if (loading) {
            row.findViewById(R.id.loading_dots).setVisibility(View.VISIBLE);
        } else {
            row.findViewById(R.id.loading_dots).setVisibility(View.GONE);
            // In collapsed mode a non-loading placeholder hides its text, border and spacer,
            // leaving little more than the row itself.
            if (!mActivity.listIsExpanded()) {
                row.findViewById(R.id.appointment_text).setVisibility(View.GONE);
                row.findViewById(R.id.complete_border).setVisibility(View.GONE);
                row.findViewById(R.id.btm_spacer).setVisibility(View.GONE);
            }
        }
        row.findViewById(R.id.no_appts).setVisibility(View.GONE);
        return row;
    }

    /**
     * Children are updated only when the state changes; each row then rebuilds its background for
     * the new state.
     */
    public void setActive(boolean active) {
        if (mIsActive != active) {
            setAppointmentsActive(active);
            mIsActive = active;
        }
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    private void setAppointmentsActive(boolean active) {
        for (int i = 0; i < mAppts.getChildCount(); i++) {
            View child = mAppts.getChildAt(i);
            if (child instanceof CalendarItemRow) {
                ((CalendarItemRow) child).setActive(active);
            }
        }
    }

    public void setHeaderVisible(boolean visible) {
        mDateDayContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShadowVisible(boolean visible) {
        mShadow.setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * A tap opens the item. A long press opens a quick-action window with a view action, plus edit
     * and delete actions when the item is not read-only.
     */
    public class CalendarItemClickListener implements OnClickListener, OnLongClickListener {
        private CalendarItem mCalendarItem;
        private Day mDay;

        public CalendarItemClickListener(CalendarItem calendarItem, Day day) {
            mCalendarItem = calendarItem;
            mDay = day;
        }

        @Override
        public boolean onLongClick(View v) {
            final QuickActionWindow qa = new QuickActionWindow(mActivity, v, false);

            // view item
            qa.addViewItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.viewAppointment(mCalendarItem, mDay);
                    // Each action dismisses the window after handing the item and its day to the
                    // activity.
                    qa.delayedDismiss();
                }
            });

            if (!mCalendarItem.isReadOnly()) {
                // edit item
                qa.addEditItem(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.editAppointment(mCalendarItem, mDay);
                        qa.delayedDismiss();

                    }
                });

                // delete item
                qa.addDeleteItem(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.deleteAppointment(mCalendarItem, mDay);
                        qa.delayedDismiss();
                    }
                });
            }

            qa.show();
            // Returning true consumes the long press.
            return true;
        }

        @Override
        public void onClick(View v) {
            mActivity.viewAppointment(mCalendarItem, mDay);
        }
    }
}
