/*
 * To-do item that adds an optional due date and notes to ListItem. The date is held as a Date but
 * crosses JSON as the "due" string, converted in both directions through DateFormats. The id is
 * written as "itemId".
 */
package com.cyrazo.data.model.todo;

import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ToDoListItem extends ListItem {

    private Date mDate;
    private String mNotes;

    public ToDoListItem() {
        super();
    }

    public ToDoListItem(String id) {
        super(id);
        // Both id-taking constructors start the version at 0. The no-argument constructor leaves
        // the version however ListItem sets it.
        super.setVersion(0);
    }

    public ToDoListItem(Model parent, String id) {
        super(parent, id);
        super.setVersion(0);
    }

    @JsonProperty("due")
    public String getDueDateString() {
        // When no due date is set, this returns null instead of passing null to the formatter.
        if (mDate == null)
            return null;
        return DateFormats.yearMonthTimeWithTToString(mDate);
    }

    @JsonIgnore
    public Date getDueDate() {
        return mDate;
    }

    @JsonProperty("due")
    public void setDueDate(String dateStr) {
        mDate = DateFormats.yearMonthTimeWithTFromString(dateStr);
    }

    @JsonIgnore
    public void clearDueDate() {
        // Clearing the date makes getDueDateString return null on the next call.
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
