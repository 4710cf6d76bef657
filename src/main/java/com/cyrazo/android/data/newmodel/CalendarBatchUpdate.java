/*
 * Builds the request body for a single calendar change. The constructor places the item in one of
 * edit, delete or create according to the change type, and records the item's type name. Optional
 * selected day, extent and notify list are copied from a CalendarBatchUpdateDetails. Null optional
 * fields are left out of JSON, and the date and extent use the same custom serializers as the
 * details class.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class CalendarBatchUpdate extends Model
{
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date selectedDay;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = CalendarBatchUpdateDetails.ExtentDeserializer.class)
    @JsonSerialize(using = CalendarBatchUpdateDetails.ExtentSerializer.class)
    public CalendarBatchUpdateDetails.Extent extent;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String[] notifyPersons;

    /**
     * The constructor sets at most one of these three; the other two stay null.
     */
    public CalendarItem edit;
    public String itemType;
    public CalendarItem delete;
    public CalendarItem create;

    @Override
    public String getId()
    {
        // No identifier is available for a batch update.
        return null;
    }

    public CalendarBatchUpdate()
    {
    }

    public CalendarBatchUpdate(ResourceState.ChangeType updateType, CalendarItem item, CalendarBatchUpdateDetails calendarDetails)
    {
        switch (updateType)
        {
            // NONE is sent the same way as UPDATE, as an edit.
            case NONE:
            case UPDATE:
                edit = item;
                break;
            case DELETE:
                delete = item;
                break;
            case CREATE:
                create = item;
                break;
        }
        itemType = item.getType().toString();

        setDetails(calendarDetails);
    }

    public void setDetails(CalendarBatchUpdateDetails calendarDetails)
    {
        // Null details leave the three optional fields null, so they are omitted from JSON; the
        // notify array is shared with the details rather than copied.
        if (calendarDetails != null)
        {
            selectedDay = calendarDetails.selectedDay;
            extent = calendarDetails.extent;
            notifyPersons = calendarDetails.notifyPersons;
        }
    }
}
