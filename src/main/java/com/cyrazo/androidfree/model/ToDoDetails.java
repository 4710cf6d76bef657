/*
 * Wraps the itemDetails JSON object of a to-do CalendarItem and keeps a reference to that item. It
 * reads the completion flag and the HTML text, and gets the list id from the first entry of the
 * parents array.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToDoDetails model class
 */

public class ToDoDetails extends Model {
    private static final String ID = "id";
    private static final String COMPLETED = "completed";
    private static final String TEXT_HTML = "textHtml";
    private static final String PARENTS = "parents";

    /**
     * The CalendarItem that owns the itemDetails object this instance wraps.
     */
    private CalendarItem mParent;

    public ToDoDetails(JSONObject obj, CalendarItem parent) {
        super(obj);
        this.mParent = parent;
    }

    @Override
    protected String getIdFieldName() {
        return ID;
    }

    public CalendarItem getParent() {
        return this.mParent;
    }

    public boolean isCompleted() {
        return getBoolean(COMPLETED);
    }

    public String getTextHTML() {
        return getString(TEXT_HTML);
    }

    public String getListId() {
        // getJSONArray throws when parents is absent, and that is logged and returns null; an
        // empty array also returns null, and only the first parent's id is ever used.
        try {
            JSONArray parents = getJSONObject().getJSONArray(PARENTS);
            if (parents != null && parents.length() > 0) {
                JSONObject parent = parents.getJSONObject(0);
                String id = parent.getString(ID);
                return id;
            }
        }
        catch (JSONException e) {
            LogUtils.log("JSON", e.getMessage(), e);
        }
        return null;
    }

}
