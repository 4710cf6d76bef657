package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.data.rest.ResponseStatus;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.data.rest.RestResponse;
import com.cyrazo.androidfree.data.rest.RestUtils;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdateDetails;
import com.cyrazo.androidfree.newmodel.CalendarDay;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.LogUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider responsible for getting and caching calendar items.
 */
public class CalendarProvider {

    private static final String LOG_TAG = "CalendarProvider";

    public static final String CALENDARITEM_ID = "id";
    public static final String START_DAY = "startDay";
    public static final String MULTI_DAY = "multiday";

    private static final String NATURAL_PARSED_DATE = "ParsedDate";
    private static final String NATURAL_APPOINTMENT_CREATED = "AppointmentCreated";

    public enum SelectedCalendarAPI { ALL_ITEMS_API, BIRTHDAYS_API }

    /*
     * Singleton stuff.
     */

    private final Context mContext;

    private static CalendarProvider sInstance = null;

    /**
     * The instance is created lazily without synchronization, so the first call is expected to
     * come from a single thread.
     */
    public static CalendarProvider getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new CalendarProvider(context);
        }

        return sInstance;
    }

    private CalendarProvider(Context context) {
        // Keeping the application context lets the singleton outlive the activity that first asked
        // for it.
        mContext = context.getApplicationContext();
        mUpdates = new HashMap<String, Long>();
    }

    /**
     * Return the cozi day for the supplied date from the current cache. If there is no day
     * in the cache then an empty day is returned. An update is triggered when the last one
     * is old enough.
     * @param day
     */
    public Day getDay (Date day, SelectedCalendarAPI calendarAPI) {
        return getDay(day, null, calendarAPI);
    }

    /**
     * Return the cozi day for the supplied date from the current cache. If there is no day
     * in the cache then an empty day is returned. An update is triggered when the last one
     * is old enough.
     * @param day
     * @param member The household member we should be reading everything from.
     */
    public Day getDay (Date day, HouseholdMember member, SelectedCalendarAPI calendarAPI) {

        Day d = null;

        // Default refresh interval in milliseconds; it becomes 120 seconds when the day is cached
        // and 20 seconds when it is not.
        long refreshFrequency = 30000;

        // Either retrieve birthday items, or regular calendar items (both depending on what API we're using)
        boolean fetchBirthdays = SelectedCalendarAPI.BIRTHDAYS_API.equals(calendarAPI);

        // Birthday items are always read first; for the birthday API they are the only items,
        // otherwise the regular day's items are appended after them.
        List<CalendarItem> items = getCalendarItems(day, member, ResourceState.CoziDataType.BIRTHDAYS_DAY);
        if (!fetchBirthdays) {
            List<CalendarItem> nonBirthdayItems = getCalendarItems(day, member, ResourceState.CoziDataType.CALENDAR_DAY);
             if (nonBirthdayItems != null) {
                 if (items == null) items = new LinkedList<CalendarItem>();
                 items.addAll(nonBirthdayItems);
             } else {
                 // A missing non-birthday cache entry discards any birthday items already found,
                 // so the caller sees an empty day and refreshes on the shorter 20 second
                 // interval.
                 items = null;
             }
        }

        if (items != null) {
            d = new Day(day, items);

            /*
             * We have a day so we need not refresh as often. Note that the
             * refresh will be a no action if the refresh occurs too soon after the last one.
             */
            refreshFrequency = 120000;
        }

        if (d == null) {
            d = new Day(day, null);
            refreshFrequency = 20000;
        }

        checkForUpdate(day, refreshFrequency, calendarAPI);

        return d;
    }

    private List<CalendarItem> getCalendarItems(Date day, HouseholdMember member, ResourceState.CoziDataType calendarDayType) {

        String id = DateFormats.yearMonthToString(day);
        String originalDate = id;

        if (ResourceState.CoziDataType.BIRTHDAYS_DAY.equals(calendarDayType)) {
            // Birthday days are keyed by month and day only, so one cache entry serves the same
            // date in every year, while regular days use the full year-month-day key.
            id = DateFormats.monthOnlyWithSpaceToString(day);
        }

        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);        
        if (r != null) {
            CalendarDay calDay = r.getModel(CalendarDay.class);
            if (calDay != null) {
                List<CalendarDay.CalendarDayItem> dayInfo = calDay.getAppointmentDayInfo();
                List<CalendarItem> items = new LinkedList<CalendarItem>();
                if (dayInfo != null) {
                    // Multi-day entries are looked up under their real start day, so the item
                    // carries that start date rather than the date being displayed.
                    for (CalendarDay.CalendarDayItem d : dayInfo) {
                        String startDateStr = originalDate;
                        if (d.multiday != null) {
                            startDateStr = DateFormats.yearMonthToString(d.multiday.startDay);
                        }
                        CalendarItem item = getCalendarItem(d.id, startDateStr);
                        if (item != null) {
                            if (member == null) {
                                items.add(item);
                            } else if (item.hasAttendee(member)) {
                                items.add(item);
                            } else if (item.hasAttendee(((Household) member.getParent()).getAllHouseholdMember())) {
                                items.add(item);
                            }
                        }
                    }
                }
                return items;
            }
        }

        return null;
    }

    private void checkForUpdate (Date d, long refreshFrequency, SelectedCalendarAPI calApi) {

        String tm = null;

        // All birthday refreshes share one timestamp key, while regular refreshes are throttled
        // per key derived from the date.
        if (SelectedCalendarAPI.BIRTHDAYS_API.equals(calApi)) {
            tm = "lastBirthdayUpdate";
        } else {
            tm = DateFormats.yearMonthOnlyToString(d);
        }

        Long lastU = mUpdates.get(tm);

        // An update is sent when this key has never been checked or its last request is older than
        // refreshFrequency; for example a request at 10,000 ms with a 120,000 ms frequency allows
        // the next one after 130,000 ms.
        if (lastU == null || (lastU + refreshFrequency < System.currentTimeMillis())) {

            // if there is no last update or last update is older than the refresh frequency

            Intent intent = new Intent();

            // Attempt to use the correct Service for the suggested API
            switch (calApi) {

                case ALL_ITEMS_API:
                    intent.setAction("com.cyrazo.androidfree.actions.UPDATE_CALENDAR");
                    break;
                case BIRTHDAYS_API:
                    intent.setAction("com.cyrazo.androidfree.actions.UPDATE_CALENDAR_BIRTHDAYS");
                    break;
                default:
                    intent.setAction("com.cyrazo.androidfree.actions.UPDATE_CALENDAR");
                    break;
            }

            intent.putExtra("calDate", d.getTime());
            intent.setClassName("com.cyrazo.androidfree",
                    CoziRestService.class.getName());     
            mContext.startService(intent);
            // The time is recorded when the request is sent, not when it completes, so repeated
            // getDay calls within the window start no further services.
            mUpdates.put(tm, System.currentTimeMillis());
        }
    }

    /**
     * Clear the last update times.
     */
    public void clearLastUpdateTimes() {
        mUpdates.clear();
    }

    /**
     * Force a refresh for the given date.
     */
    public void refresh(Date day, SelectedCalendarAPI calendarAPI) {
        mUpdates.clear();
        // Clearing the map and passing a zero frequency makes the update fire at once regardless
        // of any earlier request.
        checkForUpdate(day, 0, calendarAPI);
    }

    private Map<String, Long> mUpdates;

    /**
     * Adds the calendar item to the day, creating a cache entry for the day if there is none.
     * TODO - add some locking in here to make it thread safe
     * @param day
     * @param calItem
     */
    private void addToCalendarDay (Date day, CalendarItem calItem) {
        String id = DateFormats.yearMonthToString(day);
        if (calItem.isBirthday()) {
            id = DateFormats.monthOnlyWithSpaceToString(day);
        }

        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);

        CalendarDay calDay = null;
        if (r != null) {
            // A cached day is parsed into a fresh CalendarDay, and the new item is added to that
            // copy before it is written back.
            calDay = Model.parseObject(r.getJson(), CalendarDay.class);
        } else {
            // not currently cached but we should cache - this happens often if the transaction cache
            // is cleaned out often.
            calDay = new CalendarDay(day);            
            // A day not yet in the cache is created with the data type matching the item, so later
            // reads under the same key find it.
            r = new ResourceState(id);
            if (calItem.isBirthday()) {
                r.setDataType(ResourceState.CoziDataType.BIRTHDAYS_DAY);
            } else {
                r.setDataType(ResourceState.CoziDataType.CALENDAR_DAY);
            }
            r.setJson(calDay.getJSONString());
            r.setChangeType(ResourceState.ChangeType.NONE);
        }

        if (calDay != null) {
            calDay.addItem(calItem);
            r.setJson(calDay.getJSONString());
            cache.updateResource(r);
        }
    }

    /**
     * Removes the calendar item from the calendar day if there is a cache entry for it.
     * TODO - add some locking in here to make it thread safe
     * @param day
     * @param calItem
     */
    private void removeFromCalendarDay (Date day, CalendarItem calItem) {

        //for now it will only work if we have a cache hit
        String id = DateFormats.yearMonthToString(day);
        if (calItem.isBirthday()) {
            id = DateFormats.monthOnlyWithSpaceToString(day);
        }

        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);

        CalendarDay calDay = null;
        if (r != null) {
            calDay = Model.parseObject(r.getJson(), CalendarDay.class);
            if (calDay != null) {
                calDay.removeItem(calItem);
                r.setJson(calDay.getJSONString());
                cache.updateResource(r);
            }
        }
    }

    /**
     * Return the appropriate calendar item for the given date and id. If the occurrence
     * has been deleted, or no item can be found, then return a null
     */
    private CalendarItem getCalendarItem(String id, String originalStartDateStr) {
        CalendarItem item = null;
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);
        if (r != null) {
            // A forward-extent delete hides this occurrence and every later one; occurrences that
            // start before the selected day still return the item.
            if (ResourceState.ChangeType.DELETE.equals(r.getChangeType())) {
                CalendarBatchUpdateDetails details = r.getCalendarBatchUpdateDetails();
                if (details.extent == CalendarBatchUpdateDetails.Extent.FORWARD) {
                    Date d = DateFormats.yearMonthFromString(originalStartDateStr);
                    if (d != null) {
                        if (!d.before(details.selectedDay)) {
                            // we don't set the calendar item as it has been deleted
                            // and this is not a recurring item or the requet is for an occurance after
                            // the deleted value - the delete will have created a resource
                            // for this occurrance so this occurance is deleted.
                            return item;
                        }
                    }
                }
            }
            // Recurring items are reparsed so that setting the start day below changes only this
            // occurrence, not the cached model.
            item = r.getModel(CalendarItem.class);
            if (item != null && item.isRecurring()) {
                // recurring items need to be copies for edits unless they are supposed to be single
                // edits.
                item = Model.parseObject(item.getJSONString(), CalendarItem.class);
            }

            if (item != null) {
                item.setStartDay(originalStartDateStr);
            }
        }
        return item;
    }

    /**
     * Return the calendar item with the given date and id. If we have not pulled down
     * that day then null is returned.
     * @param id
     * @param selectedDay
     */
    public CalendarItem getCalendarItem(String id, Date selectedDay, SelectedCalendarAPI calendarAPI) {
        CalendarItem item = null;

        // This goes through getDay, so looking up an item can also start a background refresh of
        // that day.
        Day d = getDay(selectedDay, calendarAPI);
        if (d != null) {
            item = d.getCalendarItemById(id);
        }

        return item;
    }

    /**
     * Return the list of calendar items that failed when they were being synced.
     */
    public List<UpdateError> getFailedCalendarItemUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getUpdateErrors(new ResourceState.CoziDataType[] {
            ResourceState.CoziDataType.CALENDAR_ITEM, 
            ResourceState.CoziDataType.BIRTHDAY_ITEM 
        });        
    }

    /**
     * Clear all previous calendar item failures.
     */
    public void clearFailedCalendarItemUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.clearFailedErrorStatus(new ResourceState.CoziDataType[] {
            ResourceState.CoziDataType.CALENDAR_ITEM, 
            ResourceState.CoziDataType.BIRTHDAY_ITEM 
        });        
    }


    /**
     * Create a calendar item. Don't worry about recurring items here. This does local creates
     * ONLY!
     * @param calItem
     */
    public void createCalendarItem(CalendarItem calItem, SelectedCalendarAPI calendarAPI) {
        ResourceState r = new ResourceState(calItem.getId());
        r.setChangeType(ResourceState.ChangeType.CREATE);

        // We must note if this is a "BirthdayItem" or a "CalendarItem" so we can send to correct API
        if (calItem.isBirthday()) {
            r.setDataType(ResourceState.CoziDataType.BIRTHDAY_ITEM);
        } else {
            r.setDataType(ResourceState.CoziDataType.CALENDAR_ITEM);
        }

        r.setJson(calItem.getJSONString());
        // The start time is used as the sort key of the pending create.
        r.setSort(calItem.getStartDay().getTime());
        TransactionCache.getInstance(mContext).updateResource(r);

        Date startDate = calItem.getStartDay();
        int numDays = calItem.getDateSpan();
        // the item is always shown on at least its start day
        if (numDays < 1) {
            numDays = 1;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        // The item is added to each day it spans, starting at its start day, one day per step.
        for (int index = 0; index < numDays; index++) {
            Date dayD = c.getTime();
            addToCalendarDay(dayD, calItem);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        processLocalChanges(calendarAPI);
    }

    /**
     * Update a calendar item. We really don't expect to see recurring at this point.
     * @param calItem
     */
    public void updateCalendarItem(CalendarItem calItem, Date selectedDay,
            CalendarBatchUpdateDetails.Extent extent, SelectedCalendarAPI calendarAPI) {
        // first remove from existing days
        CalendarItem oldItem = getCalendarItem(calItem.getId(), selectedDay, calendarAPI);
        if (oldItem != null) {
            Date oldDate = oldItem.getStartDay();
            int oldSpanOfDays = oldItem.getDateSpan(); 
            Date newDate = calItem.getStartDay();
            int newSpanOfDays = calItem.getDateSpan();
            // Day entries are only rewritten when the start date or span changed; otherwise only
            // the pending update is queued.
            if (!oldDate.equals(newDate) || (oldSpanOfDays != newSpanOfDays)) {
                if (newSpanOfDays < 1) {
                    newSpanOfDays = 1;
                }
                Calendar c = Calendar.getInstance();
                c.setTime(oldDate);            
                // The removal loop runs one day past the old span (index <= oldSpanOfDays), so a
                // zero span still clears the start day and a one-day item clears two days; the add
                // loop below uses < with a minimum of 1.
                for (int index = 0; index <= oldSpanOfDays; index++) {
                    Date dayD = c.getTime();
                    removeFromCalendarDay(dayD, oldItem);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                // add back to calendar days
                c.setTime(newDate);
                for (int index = 0; index < newSpanOfDays; index++) {
                    Date dayD = c.getTime();
                    addToCalendarDay(dayD, calItem);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        ResourceState r = new ResourceState(calItem.getId());
        r.setChangeType(ResourceState.ChangeType.UPDATE);

        // We must note if this is a "BirthdayItem" or a "CalendarItem" so we can send to correct API
        if (calItem.isBirthday()) {
            r.setDataType(ResourceState.CoziDataType.BIRTHDAY_ITEM);
        } else {
            r.setDataType(ResourceState.CoziDataType.CALENDAR_ITEM);
        }

        r.setJson(calItem.getJSONString());
        CalendarBatchUpdateDetails d = new CalendarBatchUpdateDetails();
        // The occurrence start day tells the sync which occurrence of a recurring series the edit
        // applies to, and extent stays at its default when null.
        d.selectedDay = calItem.getOccurrenceStartDay();
        if (extent != null) {
            d.extent = extent;
        }

        r.setChangeJson(d.getJSONString());
        TransactionCache.getInstance(mContext).updateResource(r);
        processLocalChanges(calendarAPI);
    }

    /**
     * Delete a calendar item. We really don't expect to see recurring at this point.
     * @param calItem
     */
    public void deleteCalendarItem(CalendarItem calItem, CalendarBatchUpdateDetails.Extent extent,
            SelectedCalendarAPI calendarAPI) {
        Date startDate = calItem.getStartDay();
        int numDays = calItem.getDateSpan();
        // the item is always shown on at least its start day
        if (numDays < 1) {
            numDays = 1;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        // Only day entries already in the cache are changed; removeFromCalendarDay does nothing
        // for uncached days.
        for (int index = 0; index < numDays; index++) {
            Date dayD = c.getTime();
            removeFromCalendarDay(dayD, calItem);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        ResourceState r = new ResourceState(calItem.getId());
        r.setChangeType(ResourceState.ChangeType.DELETE);

        // We must note if this is a "BirthdayItem" or a "CalendarItem" so we can send to correct API
        if (calItem.isBirthday()) {
            r.setDataType(ResourceState.CoziDataType.BIRTHDAY_ITEM);
        } else {
            r.setDataType(ResourceState.CoziDataType.CALENDAR_ITEM);
        }

        r.setJson(calItem.getJSONString());
        CalendarBatchUpdateDetails d = new CalendarBatchUpdateDetails();
        d.selectedDay = calItem.getOccurrenceStartDay();
        if (extent != null) {
            d.extent = extent;
        }
        r.setChangeJson(d.getJSONString());
        TransactionCache.getInstance(mContext).updateResource(r);
        processLocalChanges(calendarAPI);
    }

    /**
     * Fires off the service to process local changes. Pass in the SelectedCalendarAPI
     * so we can use the correct batch.
     */
    private void processLocalChanges (SelectedCalendarAPI calendarAPI) {
        // now do the local push
        clearLastUpdateTimes();
        // The pending reminders etag is dropped so reminders are fetched again after calendar
        // changes.
        PendingRemindersProvider.deletePendingRemindersEtagFromPreferences(mContext);

        Intent intent = new Intent();

        // Attempt to use the correct Service for the suggested API
        if (SelectedCalendarAPI.BIRTHDAYS_API.equals(calendarAPI)) {
            intent.setAction("com.cyrazo.androidfree.actions.PROCESS_LOCAL_BIRTHDAYS_CHANGES");
        } else {
            intent.setAction("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
        }
        intent.setClassName("com.cyrazo.androidfree",
                CoziRestService.class.getName());     
        mContext.startService(intent);
    }

    /**
     * Send away a natural language request and pass the parsed date to the handler on completion.
     * @param handler
     * @param naturalLanguageRequest
     * @param selectedDay
     */
    public void naturalLanguage(Handler handler, String naturalLanguageRequest, Date selectedDay) {
        NaturalLanguageTask task = new NaturalLanguageTask();
        // The argument order here must match the casts by index in doInBackground.
        task.execute(mContext, naturalLanguageRequest, selectedDay, handler);
    }

    private class NaturalLanguageTask extends AsyncTask<Object, Object, ResponseStatus> {

        private Handler mHandler;

        protected ResponseStatus doInBackground(Object... args) {

            RestResponse response;
            ResponseStatus rs = null;
            // The handler is stored from the background thread so onPostExecute can use it on the
            // UI thread.
            mHandler = (Handler)args[3];

            try {
                response = RestCaller.REST_CALLER.naturalLanguage((Context)args[0], (String)args[1], (Date)args[2]);
                rs = RestUtils.processResponseStatus(response);
            } catch (JSONException e) {
                rs = new ResponseStatus();
                rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
                rs.setErrorMessage(e.getMessage());
                LogUtils.d((Context)args[0], LOG_TAG, e.getMessage(), e);
            } catch (IOException e) {
                rs = new ResponseStatus();
                rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
                rs.setErrorMessage(e.getMessage());
                LogUtils.d((Context)args[0], LOG_TAG, e.getMessage(), e);
            }

            return rs;
        }

        protected void onPostExecute(ResponseStatus result) {            
            if (mHandler != null) {
                Message msg = new Message();

                // On failure the message is still sent, with a null obj, so the handler always
                // gets a reply.
                if (ResourceState.ErrorStatus.SUCCESS.equals(result.getErrorStatus())) {
                    // Refresh the calendar if an appointment was created, and pass back the parsed date
                    Date parsedDate = null;
                    boolean apptCreated = false;
                    try {
                        JSONObject jo = new JSONObject(result.getRestResponse().getOutput());
                        String dateString = jo.getString(NATURAL_PARSED_DATE);
                        parsedDate = DateFormats.yearMonthTimeFromString(dateString);
                        apptCreated = jo.getBoolean(NATURAL_APPOINTMENT_CREATED);
                    } catch (JSONException e) {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);
                    }

                    // A refresh is forced only when the server reports that it created an
                    // appointment and a date was parsed; parsedDate may be null if parsing failed.
                    if (apptCreated && parsedDate != null) {
                        CalendarProvider.this.refresh(parsedDate, SelectedCalendarAPI.ALL_ITEMS_API);
                    }

                    msg.obj = parsedDate;
                }
                mHandler.sendMessage(msg);
            }
        }
    }
}
