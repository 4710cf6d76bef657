/*
 * Models one to-do item for JSON: the id is exposed as "itemId", along with notes and a due date.
 * The due date is held as a Date but read and written in JSON as a string through DateFormats.
 */
package com.cyrazo.android.data.newmodel.todo;

import com.cyrazo.android.data.newmodel.ListItem;
import com.cyrazo.android.data.newmodel.Model;
import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * An object to represent a todo list item to json.
 */
public class ToDoListItem extends ListItem {

	private Date mDate;
	private String mNotes;

	public ToDoListItem() {
		super();
	}

	public ToDoListItem(Model parent, String content) {
		super(parent, content);
		// Items built from content start at version 0.
		super.setVersion(0);
	}

	public ToDoListItem(String content) {
		super(content);
		super.setVersion(0);
	}
	
	@JsonProperty("due")
	public String getDueDateString() {
		// A missing date serializes as a null "due" value instead of a formatted string.
		return mDate == null ? null : DateFormats.yearMonthTimeWithTToString((mDate));
	}

	/**
	 * Kept out of JSON so that only the string form of the due date is written.
	 */
	@JsonIgnore
	public Date getDueDate() {
		return mDate;
	}

	@JsonProperty("due")
	public void setDueDate(String dueDate) {
		mDate = DateFormats.yearMonthTimeWithTFromString(dueDate);
	}

	@JsonIgnore
	public void clearDueDate() {
		mDate = null;
	}

	@Override
	@JsonProperty("itemId")
	public String getId() {
		return super.getId();
	}

	@JsonProperty("notes")
	public String getNotes() {
		return mNotes;
	}

	@JsonProperty("notes")
	public void setNotes(String notes) {
		mNotes = notes;
	}
}
