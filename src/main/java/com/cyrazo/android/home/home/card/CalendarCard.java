/*
 * Builds the calendar card for the Today screen, sorting today's and tomorrow's calendar items
 * into "now", "later" and "tomorrow" sections. setUpData must run before getView, because
 * setUpView reads the three lists and mUseIue that setUpData fills. Views are rebuilt on every
 * getView call, capped at MAXIMUM_CALENDAR_ITEMS rows across the sections plus a "more" line.
 * Dismissing stores the shown item ids in preferences, and setUpData brings the card back once any
 * item's id is not in that stored set. For new accounts the IUE layout is shown instead, until it
 * is dismissed or the add button is tapped.
 */
package com.cyrazo.android.home.home.card;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity;
import com.cyrazo.android.home.calendar.enums.CalendarActivityResultType;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CalendarCard extends AbstractCard {

    /**
     * Set by setUpData for a new account whose IUE card has not been dismissed. It picks the IUE
     * layout in setUpView and the IUE branch in onDismiss and onUndoDismiss.
     */
    private boolean mUseIue;

    /**
     * Four attendee dot slots per row; when a row has a fifth attendee, the first slot becomes a
     * plus sign instead.
     */
    private static final int[] DOT_IDS = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4};
    /**
     * Caps the rows kept across all three sections, and is also the "now" size at which later
     * items are merged into "now".
     */
    private static final int MAXIMUM_CALENDAR_ITEMS = 10;

    /**
     * A non-null view lets setUpData skip reloading for changes that are not calendar items;
     * setting it to null forces a reload on the next change.
     */
    private ViewGroup mView = null;
    /**
     * Dismissed-id string as it was before the last onDismiss, kept so onUndoDismiss can put it
     * back.
     */
    private String mPreviousDismissedEvents = "";

    /**
     * Replaced with new lists by each full setUpData run; the empty starting lists mean a view
     * built before any data has no rows.
     */
    private List<CalendarItem> mNowItems = new LinkedList<>();
    private List<CalendarItem> mLaterItems = new LinkedList<>();
    private List<CalendarItem> mTomorrowItems = new LinkedList<>();

    /**
     * Stays -1 until setUpData counts items; the IUE path returns before it is updated.
     */
    private int mAppointmentCount = -1;
    /**
     * Only ever set to true here, so only the first add click on this card instance opens the
     * editor.
     */
    private boolean mNewAppointmentClicked = false;

    public CalendarCard(TodayActivity todayActivity, CoziTodayListAdapter listAdapter) {
        super(todayActivity, listAdapter);
    }

    @Override
    public void onResume() {
        mCallAnalyticsCardShown = true;
    }

    @Override
    public boolean setUpData(final ResourceState.CoziDataType dataType) {
        // The IUE path returns before loading any calendar data, so the item lists keep whatever
        // they held before.
        if (mActivity.newAccountIUE && !PreferencesUtils.getBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, false)) {
            mUseIue = true;
            return true;
        }

        // A null dataType, as passed by onDismiss, always falls through to a full reload.
        if (mView != null && dataType != null && !ResourceState.CoziDataType.CALENDAR_ITEM.equals(dataType)) {
            // only view updates for calendar item changes
            return true;
        } else {
            mView = null;
        }

        final CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);
        final Date today = DateUtils.getUncachedToday();
        final Day day = calendarProvider.getDay(today, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, true);
        final Day tomorrow = calendarProvider.getDay(DateUtils.getDatePlusDays(today,1), CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, true);


        // Returning false hides the card whenever either day or its item list is missing.
        if (day == null || tomorrow == null || day.getCalendarItems() == null || tomorrow.getCalendarItems() == null) {
            return false;
        }
        mUseIue = false;

        mNowItems = new ArrayList<>();
        mLaterItems = new ArrayList<>();
        mTomorrowItems = new ArrayList<>();
        boolean newItem = false;
        // The ids written by onDismiss; an id missing from this set marks an item as new since the
        // last dismiss.
        final Set<String> previousIds = PreferencesUtils.delimitedStringToSet(PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR, ""));

        final Calendar now = Calendar.getInstance();
        final Date nowDate = now.getTime();
        final Date endOfNow = getEndOfNowWindow(now);
        // Example with the window 14:00 to 15:00: a 14:30 meeting goes to "now", a 16:00 one to
        // "later", and a 13:00 to 13:30 one overlaps neither branch and is dropped. An open to-do
        // always goes to "now".
        for (final CalendarItem item : day.getCalendarItems()) {

            //skip birthdays
            if (item.isBirthday())
                continue;

            // put the item in the correct list according to its effective dates.
            if (DateUtils.dateRangeOverlaps(nowDate, endOfNow, item.getStartDateTime(), item.getEndDateTime())
                    // OR is an open to do item (even though it spans all day, we need to show it even if it's not time yet.)
                    || (item.isTodo() && !item.getTodoListItemDetails().mDetails.completed)) {

                mNowItems.add(item);
                if (!newItem && !previousIds.contains(item.itemDetails.getId())) {
                    newItem = true;
                }
            } else if (item.getStartDateTime().after(endOfNow)) {

                mLaterItems.add(item);
                if (!newItem && !previousIds.contains(item.itemDetails.getId())) {
                    newItem = true;
                }
            }
        }
        // Tomorrow keeps every item except birthdays and completed to-dos; time of day plays no
        // part here.
        for (final CalendarItem item : tomorrow.getCalendarItems()) {
            //skip birthdays
            if (item.isBirthday())
                continue;
            //skip completed To Do list
            if(!item.isTodo() || !item.getTodoListItemDetails().mDetails.completed) {
                mTomorrowItems.add(item);
                if (!newItem && !previousIds.contains(item.itemDetails.getId())) {
                    newItem = true;
                }
            }
        }
        // if any item is new since the last dismiss, undismiss the card
        if (newItem) {
            // Clearing the stored dismissal means the card stays visible on later loads even if no
            // further item is new.
            PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_CARD, false);
        }

        final boolean show = !PreferencesUtils.getBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_CARD, false) || (newItem);
        // Counted before setUpView trims rows, so analytics receives the full number of items.
        mAppointmentCount = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();

        return show;

    }

    /**
     * Builds either the IUE layout or the three-section layout from the lists left by setUpData.
     * Rows are first added for every item and then trimmed to the cap.
     */
    private void setUpView() {
        final LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        if (mUseIue) {
            mView = (ViewGroup) layoutInflater.inflate(R.layout.cozi_today_calendar_card_iue, null);
            // Tapping the IUE card button goes through onAddAppointmentClick, which also marks the
            // IUE as dismissed.
            TodayActivity.createIueCard(mActivity, mView, //
                    mActivity.getString(R.string.cozi_today_get_calendar_title), //
                    mActivity.getString(R.string.cozi_today_iue_calendar_message), //
                    mActivity.getString(R.string.cozi_today_iue_calendar_bullet1), //
                    mActivity.getString(R.string.cozi_today_iue_calendar_bullet2), //
                    mActivity.getString(R.string.cozi_today_iue_calendar_button),//
                    R.drawable.im_calendar_white_16dp)
                    .findViewById(R.id.cozi_today_iue_card_button)//
                    .setOnClickListener(new View.OnClickListener() {//
                        @Override
                        public void onClick(final View view) {
                            onAddAppointmentClick();
                        }
                    });
            final ClientConfigurationProvider secProvider = ClientConfigurationProvider.getInstance(mActivity);
            mView.setBackgroundColor(secProvider.getCoziTodayIueBackgroundColor());
            return;
        }

        mView = (ViewGroup) layoutInflater.inflate(R.layout.cozi_today_calendar_card, null);

        TodayActivity.makeCardDot(R.drawable.im_calendar_white_16dp, (ImageView) mView.findViewById(R.id.icon), null,
                mActivity);

        // With ten or more "now" items the later items are appended to "now" and the later list
        // emptied. The header logic below then titles the merged section "today".
        if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
            mNowItems.addAll(mLaterItems);
            mLaterItems.clear();
        }

        final boolean is24Hour = DateFormat.is24HourFormat(mActivity);
        final ViewGroup now = mView.findViewById(R.id.now);
        for (final CalendarItem calendarItem : mNowItems) {
            now.addView(createCalendarCardRow(mActivity, calendarItem, is24Hour));
        }

        final ViewGroup later = mView.findViewById(R.id.later);
        for (final CalendarItem calendarItem : mLaterItems) {
            later.addView(createCalendarCardRow(mActivity, calendarItem, is24Hour));
        }

        final ViewGroup tomorrow = mView.findViewById(R.id.tomorrow);
        for (final CalendarItem calendarItem : mTomorrowItems) {
            tomorrow.addView(createCalendarCardRow(mActivity, calendarItem, is24Hour));
        }

        // Running total of rows kept. The sections are trimmed in the order now, later, tomorrow,
        // so earlier sections claim the slots first.
        int count = 0;

        // Example with 3 now, 5 later and 6 tomorrow rows: now keeps 3 (count 3), later keeps 5
        // (count 8). Tomorrow has 2 free slots, so 4 rows are removed and a "more" line is added,
        // bringing count to 10.
        count = removeExtraItems(layoutInflater, count, now);
        count = removeExtraItems(layoutInflater, count, later);
        count = removeExtraItems(layoutInflater, count, tomorrow);

        final TextView nowHeader = mView.findViewById(R.id.now_header);
        final TextView laterHeader = mView.findViewById(R.id.later_header);

        // add content description for "UPCOMING" section header
        if (mView != null) {
            // The header id depends on whether any rows survived; the null check covers a layout
            // that lacks the chosen header.
            final TextView sectionHeader = mView.findViewById(count == 0 ? R.id.upcoming_header_iue : R.id.upcoming_header);
            if (sectionHeader != null) {
                sectionHeader.setContentDescription(sectionHeader.getText().toString() + mActivity.getString(R.string.cdesc_header));
            }
        }

        // remove the "now" label if no items in now
        if (mNowItems.isEmpty()) {
            now.setVisibility(View.GONE);
            nowHeader.setVisibility(View.GONE);
            laterHeader.setText(R.string.header_cozi_today_calendar_today);
        }
        // if all things are "now" and no later items, change the "now" label to "today"
        else if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
            nowHeader.setText(R.string.header_cozi_today_calendar_today);
            later.setVisibility(View.GONE);
            laterHeader.setVisibility(View.GONE);
        } else if (mLaterItems.isEmpty() && DateUtils.isTomorrow(new Date(System.currentTimeMillis() + 60 * 60 * 1000))) {
            nowHeader.setText(R.string.header_cozi_today_calendar_today);
            later.setVisibility(View.GONE);
            laterHeader.setVisibility(View.GONE);
        } else {
            now.setVisibility(View.VISIBLE);
            nowHeader.setVisibility(View.VISIBLE);

            later.setVisibility(View.VISIBLE);
            laterHeader.setVisibility(View.VISIBLE);
            nowHeader.setText(R.string.header_cozi_today_calendar_now);
            laterHeader.setText(R.string.header_cozi_today_calendar_later);
        }

        // A count of zero means no section kept a row, so the data panel is swapped for the
        // empty-state panel with its add button.
        mView.findViewById(R.id.cozi_today_calendar_data).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.cozi_today_calendar_iue).setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        if (count == 0) {
            final ClientConfigurationProvider secProvider = ClientConfigurationProvider.getInstance(mView.getContext());
            secProvider.applyHighContrastColor(mView.findViewById(R.id.cozi_today_no_events));
            final View addApt = mView.findViewById(R.id.add_appointment_button);
            addApt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener removes itself on the first tap, so repeated taps cannot start
                    // the editor again from this view.
                    addApt.setOnClickListener(null);
                    onAddAppointmentClick();
                }
            });
        }

        // Runs after trimming, so the placeholder row is never counted toward the cap.
        addNoAppointmentsMessage(layoutInflater, now);
        addNoAppointmentsMessage(layoutInflater, later);
        addNoAppointmentsMessage(layoutInflater, tomorrow);
    }


    /**
     * Marking the IUE as dismissed makes the next setUpData skip the IUE path. The editor's result
     * comes back to the activity under the CREATED_CALENDAR_ITEM ordinal as its request code.
     */
    public void onAddAppointmentClick() {
        if(!mNewAppointmentClicked) {
            mNewAppointmentClicked = true;
            // Remember that the user clicked on the "add event" link in the calendar card.
            PreferencesUtils.putBoolean(
                    mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
            Intent intent = new Intent(mActivity, EditCalendarItemActivity.class);
            intent.putExtra("mSelectedCalView", 0);
            mActivity.startActivityForResult(intent,
                    CalendarActivityResultType.CREATED_CALENDAR_ITEM.ordinal());
        }
    }

    /**
     * add() carries the hour into the next day. For example, at 23:30 it gives 00:30 of the next
     * date, and the day-of-month check clamps that to 23:59:59 today. At other times it gives now
     * plus one hour.
     */
    private Date getEndOfNowWindow(final Calendar now) {

        Calendar endOfNow = Calendar.getInstance();
        endOfNow.setTime(now.getTime());
        endOfNow.add(Calendar.HOUR_OF_DAY, 1);

        // Crossing midnight - set the time to 11:59:59pm
        if (endOfNow.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {

            // Restarts from now before setting the clock fields, because endOfNow already sits on
            // the next date and 23:59:59 would otherwise land tomorrow.
            endOfNow.setTime(now.getTime());

            endOfNow.set(Calendar.HOUR_OF_DAY, 23);
            endOfNow.set(Calendar.MINUTE, 59);
            endOfNow.set(Calendar.SECOND, 59);

        }

        return (endOfNow.getTime());
    }

    /**
     * Inflates one row showing the item's description, its start time and up to four attendee
     * colour dots.
     */
    private View createCalendarCardRow(final Activity activity, final CalendarItem calendarItem, boolean is24Hour) {
        final View view = activity.getLayoutInflater().inflate(R.layout.cozi_today_calendar_card_row, null);
        TextView description = view.findViewById(R.id.description);
        description.setText(calendarItem.description);
        description.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_appointment_description));
        description.setSingleLine(true);
        description.setHorizontalFadingEdgeEnabled(true);

        TextView time = view.findViewById(R.id.time);
        time.setText(CalendarItemViewExtensionKt.getStartTimeDisplay(calendarItem, mActivity.getResources(), is24Hour));
        time.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_appointment_time));

        final AccountPersonProvider aspProv = AccountPersonProvider.getInstance(activity);
        final HouseholdMember all = aspProv.getAllHouseholdMember();
        final ArrayList<HouseholdMember> members = aspProv.getMembers(false);
        final List<HouseholdMember> attendeesSet = calendarItem
                .getAttendeeSet(all, members, true);

        boolean tooMany = false;
        int indx = 0;
        // Example: with five attendees, slots 0 to 3 are filled, the fifth sets tooMany, and slot
        // one is then cleared and given the plus background. With exactly four attendees no plus
        // is shown.
        for (final HouseholdMember attendee : attendeesSet) {
            if (indx < DOT_IDS.length) {
                final FrameLayout dot = view.findViewById(DOT_IDS[indx]);
                ActivityUtils.setupMemberAttendeeDot(dot, activity, attendee
                        .getColorIndex());
            } else {
                tooMany = true;
                break;
            }
            indx++;
        }

        if (tooMany) {
            final FrameLayout dot = view.findViewById(R.id.icon_1);
            dot.removeAllViews();
            dot.setBackgroundResource(R.drawable.cozi_today_calendar_plus);
        }
        return view;
    }

    /**
     * Keeps at most freeSlots rows, plus one. A single extra row is left in place, while two or
     * more extra rows are removed and replaced by a "more" line naming how many were removed.
     * Example with count 10 and 3 rows: freeSlots is 0, all three rows go, and a "more" line
     * without the plus prefix remains; count rises by min(0, 1), which is 0. Only views are
     * removed, so the item lists still hold every item.
     */
    private int removeExtraItems(final LayoutInflater layoutInflater, int count, final ViewGroup table) {
        final int freeSlots = MAXIMUM_CALENDAR_ITEMS - count;
        final int extraCount = table.getChildCount() - freeSlots;
        // with only one extra row nothing is removed; it is shown in place of a "more" line
        if (extraCount > 1) {

            for (int xx = 0; xx < extraCount; ++xx) {
                table.removeViewAt(table.getChildCount() - 1);
            }

            final boolean someItems = table.getChildCount() > 0;
            if (extraCount > 1) {
                TodayActivity.addSimpleTextRowCalendarView(layoutInflater, table, R.layout.no_scheduled_events_calendar_extra_line, //
                        mActivity.getString(R.string.message_cozi_today_more_appointments, //
                                someItems ? mActivity.getString(R.string.message_cozi_today_plus) + " " : "", //
                                extraCount), "", true, false);
            } else {
                TodayActivity.addSimpleTextRowCalendarView(layoutInflater, table, R.layout.no_scheduled_events_calendar_extra_line, //
                        mActivity.getString(R.string.message_cozi_today_more_appointment, //
                                someItems ? mActivity.getString(R.string.message_cozi_today_plus) + " " : "", //
                                extraCount),"", true, false);
            }
        }

        // The added "more" line can push the child count one past freeSlots, so min keeps the
        // total from exceeding the cap.
        count += Math.min(freeSlots, table.getChildCount());

        return count;
    }

    /**
     * Gives each empty section a "no items" row so it never appears blank.
     */
    private void addNoAppointmentsMessage(final LayoutInflater inflater, final ViewGroup table) {
        if (table.getChildCount() == 0) {
            final String noEventsDisp = mActivity.getString(R.string.message_cozi_today_no_items);
            TodayActivity.addSimpleTextRowCalendarView(inflater, table, R.layout.no_scheduled_events_calendar_extra_line, noEventsDisp, noEventsDisp, true, true);
        }
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Calendar";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Calendar";
    }

    @Override
    protected int getAnalyticsNumItems() {
        // Reports the full count from setUpData, or -1 if that has not run.
        return mAppointmentCount;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public void onCardClick() {
        // Remember that the user clicked on a calendar card.
        PreferencesUtils.putBoolean(
                mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
        // Clicking the regular card also sets the IUE dismissed flag.
        mActivity.performCalendarClick();
    }

    @Override
    public View getView() {
        setUpView();
        return mView;
    }

    @Override
    public boolean onDismiss() {
        // Dismissing the IUE card reloads the regular data with a null type so a full reload
        // happens. The method returns true, removing the card, only when the regular card would
        // not be shown; otherwise the card stays and now holds regular content.
        if (mUseIue) {
            PreferencesUtils.putBoolean(
                    mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
            mUseIue = false;
            mCallAnalyticsCardShown = true;
            return !setUpData(null);
        }
        PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_CARD, true);

        if(!mUseIue) {
            int itemCount = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();
            // Example: with 15 items the first 10 ids are stored; with exactly 11 all are stored,
            // just as the view keeps a single extra row rather than replacing it.
            if(itemCount > MAXIMUM_CALENDAR_ITEMS + 1)
                itemCount = MAXIMUM_CALENDAR_ITEMS; //If there are more than max + 1 store the first 10.
            String storedIds ="";
            for (final CalendarItem item : mNowItems) {
                if(itemCount > 0) {
                    // Ids are stored in the order now, later, tomorrow, each followed by the "%@"
                    // separator, including the last one.
                    storedIds = storedIds + item.itemDetails.getId() + "%@";
                    itemCount --;
                }
            }
            for (final CalendarItem item : mLaterItems) {
                if(itemCount > 0) {
                    storedIds = storedIds + item.itemDetails.getId() + "%@";
                    itemCount --;
                }
            }
            for (final CalendarItem item : mTomorrowItems) {
                if(itemCount > 0) {
                    storedIds = storedIds + item.itemDetails.getId() + "%@";
                    itemCount --;
                }
            }

            // The old value is saved before it is overwritten so that undo can put it back.
            mPreviousDismissedEvents = PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR, "");
            PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR, storedIds);
        }
        return true;
    }

    @Override
    public void onUndoDismiss() {
        if (mUseIue) {
            PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
        } else {
            PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_CARD, false);
            PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR, mPreviousDismissedEvents);
        }
    }
}
