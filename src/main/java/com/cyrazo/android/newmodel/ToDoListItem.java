/*
 * Models one to-do item with an optional due date and notes, serialized by Jackson as "itemId",
 * "due" and "notes". The due date is held as a Date and crosses JSON only as a string through
 * DateFormats, since the Date getter is ignored.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ToDoListItem extends ListItem {

    private Date mDate;
    private String mNotes;

    public ToDoListItem() {
    }

    public ToDoListItem(String listId) {
        super(listId);
        // Items built through either argument constructor start at version 0.
        super.setVersion(0);
    }

    public ToDoListItem(Model parent, String itemName) {
        super(parent, itemName);
        super.setVersion(0);
    }


    @JsonProperty("due")
    public String getDueDateString() {
        // No due date serializes as a null "due" value.
        if (mDate == null) {
            return null;
        } else {
            return DateFormats.yearMonthTimeWithTToString(mDate);
        }
    }

    @JsonIgnore
    public Date getDueDate() {
        return mDate;
    }

    @JsonProperty("due")
    public void setDueDate(String date) {
        mDate = DateFormats.yearMonthTimeWithTFromString(date);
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
