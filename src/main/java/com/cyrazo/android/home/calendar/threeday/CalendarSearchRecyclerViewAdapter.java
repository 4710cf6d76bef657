/*
 * Shows calendar search results in a RecyclerView as one flat list, where each day gets a header
 * row followed by one row per matching item. setSearchResponse flattens the response into three
 * maps keyed by adapter position (row type, owning day, item) and records where the selected day's
 * header sits and how many items it has. getItemCount, getItemViewType and onBindViewHolder read
 * only that stored state, so until setSearchResponse has run the list is empty. Binding an event
 * row goes through EventViewHolder into setAppointmentRow, which fills a CalendarItemRow by item
 * kind and builds a spoken description from the times and attendees. Tapping an event hands the
 * item's JSON and a date to the registered listener.
 */
package com.cyrazo.android.home.calendar.threeday;

import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperViewHolder;
import com.cyrazo.android.util.extension.BirthdayDetailsViewExtensionKt;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.android.widget.CalendarItemRow;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.model.CalendarSearchDay;
import com.cyrazo.data.model.CalendarSearchItem;
import com.cyrazo.data.model.CalendarSearchResponse;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Recurrence;
import com.cyrazo.data.model.ToDoDetails;
import com.cyrazo.data.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Flattens a day-grouped search response into header and event rows and draws the selected day's
 * group in the client's colours.
 */
public class CalendarSearchRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type values stored in mRowTypeMap; onCreateViewHolder builds a header only for this
     * value and an event row for any other.
     */
    public static int DAY_HEADER_VIEW_TYPE = 1;
    public static int EVENT_VIEW_TYPE = 0;
    /**
     * Holds an entry for every position from 0 to mListSize - 1, so getItemViewType can unbox its
     * lookup without a null check.
     */
    private final Map<Integer, Integer> mRowTypeMap = new HashMap();
    /**
     * Both header and item positions map to their day, which gives item rows their display date.
     */
    private final Map<Integer, CalendarSearchDay> mDayMap = new HashMap();
    /**
     * Only item positions have entries; header positions are absent. Keys are added in increasing
     * order, which suits SparseArray.append.
     */
    private final SparseArray<CalendarSearchItem> mItemMap = new SparseArray();
    private int mListSize = 0;
    /**
     * Count of item rows across all days, that is mListSize minus the number of headers.
     */
    private int mNumResults = 0;
    /**
     * Adapter position of the selected day's header row; binding measures the highlighted group
     * from it.
     */
    private int mSelectedDayListIndex = 0;
    /**
     * Number of item rows that come before the selected day's header.
     */
    private int mSelectedDayResultsIndex = 0;
    /**
     * Taken from the selected day's getSize(); the group range in onBindViewHolder assumes this
     * equals that day's item rows.
     */
    private int mSelectedDayEventCount = 0;
    private String mQuery = null;
    private OnCalendarSearchIteraction mListener = null;

    /**
     * May be null; clicks look the listener up when they happen, so setting it after binding still
     * takes effect.
     */
    public void setListener(OnCalendarSearchIteraction listener) {
        this.mListener = listener;
    }

    /**
     * Rebuilds all position state from scratch. Example: day A with 2 items and day B with 1 item,
     * B selected, gives header A at 0, items at 1 and 2, header B at 3, item at 4;
     * mSelectedDayListIndex is 3, mSelectedDayResultsIndex is 2, mListSize is 5 and mNumResults is
     * 3. If no day matches, the list index falls back to 0 while the results index and event count
     * keep their values from the previous call.
     */
    public void setSearchResponse(String query, CalendarSearchResponse response) {
        this.mQuery = query;
        List<CalendarSearchDay> days = response.getCalendarSearchDays();
        this.mRowTypeMap.clear();
        this.mDayMap.clear();
        this.mItemMap.clear();
        this.mSelectedDayListIndex = 0;
        int listIndex = 0;
        this.mListSize = 0;
        int resultIndex = 0;

        // Flatten the days into a header row followed by one row per item
        for(Iterator dayIterator = days.iterator(); dayIterator.hasNext(); ) {
            CalendarSearchDay day = (CalendarSearchDay)dayIterator.next();
            // response.selectedDay must be non-null, because equals is called on it.
            if (response.selectedDay.equals(day.getId())) {
                this.mSelectedDayListIndex = listIndex;
                this.mSelectedDayResultsIndex = resultIndex;
                this.mSelectedDayEventCount = day.getSize();
            }

            // The header takes the current position before the day's items, so a day with no items
            // still gets a header row.
            this.mRowTypeMap.put(listIndex, DAY_HEADER_VIEW_TYPE);
            this.mDayMap.put(listIndex, day);
            ++listIndex;
            Iterator itemIterator = day.getCalendarItems().iterator();

            while(itemIterator.hasNext()) {
                CalendarSearchItem item = (CalendarSearchItem)itemIterator.next();
                this.mRowTypeMap.put(listIndex, EVENT_VIEW_TYPE);
                this.mDayMap.put(listIndex, day);
                this.mItemMap.append(listIndex, item);
                ++listIndex;
                ++resultIndex;
            }
        }

        this.mListSize = listIndex;
        this.mNumResults = resultIndex;
        // A full refresh is used because any position may now hold a different row.
        this.notifyDataSetChanged();
    }

    public int getSelectedDayIndex() {
        return this.mSelectedDayListIndex;
    }

    /**
     * Positions come from RecyclerView within 0..mListSize - 1, all of which are keys in
     * mRowTypeMap.
     */
    public int getItemViewType(int position) {
        return this.mRowTypeMap.get(position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == DAY_HEADER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_search_date_header, parent, false);
            return new CalendarSearchRecyclerViewAdapter.DayHeaderViewHolder(view);
        } else {
            CalendarItemRow row = (CalendarItemRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.calendaritem_row, parent, false);
            return new CalendarSearchRecyclerViewAdapter.EventViewHolder(row);
        }
    }

    /**
     * Header rows are styled by whether they open the selected group. Item rows are marked active
     * when they fall inside it, and each gets a fresh click listener.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == DAY_HEADER_VIEW_TYPE) {
            CalendarSearchRecyclerViewAdapter.DayHeaderViewHolder dayHeaderViewHolder = (CalendarSearchRecyclerViewAdapter.DayHeaderViewHolder)holder;
            CalendarSearchDay day = this.mDayMap.get(position);
            boolean isSelectedGroup = this.mSelectedDayListIndex == position;
            // Matches the header right after the selected group's last item: header at 3 with 1
            // item gives 3 + 1 + 1 = 5.
            boolean isEndOfGroup = this.mSelectedDayListIndex + this.mSelectedDayEventCount + 1 == position;
            dayHeaderViewHolder.setCalendarSearchDay(day, isSelectedGroup, isEndOfGroup);
        } else {
            CalendarSearchRecyclerViewAdapter.EventViewHolder eventViewHolder = (CalendarSearchRecyclerViewAdapter.EventViewHolder)holder;
            final CalendarSearchItem item = this.mItemMap.get(position);
            final CalendarSearchDay day = this.mDayMap.get(position);
            final Date date = day.getDate();
            // Covers the positions strictly after the selected header up to header + count. With
            // header 3 and count 1, only position 4 is active.
            boolean isSelectedGroup = this.mSelectedDayListIndex < position && position <= this.mSelectedDayListIndex + this.mSelectedDayEventCount;
            eventViewHolder.setCalendarEvent(this.mItemMap.get(position), date, isSelectedGroup);
            eventViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CalendarSearchRecyclerViewAdapter.this.mListener != null) {
                        // Multi-day items report their own start day. Other items report the date
                        // of the day group they were listed under.
                        Date itemDate = item.item.isMultiDay() ? item.item.getStartDay() : date;
                        CalendarSearchRecyclerViewAdapter.this.mListener.viewCalendarItem(item.item.getJSONString(), itemDate);
                    }

                }
            });
        }

    }

    public int getItemCount() {
        return this.mListSize;
    }

    /**
     * Fills a recycled row for one search item. Location, notes, subject and past state depend on
     * the item's kind; the times and attendees then choose the content description; finally the
     * row's sub-views get a fixed visibility and column widths. Returns the same row it was given.
     */
    private static View setAppointmentRow(CalendarItemRow row, CalendarSearchItem cseItem, boolean isPast, Date date, boolean isActive) {
        CalendarItem item = cseItem.item;
        CharSequence subjectText = cseItem.getDescription(row.getContext());
        boolean birthday = item.isBirthday();
        boolean isAutoHidden = false;
        String startTime = null;
        boolean hide18pIcon = false;
        // Cleared first because rows are reused; a kind that sets neither field would otherwise
        // keep the previous item's text.
        row.setLocation(null);
        row.setNotes(null);
        LinearLayout attendeeIconLayout = row.findViewById(R.id.birthday_attendee_icon);
        FrameLayout birthdayIconLayout = row.findViewById(R.id.birthday_icon);
        if (birthday) {
            BirthdayDetails details = item.getBirthdayDetails();
            if (details != null) {
                // Both flags are still false at this call; isAutoHidden is only worked out after
                // it.
                String turnString = BirthdayDetailsViewExtensionKt.getTurnString(details, row.getResources(), date, hide18pIcon, isAutoHidden);
                if (turnString != null) {
                    row.setLocation(turnString);
                }

                row.setNotes(details.getNotesOrNotesPlain());
                // Auto-hides a birthday whose birth year is known (above 0) but whose computed age
                // is negative; the whole row is set to GONE at the end.
                isAutoHidden = details.mDetails.getBirthYear() > 0 && details.getBirthdayAge() < 0;
            }
        } else if (item.isAppointment()) {
            AppointmentDetails details = item.getAppointmentDetails();
            if (details != null) {
                Recurrence r = details.mDetails.recurrence;
                String offlineLocation;
                // Shows the real location when there is no recurrence or the recurrence text array
                // is non-empty; a recurrence with null or empty text shows the saved-offline
                // message instead.
                if (r == null || r.text != null && r.text.length != 0) {
                    row.setLocationWithoutParens(cseItem.getLocation(row.getContext(), true));
                } else {
                    offlineLocation = row.getResources().getString(R.string.message_saved_offline);
                    row.setLocation(offlineLocation);
                }

                row.setNotes(cseItem.getNotes(row.getContext()));
            }
        } else if (item.isTodo()) {
            ToDoDetails details = item.getTodoListItemDetails();
            if (details != null) {
                // For to-dos, completion replaces the date-based past flag.
                isPast = details.mDetails.completed;
            }
        } else if (item.isMeal()) {
            List<CalendarItemDetails.MealItem> mealItems = item.getPlannedMealItemDetails().mDetails.mealItems;
            // A meal with several items gets a count of the extras, e.g. 3 items gives " (+2)"
            // after the subject.
            if (mealItems != null && mealItems.size() > 1) {
                int numExtra = mealItems.size() - 1;
                if (subjectText != null) {
                    subjectText = subjectText + " (+" + numExtra + ")";
                }
            }
        }

        // The attendee and birthday icon areas are hidden for every item kind.
        if (attendeeIconLayout != null) {
            attendeeIconLayout.setVisibility(8);
        }

        if (birthdayIconLayout != null) {
            birthdayIconLayout.setVisibility(8);
        }

        row.setSubject(subjectText, true, item.isMeal());
        boolean is24hour = DateFormat.is24HourFormat(row.getContext());
        startTime = CalendarItemViewExtensionKt.getStartTimeDisplay(item, row.getResources(), date, is24hour, hide18pIcon);
        // Falls back to the item's raw start time only for items spanning less than one day.
        if (startTime == null && item.getDateSpan() < 1) {
            startTime = item.getStartTime().getDisplayString(is24hour, false, true);
        }

        String endTime = item.getEndTimeDisplay(date, is24hour, hide18pIcon);
        row.setStartTime(startTime, true);
        row.setEndTime(endTime);
        row.setIsPast(isPast);
        row.setActive(isActive);
        AccountPersonProvider personProvider = AccountPersonProvider.getInstance(row.getContext());

        List<HouseholdMember> attendees = item.getAttendeeSet(personProvider.getAllHouseholdMember(), personProvider.getMembers(false), true);
        row.setAttendees(attendees, false);
        // Picks one of twelve description templates by which times are present, whether the start
        // is exactly "All Day" after trimming, and the attendees. An empty list, or one whose
        // first entry is named "All", uses a template without names; one attendee and several
        // attendees use separate templates. With neither time present, no description is set here.
        if (isStartTimeNotNull(startTime) && isEndTimeNotNull(endTime)) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template5, new Object[]{subjectText, startTime, endTime, getAttendeesStr(attendees)}));
            } else if (!isForAllMembers(attendees) && !isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template6, new Object[]{subjectText, startTime, endTime, getAttendeesStr(attendees)}));
            } else {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template4, new Object[]{subjectText, startTime, endTime}));
            }
        } else if (isStartTimeNotNull(startTime) && !isEndTimeNotNull(endTime) && startTime.trim().equals("All Day")) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template2, new Object[]{subjectText, startTime, getAttendeesStr(attendees)}));
            } else if (!isForAllMembers(attendees) && !isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template3, new Object[]{subjectText, startTime, getAttendeesStr(attendees)}));
            } else {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template1, new Object[]{subjectText}));
            }
        } else if (isStartTimeNotNull(startTime) && !isEndTimeNotNull(endTime) && !startTime.trim().equals("All Day")) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template8, new Object[]{subjectText, startTime, getAttendeesStr(attendees)}));
            } else if (!isForAllMembers(attendees) && !isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template9, new Object[]{subjectText, startTime, getAttendeesStr(attendees)}));
            } else {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template7, new Object[]{subjectText, startTime}));
            }
        } else if (!isStartTimeNotNull(startTime) && isEndTimeNotNull(endTime)) {
            if (!isForAllMembers(attendees) && isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template11, new Object[]{subjectText, endTime, getAttendeesStr(attendees)}));
            } else if (!isForAllMembers(attendees) && !isListOfOne(attendees)) {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template12, new Object[]{subjectText, endTime, getAttendeesStr(attendees)}));
            } else {
                row.findViewById(R.id.appointment_text).setContentDescription(row.getContext().getString(R.string.calendar_appts_template10, new Object[]{subjectText, endTime}));
            }
        }

        // 8 and 0 are View.GONE and View.VISIBLE. The loading and empty-state parts are hidden and
        // the appointment parts shown, whatever state the recycled row was in.
        row.findViewById(R.id.loading_dots).setVisibility(8);
        row.findViewById(R.id.no_appts).setVisibility(8);
        row.findViewById(R.id.appointment_text).setVisibility(0);
        row.findViewById(R.id.btm_row).setVisibility(0);
        row.findViewById(R.id.btm_spacer).setVisibility(8);
        row.findViewById(R.id.start_time_container).setVisibility(0);
        // Every row uses the same minimum width for its time columns, so times line up down the
        // list.
        int cellDesignedWidth = row.getResources().getDimensionPixelSize(R.dimen.weekview_left_column_width);
        row.findViewById(R.id.start_time_container).setMinimumWidth(cellDesignedWidth);
        row.findViewById(R.id.end_time_container).setMinimumWidth(cellDesignedWidth);
        row.findViewById(R.id.partial_border_spacer).setMinimumWidth(cellDesignedWidth);
        row.findViewById(R.id.complete_border).setVisibility(8);
        row.findViewById(R.id.partial_border).setVisibility(8);
        if (isAutoHidden) {
            row.setVisibility(8);
        } else {
            row.setVisibility(0);
        }

        return row;
    }

    /**
     * Treats null and whitespace-only strings alike as no time.
     */
    private static boolean isStartTimeNotNull(String startTime) {
        return startTime != null && startTime.trim().length() > 0;
    }

    private static boolean isEndTimeNotNull(String endTime) {
        return endTime != null && endTime.trim().length() > 0;
    }

    private static boolean isListOfOne(List<HouseholdMember> attendees) {
        return attendees.size() == 1;
    }

    private static boolean isForAllMembers(List<HouseholdMember> attendees) {
        // An empty list counts as "for everyone", the same as a list whose first entry is named
        // "All".
        return attendees.isEmpty() || attendees.get(0).getName().equals("All");
    }

    /**
     * Appends each attendee's string form followed by " , ", so two attendees give "A , B , " and
     * an empty list gives "".
     */
    private static String getAttendeesStr(List<HouseholdMember> attendees) {
        StringBuilder attendeesStr = new StringBuilder();

        HouseholdMember attendee;
        for(Iterator attendeeIterator = attendees.iterator(); attendeeIterator.hasNext(); attendeesStr.append(attendee).append(" , ")) {
            attendee = (HouseholdMember)attendeeIterator.next();
        }

        return attendeesStr.toString();
    }

    /**
     * Holds one reusable CalendarItemRow and the search item last bound to it.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final CalendarItemRow mView;
        public CalendarSearchItem mItem;

        public EventViewHolder(CalendarItemRow itemView) {
            super(itemView);
            this.mView = itemView;
        }

        /**
         * An item counts as past when today is after the row's date; setAppointmentRow may
         * override this for to-dos.
         */
        public void setCalendarEvent(CalendarSearchItem item, Date date, boolean isActive) {
            this.mItem = item;
            CalendarSearchRecyclerViewAdapter.setAppointmentRow(this.mView, this.mItem, DateUtils.getToday().after(date), date, isActive);
        }

        /**
         * Selection state follows the ItemTouchHelperViewHolder callbacks.
         */
        public void onItemSelected() {
            this.mView.setSelected(true);
        }

        public void onItemClear() {
            this.mView.setSelected(false);
        }
    }

    /**
     * Holds the two text views of a day header and the day last bound to it.
     */
    public class DayHeaderViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final View mView;
        public final TextView mDateView;
        public final TextView mDayView;
        public CalendarSearchDay mDay;

        public DayHeaderViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            this.mDayView = itemView.findViewById(R.id.day);
            this.mDateView = itemView.findViewById(R.id.date);
        }

        /**
         * The selected group uses the client's accent and background colours; other headers use
         * fixed gray text, a white background and the separator colour. The outer view's colour
         * shows as the header's bottom line.
         */
        public void setCalendarSearchDay(CalendarSearchDay day, boolean isSelectedGroup, boolean isEndOfGroup) {
            this.mDay = day;
            this.mDateView.setText(day.getDateDisplay(this.mView.getContext(), isSelectedGroup));
            // Locale.US keeps the upper-casing the same whatever the device locale.
            this.mDayView.setText(day.getDayDisplay().toUpperCase(Locale.US));
            int tintColor = this.mView.getContext().getResources().getColor(R.color.cozi_dark_gray_text_v2);
            if (isSelectedGroup) {
                tintColor = ClientConfigurationProvider.getInstance(this.mView.getContext()).getAccentColor();
            }

            this.mDayView.setTextColor(tintColor);
            this.mDateView.setTextColor(tintColor);
            int bgColor = this.mView.getContext().getResources().getColor(R.color.white);
            if (isSelectedGroup) {
                bgColor = ClientConfigurationProvider.getInstance(this.mView.getContext()).getBackgroundColor();
            }

            this.mDateView.setBackgroundColor(bgColor);
            this.mDayView.setBackgroundColor(bgColor);
            int bottomLineColor = this.mView.getContext().getResources().getColor(R.color.day_header_separator);
            if (isSelectedGroup) {
                bottomLineColor = ClientConfigurationProvider.getInstance(this.mView.getContext()).getAccentColor();
            }

            this.mView.setBackgroundColor(bottomLineColor);
        }

        public void onItemSelected() {
            this.mView.setSelected(true);
        }

        public void onItemClear() {
            this.mView.setSelected(false);
        }
    }

    /**
     * Receives the tapped item's JSON string and the date chosen in the click handler.
     */
    public interface OnCalendarSearchIteraction {
        void viewCalendarItem(String json, Date date);
    }
}
