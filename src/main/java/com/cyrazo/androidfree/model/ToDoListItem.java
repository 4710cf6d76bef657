/*
 * A to-do entry that adds an optional due date and a version field to ListItem.
 */
package com.cyrazo.androidfree.model;

import java.util.Date;

import org.json.JSONObject;

public class ToDoListItem extends ListItem {
    private static final String DUE = "dueDate";
    private static final String VERSION = "version";

    public ToDoListItem(JSONObject json) {
        super(json);
    }

    public ToDoListItem(Model parent, JSONObject json) {
        super(parent, json);
    }

    public ToDoListItem(String json) {
        super(json);
    }

    public ToDoListItem(Model parent) {
        super(parent);
    }

    public ToDoListItem(Model parent, String description) {
        // Items created from a description start at version 0. The other constructors leave
        // version as the JSON gives it, or unset.
        super(parent, description);
        set(VERSION, 0);
    }

    public Date getDueDate() {
        // A missing due date reads as null instead of calling getDate.
        return hasValue(DUE) ? getDate(DUE) : null;
    }

    public void clearDueDate() {
        if (hasValue(DUE))
            clearField(DUE);
    }

}
