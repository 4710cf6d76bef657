/*
 * Packs a single calendar item change for JSON. The constructor files the item under create, edit
 * or delete according to the change type, records the item's type as text, and copies the optional
 * selected day and extent from a CalendarBatchUpdateDetails; both are left out of the JSON when
 * null.
 */
package com.cyrazo.androidfree.newmodel;

import com.cyrazo.androidfree.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class CalendarBatchUpdate extends Model {
	
	
	public CalendarItem create;
    public CalendarItem edit;
    public CalendarItem delete;     
    public String itemType; 
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date selectedDay;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = CalendarBatchUpdateDetails.ExtentDeserializer.class)
    @JsonSerialize(using = CalendarBatchUpdateDetails.ExtentSerializer.class)
    public CalendarBatchUpdateDetails.Extent extent;
    
    public CalendarBatchUpdate() {
    }
    
    /**
     * The item must be non-null because its type is read. NONE is filed under edit, like UPDATE. A
     * null details argument leaves selectedDay and extent null.
     */
    public CalendarBatchUpdate(ResourceState.ChangeType op, CalendarItem item, CalendarBatchUpdateDetails details) { 
        switch (op) {
        case CREATE:
            create = item;
            break;
        case UPDATE: 
            edit = item;
            break;
        case NONE:
            edit = item;
            break;
        case DELETE:
            delete = item;
            break;
        }
        itemType = item.getType().toString();
        setDetails(details);
    }
    
    public void setDetails(CalendarBatchUpdateDetails details) {
        if (details != null) {
            selectedDay = details.selectedDay;
            extent = details.extent; 
        }
    }
    
    @Override
    public String getId() {
        return null;
    }
}
