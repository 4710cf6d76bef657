/*
 * Builds a card listing today's and tomorrow's calendar items, or an IUE layout instead. setUpData
 * fetches both days and sorts today's items into a short now window and a later group. It also
 * collects tomorrow's items and uses stored dismissal preferences to decide whether the card
 * shows. getView then calls setUpView, which inflates rows from those three lists and caps the
 * total near MAXIMUM_CALENDAR_ITEMS, adding a more-appointments row. onDismiss stores the ids of
 * the listed items so the card stays hidden until an item outside that set appears, and
 * onUndoDismiss puts the earlier values back.
 */
package com.cyrazo.android.today;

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
import com.cyrazo.android.activity.EditCalendarItem;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Card that shows calendar items for today and tomorrow
 */
public class CalendarCard extends AbstractCard {

    /**
     * Maximum total number of calendar items shown in the card.
     */
    private static final int MAXIMUM_CALENDAR_ITEMS = 10;

    /**
     * Array of layout ids, one for each possible member attendee "dot"
     */
    private static final int[] DOT_IDS = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4,};

    /**
     * Picks the IUE layout in setUpView; setUpData sets it and onDismiss clears it.
     */
    private boolean mUseIue;
    /**
     * Last inflated card view; while it is non-null, a data change of a non-calendar type skips
     * the reload in setUpData.
     */
    private ViewGroup mView = null;
    /**
     * The dismissed-id string as it was just before the last normal dismiss, written back by
     * onUndoDismiss.
     */
    private String mPreviousDismissedEvents = "";
    /**
     * Sum of the three lists at the last reload, reported to analytics.
     */
    private int mAppointmentCount;
    /**
     * Set on the first add-appointment tap so that repeated taps don't launch the editor again;
     * nothing in this class clears it.
     */
    private boolean mNewAppointmentClicked;


    /**
     * List of items for the "Right now" section
     */
    private List<CalendarItem> mNowItems = new LinkedList<>();

    /**
     * List of items for the "Later" section
     */
    private List<CalendarItem> mLaterItems = new LinkedList<>();

    /**
     * List of items for the "Tomorrow" section
     */
    private List<CalendarItem> mTomorrowItems = new LinkedList<>();

    public CalendarCard(CoziTodayListView activity, CoziTodayListAdapter listAdapter) {
        super(activity, listAdapter);

        // -1 until setUpData has loaded and counted calendar data once.
        mAppointmentCount = -1;
        mNewAppointmentClicked = false;
    }

    @Override
    public void onResume() {
        // Sets the inherited analytics flag again on every resume; onDismiss also sets it when the
        // IUE is dismissed.
        mCallAnalyticsCardShown = true;
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        boolean showCard;

        // A new account that has not dismissed the IUE gets the IUE card every time, and no
        // calendar data is loaded.
        if (mActivity.NEW_ACCOUNT_IUE && !PreferencesUtils.getBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, false)) {
            mUseIue = true;
            return true;
        } else if (mView == null || type == null || ResourceState.CoziDataType.CALENDAR_ITEM.equals(type)) {
            // Dropping the view means the next getView reflects the new lists; a null type, as
            // onDismiss passes, always takes this path.
            mView = null;
            CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);

            // Today is read once and tomorrow is derived from it, so both days come from the same
            // instant.
            Date today = DateUtils.getUncachedToday();

            // get calendar events for today and tomorrow
            Day todayDay = calendarProvider.getDay(today, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, true);
            Day tomorrowDay = calendarProvider.getDay(DateUtils.getDatePlusDays(today, 1), CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, true);
            // A missing day or item list hides the card and leaves the old lists and mUseIue
            // unchanged.
            if (todayDay == null || tomorrowDay == null) {
                // There are problems getting calendar events, so do not show the card
                return false;
            } else if (todayDay.getCalendarItems() == null || tomorrowDay.getCalendarItems() == null) {
                // There are problems getting calendar events, so do not show the card
                return false;
            }

            mUseIue = false;

            // Fresh lists on each reload so no items carry over; setUpView may later append the
            // later items to mNowItems.
            mNowItems = new ArrayList<>();
            mLaterItems = new ArrayList<>();
            mTomorrowItems = new ArrayList<>();

            // Ids that onDismiss recorded for the items listed when the card was last dismissed.
            Set<String> dismissedEvents = PreferencesUtils.delimitedStringtoSet(PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, ""));
            // Becomes true once any kept item has an id outside that set.
            boolean hasUndismissedItem = false;
            showCard = true;
            Calendar now = Calendar.getInstance();
            Date nowDate = now.getTime();
            // At 14:20 the window runs to 15:20; at 23:30 it stops at 23:59:59 today.
            Date endOfNowWindow = getEndOfNowWindow(now);

            for (CalendarItem item : todayDay.getCalendarItems()) {
                if (item.isBirthday()) {
                    continue;
                }
                if (DateUtils.dateRangeOverlaps(nowDate, endOfNowWindow, item.getStartDateTime(), item.getEndDateTime())
                        || (item.isTodo() && !item.getTodoListItemDetails().mDetails.completed)) {
                    // The flag stays false only when it was false and this id was dismissed;
                    // otherwise it becomes true. With dismissed ids {A} and now items A then B, it
                    // is false after A and true after B.
                    if (!hasUndismissedItem && dismissedEvents.contains(item.itemDetails.getId())) {
                        hasUndismissedItem = false;
                    } else {
                        hasUndismissedItem = true;
                    }
                    mNowItems.add(item);
                } else if (item.getStartDateTime().after(endOfNowWindow)) {
                    mLaterItems.add(item);
                    // Same test for later items; the continue only ends this pass early.
                    if (hasUndismissedItem || !dismissedEvents.contains(item.itemDetails.getId())) {
                        hasUndismissedItem = true;
                    } else {
                        continue;
                    }
                }
            }

            for (CalendarItem item : tomorrowDay.getCalendarItems()) {
                if (item.isBirthday() || (item.isTodo() && item.getTodoListItemDetails().mDetails.completed)) {
                    continue;
                }
                mTomorrowItems.add(item);
                hasUndismissedItem = hasUndismissedItem || !dismissedEvents.contains(item.itemDetails.getId());
            }

            // Any item not yet dismissed clears the card-dismissed flag, so a dismissed card
            // returns once something new appears.
            if (hasUndismissedItem) {
                PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, false);
            }

            // The flag can still be set here only when no item is new, so this hides the card;
            // with no items at all, a dismissed card stays hidden too.
            if (PreferencesUtils.getBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, false)) {
                showCard = hasUndismissedItem;
            }

            mAppointmentCount = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();
        } else {
            // The change doesn't concern calendar data, so keep the existing view
            showCard = true;
        }

        return showCard;
    }

    /**
     * Inflates a new mView on every call, from mUseIue and the three lists as they stand.
     */
    private void setUpView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        if (mUseIue) {
            mView = (ViewGroup) inflater.inflate(R.layout.cozi_today_calendar_card_iue, null);
            View iueCard = CoziTodayListView.createIueCard(mActivity, mView, mActivity.getString(R.string.cozi_today_get_calendar_title),
                    mActivity.getString(R.string.cozi_today_iue_calendar_message),
                    mActivity.getString(R.string.cozi_today_iue_calendar_bullet1),
                    mActivity.getString(R.string.cozi_today_iue_calendar_bullet2),
                    mActivity.getString(R.string.cozi_today_iue_calendar_button),
                    R.drawable.im_calendar_white_16dp);

            // The IUE button opens the appointment editor.
            iueCard.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddAppointmentClick();
                }
            });

            final ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(mActivity);
            mView.setBackgroundColor(ccp.getCoziTodayIueBackgroundColor());
        } else {
            mView = (ViewGroup) inflater.inflate(R.layout.cozi_today_calendar_card, null);
            ImageView dot = (ImageView) mView.findViewById(R.id.icon);
            CoziTodayListView.makeCardDot(R.drawable.im_calendar_white_16dp, dot, null, mActivity);

            // With ten or more now items, the later items are appended to now and the later list
            // is emptied. This changes the lists themselves, so onDismiss later walks the items in
            // this merged order.
            if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
                mNowItems.addAll(mLaterItems);
                mLaterItems.clear();
            }

            // Read once and passed to each row so every time uses the device's 12 or 24 hour
            // setting.
            boolean is24HourFormat = DateFormat.is24HourFormat(mActivity);

            ViewGroup nowLayout = (ViewGroup) mView.findViewById(R.id.now);
            for (CalendarItem item : mNowItems) {
                nowLayout.addView(createCalendarCardRow(mActivity, item, is24HourFormat));
            }

            ViewGroup laterLayout = (ViewGroup) mView.findViewById(R.id.later);
            for (CalendarItem item : mLaterItems) {
                laterLayout.addView(createCalendarCardRow(mActivity, item, is24HourFormat));
            }

            ViewGroup tomorrowLayout = (ViewGroup) mView.findViewById(R.id.tomorrow);
            for (CalendarItem item : mTomorrowItems) {
                tomorrowLayout.addView(createCalendarCardRow(mActivity, item, is24HourFormat));
            }

            // Trimming runs in now, later, tomorrow order with a running count, so the earlier
            // sections keep their rows and the later ones lose theirs first once
            // MAXIMUM_CALENDAR_ITEMS is used up.
            int displayedItemsCount = 0;
            displayedItemsCount = removeExtraItems(inflater, displayedItemsCount, nowLayout);
            displayedItemsCount = removeExtraItems(inflater, displayedItemsCount, laterLayout);
            displayedItemsCount = removeExtraItems(inflater, displayedItemsCount, tomorrowLayout);

            TextView nowHeader = (TextView) mView.findViewById(R.id.now_header);
            TextView laterHeader = (TextView) mView.findViewById(R.id.later_header);
            if (mView != null) {
                // Which header gets the spoken suffix depends on whether any row is displayed.
                TextView upcomingHeader = (TextView) mView.findViewById(displayedItemsCount == 0 ? R.id.upcoming_header_iue : R.id.upcoming_header);
                if (upcomingHeader != null) {
                    upcomingHeader.setContentDescription(upcomingHeader.getText().toString() + mActivity.getString(R.string.cdesc_header));
                }
            }
            // No now items: the later section is titled as today. Ten or more: the merged now
            // section is titled today and later is hidden. Empty later while an hour from now is
            // already tomorrow, that is, during the day's last hour (3600000 ms): also titled
            // today with later hidden. Otherwise both sections show with now and later titles.
            if (mNowItems.isEmpty()) {
                nowLayout.setVisibility(View.GONE);
                nowHeader.setVisibility(View.GONE);
                laterHeader.setText(R.string.header_cozi_today_calendar_today);
            } else if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
                // we consolidated the now and later items due to a ton of items
                nowHeader.setText(R.string.header_cozi_today_calendar_today);
                laterLayout.setVisibility(View.GONE);
                laterHeader.setVisibility(View.GONE);
            } else if (mLaterItems.isEmpty() && DateUtils.isTomorrow(new Date(System.currentTimeMillis() + 3600000L))) {
                // all today events are 'now' events
                nowHeader.setText(R.string.header_cozi_today_calendar_today);
                laterLayout.setVisibility(View.GONE);
                laterHeader.setVisibility(View.GONE);
            } else {
                nowLayout.setVisibility(View.VISIBLE);
                nowHeader.setVisibility(View.VISIBLE);
                laterLayout.setVisibility(View.VISIBLE);
                laterHeader.setVisibility(View.VISIBLE);
                nowHeader.setText(R.string.header_cozi_today_calendar_now);
                laterHeader.setText(R.string.header_cozi_today_calendar_later);
            }

            // When no row is displayed, the data block gives way to the empty-state block with its
            // add-appointment button.
            mView.findViewById(R.id.cozi_today_calendar_data).setVisibility(displayedItemsCount == 0 ? View.GONE : View.VISIBLE);
            mView.findViewById(R.id.cozi_today_calendar_iue).setVisibility(displayedItemsCount == 0 ? View.VISIBLE : View.GONE);
            if (displayedItemsCount == 0) {
                final ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(mView.getContext());
                ccp.applyHighContrastColor(mView.findViewById(R.id.cozi_today_no_events));
                final View addAppointmentButton = mView.findViewById(R.id.add_appointment_button);
                addAppointmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes itself before launching, so a second tap on this
                        // view does nothing.
                        addAppointmentButton.setOnClickListener(null);
                        onAddAppointmentClick();
                    }
                });
            }

            // Runs after trimming, so only a section left with no rows at all gets the no-items
            // line, including sections hidden above.
            addNoAppointmentsMessage(inflater, nowLayout);
            addNoAppointmentsMessage(inflater, laterLayout);
            addNoAppointmentsMessage(inflater, tomorrowLayout);
        }
    }

    /**
     * At most once per card instance, marks the IUE dismissed and opens EditCalendarItem for a
     * result with request code 1 and mSelectedCalView 0.
     */
    public void onAddAppointmentClick() {
        if (!mNewAppointmentClicked) {
            mNewAppointmentClicked = true;
            PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
            Intent editCalEvent = new Intent(mActivity, EditCalendarItem.class);
            editCalEvent.putExtra("mSelectedCalView", 0);
            mActivity.startActivityForResult(editCalEvent, 1);
        }
    }

    /**
     * Figure out when the element has to move from 'now' window
     *
     * @param now the current calendar day
     * @return the end of the now window
     */
    private Date getEndOfNowWindow(Calendar now) {
        // A separate Calendar, so the caller's now is left unchanged.
        Calendar result = Calendar.getInstance();
        result.setTime(now.getTime());
        // add carries into the date, so 23:30 becomes 00:30 of the next day.
        result.add(Calendar.HOUR_OF_DAY, 1);
        // When the add does not cross a date boundary the day still matches and the one hour
        // window stands.
        if (result.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
            // if this works, we're in the 11PM hour
            // we have to roll completely to the end of the day
            result.setTime(now.getTime());
            // Only hour, minute and second are set, so the date and the milliseconds come from
            // now.
            result.set(Calendar.HOUR_OF_DAY, 23);
            result.set(Calendar.MINUTE, 59);
            result.set(Calendar.SECOND, 59);
        }

        return result.getTime();
    }

    /**
     * Builds one row: the description on a single faded line, the start time, and up to four
     * attendee dots.
     */
    private View createCalendarCardRow(Activity activity, CalendarItem item, boolean is24HourFormat) {
        // inflate the layout for this line item
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.cozi_today_calendar_card_row, null);

        TextView namePlate = (TextView) rowView.findViewById(R.id.description);
        namePlate.setText(item.description);
        namePlate.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_appointment_description));
        namePlate.setSingleLine(true);
        namePlate.setHorizontalFadingEdgeEnabled(true);

        TextView timeValue = (TextView) rowView.findViewById(R.id.time);
        timeValue.setText(item.getStartTimeDisplay(mActivity.getResources(), is24HourFormat));
        timeValue.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_appointment_time));

        boolean tooManyAttendeeDots = false;

        // Dots fill DOT_IDS in the set's iteration order.
        Set<HouseholdMember> householdMembers = item.getAttendeeSet(AccountPersonProvider.getInstance(activity), true);
        int i = 0;
        for (HouseholdMember member : householdMembers) {
            // Six attendees, for example, fill icon_1 to icon_4 with the first four and set the
            // flag for the other two.
            if (i < DOT_IDS.length) {
                FrameLayout frameLayout = (FrameLayout) rowView.findViewById(DOT_IDS[i++]);
                ActivityUtils.setupMemberAttendeeDot(frameLayout, activity, member.getColorIndex());
            } else {
                // this is a lot of members - more than our line can handle.
                // we've put in memberships 1-4
                tooManyAttendeeDots = true;
            }
        }

        if (tooManyAttendeeDots) {
            // Only the first dot becomes a plus, so the row shows the plus followed by attendees
            // two to four.
            FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.icon_1);
            frameLayout.removeAllViews();
            frameLayout.setBackgroundResource(R.drawable.cozi_today_calendar_plus);
        }

        return rowView;
    }

    /**
     * Trims a section so the running total stays within MAXIMUM_CALENDAR_ITEMS and returns the new
     * total. With 6 already shown and 8 rows here: max is 4, the last 4 rows are removed, a more
     * row counting 4 with the plus prefix is added, and 6 + min(4, 5) = 10 is returned.
     */
    private int removeExtraItems(LayoutInflater inflater, int displayedItemsCount, ViewGroup category) {
        int max = MAXIMUM_CALENDAR_ITEMS - displayedItemsCount;
        int itemsToRemove = category.getChildCount() - max;
        // Only two or more excess rows are trimmed; a single excess row stays, so a section can
        // show one row past its share. With the budget already used up, two or more rows are
        // replaced by the more row alone.
        if (itemsToRemove > 1) {
            for (int i = 0; i < itemsToRemove; i++) {
                category.removeViewAt(category.getChildCount() - 1);
            }

            // The plus prefix goes in only when some rows remain above the message.
            boolean nowSectionExists = category.getChildCount() > 0;

            if (itemsToRemove > 1) {
                CoziTodayListView.addSimpleTextRowCalendarView(inflater, category, R.layout.no_scheduled_events_calendar_extra_line,
                        mActivity.getString(R.string.message_cozi_today_more_appointments, nowSectionExists ? mActivity.getString(R.string.message_cozi_today_plus) + " " : "", itemsToRemove), "", true, false);
            } else {
                CoziTodayListView.addSimpleTextRowCalendarView(inflater, category, R.layout.no_scheduled_events_calendar_extra_line,
                        mActivity.getString(R.string.message_cozi_today_more_appointment, nowSectionExists ? mActivity.getString(R.string.message_cozi_today_plus) + " " : "", itemsToRemove), "", true, false);
            }
        }

        // min leaves the added message row uncounted and keeps the total at or below
        // MAXIMUM_CALENDAR_ITEMS, so later sections get a max of zero or more.
        return displayedItemsCount + Math.min(max, category.getChildCount());
    }

    private void addNoAppointmentsMessage(LayoutInflater inflater, ViewGroup layout) {
        if (layout.getChildCount() == 0) {
            CoziTodayListView.addSimpleTextRowCalendarView(inflater, layout, R.layout.no_scheduled_events_calendar_extra_line,
                    mActivity.getString(R.string.message_cozi_today_no_items), mActivity.getString(R.string.message_cozi_today_no_items), true, true);
        }
    }

    @Override
    public void onCardClick() {
        // Opening the calendar also retires the IUE.
        PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
        mActivity.performCalendarClick();
    }

    @Override
    public boolean onDismiss() {
        boolean hideCard;

        if (mUseIue) {
            PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
            mUseIue = false;
            mCallAnalyticsCardShown = true;

            // The IUE is marked dismissed first, so this reload takes the calendar branch; the
            // card stays in its normal form if data loads and the dismissal rules allow it.
            hideCard = !setUpData(null);

        } else {
            // A normal dismiss always hides the card and records the listed item ids.
            PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, true);
            hideCard = true;

            if (!mUseIue) {
                int itemsLeft = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();
                // Above MAXIMUM_CALENDAR_ITEMS + 1 items, only the first MAXIMUM_CALENDAR_ITEMS
                // ids in now, later, tomorrow order are recorded; otherwise all are. For example,
                // 15 items record 10 ids and 11 items record 11.
                if (itemsLeft > MAXIMUM_CALENDAR_ITEMS + 1) {
                    // hide all events that are displayed, except for the "you have more messages indicator"
                    itemsLeft = MAXIMUM_CALENDAR_ITEMS;
                }
                String dismissedEvents = "";

                for (CalendarItem item : mNowItems) {
                    if (itemsLeft > 0) {
                        // Each id is followed by the "%@" separator.
                        dismissedEvents += item.itemDetails.getId() + "%@";
                        itemsLeft--;
                    }
                }

                for (CalendarItem item : mLaterItems) {
                    if (itemsLeft > 0) {
                        dismissedEvents += item.itemDetails.getId() + "%@";
                        itemsLeft--;
                    }
                }

                for (CalendarItem item : mTomorrowItems) {
                    if (itemsLeft > 0) {
                        dismissedEvents += item.itemDetails.getId() + "%@";
                        itemsLeft--;
                    }
                }

                // The old value is kept for onUndoDismiss, and the new string replaces it rather
                // than adding to it, so ids from earlier dismissals drop out.
                mPreviousDismissedEvents = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, "");
                PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, dismissedEvents);
            }
        }

        return hideCard;
    }

    @Override
    public void onUndoDismiss() {
        if (mUseIue) {
           PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
        } else {
            // Clears the card-dismissed flag and restores the id string saved by the last normal
            // dismiss.
            PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, false);
            PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, mPreviousDismissedEvents);
        }
    }

    @Override
    public View getView() {
        // The view is rebuilt on every call from the current lists.
        setUpView();
        return mView;
    }

    @Override
    protected int getAnalyticsNumItems() {
        return mAppointmentCount;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Calendar";
    }


    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Calendar";
    }
}
