/*
 * Holds the summary of a list (id, title, version and owner id), built from JSON or copied from a
 * full ListModel. It looks up the owner's color through AccountPersonProvider.
 */
package com.cyrazo.android.model;

import android.content.Context;

import com.cyrazo.android.data.AccountPersonProvider;

import org.json.JSONObject;

public class ListInfo extends Model {

    private static final String LIST_ID = "listId";
    private static final String TITLE = "title";
    private static final String VERSION = "version";
    private static final String OWNER = "owner";

    public ListInfo(JSONObject jo) {
        super(jo);
    }

    public ListInfo(String jsonString) {
        super(jsonString);
    }

    /**
     * setOwnerId is skipped for a null owner, leaving the owner field unset.
     */
    public ListInfo(String id, String title, String owner) {
        this.setId(id);
        this.setTitle(title);
        if (owner != null) {
            this.setOwnerId(owner);
        }
    }

    public ListInfo(ListModel<?> list) {
        this.setId(list.getId());
        this.setTitle(list.getTitle());
        this.setVersion(list.getVersion());
        if (list instanceof ToDoList) {
            this.setOwnerId(((ToDoList) list).getOwnerId());
        }
    }

    public void setTitle(String title) {
        set(TITLE, title);
    }

    public String getTitle() {
        return getString(TITLE);
    }

    public void setVersion(int version) {
        set(VERSION, version);
    }

    public int getVersion() {
        return getInt(VERSION);
    }

    public void setOwnerId(String id) {
        set(OWNER, id);
    }

    public String getOwnerId() {
        return getString(OWNER);
    }

    /**
     * Both color methods key the provider lookup on getOwnerId.
     */
    public int getColorIndex(Context c) {
        AccountPersonProvider instance = AccountPersonProvider.getInstance(c);
        int colorIndexForMember = instance.getColorIndexForMember(getOwnerId());
        return colorIndexForMember;
    }

    public int getColor(Context c, boolean isPrivate) {
        return AccountPersonProvider.getInstance(c).getColorForMember(getOwnerId());
    }

    /**
     * Uses the same listId key as ListModel, so a summary and its full list share the id field
     * name.
     */
    @Override
    public String getIdFieldName() {
        return LIST_ID;
    }

}
