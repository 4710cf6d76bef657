/*
 * Holds a search result as day keys mapped to item references plus a lookup table of the matched
 * items, and turns them into a date-sorted list of CalendarSearchDay objects. Each day's
 * references are resolved against items by id, so both maps must describe the same items.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarSearchResponse extends Model {
    public Map<String, CalendarSearchItem> items = new HashMap<String, CalendarSearchItem>();
    public Map<String, List<CalendarDay.CalendarDayItem>> days = new HashMap<String, List<CalendarDay.CalendarDayItem>>();

    @JsonDeserialize(using = Model.DateTimeDeserializer.class)
    @JsonSerialize(using = Model.DateTimeSerializer.class)
    public Date startDate;

    @JsonDeserialize(using = Model.DateTimeDeserializer.class)
    @JsonSerialize(using = Model.DateTimeSerializer.class)
    public Date endDate;

    public String selectedDay;

    @JsonIgnore
    public List<CalendarSearchDay> getCalendarSearchDays() {
        // The day map is a HashMap with no defined order, so the days are sorted by date before
        // returning.
        List<CalendarSearchDay> searchDays = new ArrayList<CalendarSearchDay>(days.size());
        for (Map.Entry<String, List<CalendarDay.CalendarDayItem>> entry : days.entrySet()) {
            final Date day = DateFormats.yearMonthFromString(entry.getKey());
            final List<CalendarSearchItem> searchItems = new LinkedList<CalendarSearchItem>();

            for (CalendarDay.CalendarDayItem dayItem : entry.getValue()) {
                // An id absent from items gives null here.
                CalendarSearchItem searchItem = items.get(dayItem.id);
                if(dayItem.multiday != null){
                    // multi-day items get their own copy starting on this day
                    Date multidayDate = dayItem.multiday.startDay;
                    // The item is rebuilt from its JSON string so that moving the start day to
                    // this day's segment changes the copy, not the entry in items that other days
                    // of the same multi-day item also reference.
                    CalendarSearchItem copy = JsonUtils.jsonStringToNewModel(searchItem.getJSONString(), CalendarSearchItem.class);
                    copy.item.setStartDay(multidayDate);

                    searchItem = copy;
                }
                searchItems.add(searchItem);
            }

            searchDays.add(new CalendarSearchDay(day, searchItems));
        }
        Collections.sort(searchDays, new Comparator<CalendarSearchDay>() {
            @Override
            public int compare(final CalendarSearchDay first, final CalendarSearchDay second) {
                // Orders days by ascending date, and equal days compare as 0.
                return first.equals(second) ? 0 : first.getDate().compareTo(second.getDate());
            }
        });
        return searchDays;
    }

    @Override
    public String getId() {
        return null;
    }
}
