/*
 * Turns a search response into display rows. getCalendarSearchDays walks the day map, resolves
 * each entry's id against items, and returns one CalendarSearchDay per key, sorted by date. An
 * entry that spans several days gets its own copy of the item, carrying that entry's start day.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.data.model.JsonUtils;
import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CalendarSearchResponse extends Model
{
    public Map<String, CalendarSearchItem> items = new HashMap<>();
    public Map<String, List<CalendarDay.CalendarDayItem>> days = new HashMap<>();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date startDate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date endDate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String selectedDay;

    @Override
    public String getId()
    {
        return null;
    }

    @JsonIgnore
    public List<CalendarSearchDay> getCalendarSearchDays()
    {
        // Day keys are parsed with DateFormats.yearMonthFromString. A single-day entry whose id is
        // absent from items is added as null.
        List<CalendarSearchDay> searchDays = new ArrayList<>(days.size());

        Iterator it = days.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry) it.next();
            Date date = DateFormats.yearMonthFromString((String) pair.getKey());
            List<CalendarSearchItem> searchItems = new LinkedList<>();

            List<CalendarDay.CalendarDayItem> eventList = (List<CalendarDay.CalendarDayItem>) pair.getValue();
            for (CalendarDay.CalendarDayItem calDayItem : eventList)
            {
                CalendarSearchItem searchItem = items.get(calDayItem.id);

                if (calDayItem.multiday != null)
                {
                    Date startDay = calDayItem.multiday.startDay;

                    //clone the item, set the start day and put into items for the cal day
                    String temp = searchItem.getJSONString();
                    // One multiday item sits in a single map entry for every day it covers, so
                    // setting the start day in place would leave every day with the last value
                    // set. Round-tripping through JSON produces a separate object before the start
                    // day is changed.
                    searchItem = JsonUtils.jsonStringToNewModel(temp, CalendarSearchItem.class);

                    searchItem.item.setStartDay(startDay);
                }

                searchItems.add(searchItem);
            }

            searchDays.add(new CalendarSearchDay(date, searchItems));
        }

        // HashMap iteration order is unspecified, so the days are sorted ascending by date; a day
        // dated 3 May ends up before one dated 10 May.
        Collections.sort(searchDays, new Comparator<CalendarSearchDay>()
        {
            @Override
            public int compare(CalendarSearchDay lhs, CalendarSearchDay rhs)
            {
                int retVal;

                // CalendarSearchDay defines no equals of its own, so only the same object
                // short-circuits to 0. Distinct days on the same date still compare as 0 through
                // compareTo.
                if (lhs.equals(rhs))
                {
                    retVal = 0;
                }
                else
                {
                    retVal = lhs.getDate().compareTo(rhs.getDate());
                }

                return retVal;
            }
        });

        return searchDays;
    }
}
