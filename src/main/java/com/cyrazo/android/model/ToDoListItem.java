/*
 * A to-do entry that adds a due date, notes and a version field to ListItem.
 */
package com.cyrazo.android.model;

import java.util.Date;

import org.json.JSONObject;

public class ToDoListItem extends ListItem {

    private static final String VERSION = "version";
    private static final String DUE = "dueDate";
    private static final String NOTES = "notes";

    public ToDoListItem(JSONObject obj) {
        super(obj);
    }

    public ToDoListItem(Model parent, JSONObject obj) {
        super(parent, obj);
    }

    public ToDoListItem(String description) {
        super(description);
    }

    public ToDoListItem(Model parent) {
        super(parent);
    }

    public ToDoListItem(Model parent, String description) {
        // Only this constructor sets version to 0; the other constructors leave it unset.
        super(parent, description);
        set(VERSION, 0);
    }

    public Date getDueDate() {
        // Returns null when no due date is stored instead of calling getDate on an empty field.
        if (hasValue(DUE)) {
            return getDate(DUE);
        } else {
            return null;
        }
    }

    public void clearDueDate() {
        if (hasValue(DUE)) {
            clearField(DUE);
        }
    }

    public String getNotes() {
        return getString(NOTES);
    }

    public void setNotes(String notes) {
        set(NOTES, notes);
    }
}
