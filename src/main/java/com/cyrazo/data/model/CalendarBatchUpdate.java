/*
 * Builds the JSON body for a single calendar change. Exactly one of delete, edit or create holds
 * the item, chosen by the change type, and optional details add the selected day, the extent of
 * the change and the persons to notify. With NON_NULL, unset fields are left out of the JSON.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.repository.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarBatchUpdate extends Model {
	/**
	 * The constructor sets only one of these three, so the others stay null and are not
	 * serialized.
	 */
	public CalendarItem delete;
	public CalendarItem edit;
	public CalendarItem create;
	public String itemType;
	
	/**
	 * Written and read as a date without a time of day, through Model's date-only converters.
	 */
	@JsonSerialize(using = Model.DateOnlySerializer.class)
	@JsonDeserialize(using = Model.DateOnlyDeserializer.class)
	public Date selectedDay;

	@JsonSerialize(using = CalendarBatchUpdateDetails.ExtentSerializer.class)
	@JsonDeserialize(using = CalendarBatchUpdateDetails.ExtentDeserializer.class)
	public CalendarBatchUpdateDetails.Extent extent;
	
	public String[] notifyPersons;
	
	/**
	 * The no-argument constructor lets Jackson build an instance before filling its fields.
	 */
	public CalendarBatchUpdate() {
	}

	public CalendarBatchUpdate(ResourceState.ChangeType update, CalendarItem calendarItem, CalendarBatchUpdateDetails details) {
		switch (update) {
			case DELETE:
				delete = calendarItem; 
				break;
			case CREATE:
				create = calendarItem;
				break;
			case UPDATE:
				edit = calendarItem;
				break;
			// NONE is sent the same way as UPDATE, as an edit.
			case NONE:
				edit = calendarItem;
				break;
				
		}

		// The item must be non-null; its type is sent as a string.
		this.itemType = calendarItem.getType().toString();
		setDetails(details);
	}

	public void setDetails(CalendarBatchUpdateDetails details) {
		// Null details leave selectedDay, extent and notifyPersons null, so they are omitted.
		// Non-null details overwrite all three, even with null.
		if (details != null) {
			selectedDay = details.selectedDay;
			extent = details.extent;
			notifyPersons = details.notifyPersons;
		}
	}

	@Override
	public String getId() {
		// A batch update has no identity of its own, so the id is null.
		return null;
	}
}
