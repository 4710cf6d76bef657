/*
 * Built either from explicit values or by copying from a full ListModel. The owner id is then
 * looked up in the current household to pick a display color or color index.
 */
package com.cyrazo.androidfree.model;

import android.content.Context;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;

import org.json.JSONObject;

/**
 * Model class that has information about a list: its id, title, version and
 * owner.
 */
public class ListInfo extends Model {
    private static final String TITLE = "title";
    private static final String LIST_ID = "listId";
    private static final String VERSION = "version";
    private static final String OWNER = "owner";

    public ListInfo(JSONObject obj) {
        super(obj);
    }

    public ListInfo(String json) {
        super(json);
    }

    public ListInfo(String listId, String title, String ownerId) {
        setId(listId);
        setTitle(title);
        // A null owner leaves the owner field unset rather than storing null.
        if (ownerId != null) {
            setOwnerId(ownerId);
        }
    }

    public ListInfo(ListModel<?> model) {
        setId(model.getId());
        setTitle(model.getTitle());
        setVersion(model.getVersion());
        if (model instanceof ToDoList) {
            setOwnerId(((ToDoList) model).getOwnerId());
        }
    }

    @Override
    public String getIdFieldName() {
        return LIST_ID;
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

    public int getColorIndex(Context context) {
        Household household = HouseholdProvider.getInstance(context).getHousehold();
        // Without a loaded household the color index falls back to 0.
        return (household != null) ? household.getColorIndexForMember(getOwnerId()) : 0;
    }

    public int getColor(Context context, boolean getAlt) {
        Household household = HouseholdProvider.getInstance(context).getHousehold();
        // Without a household the fixed color_0 resource is returned, whatever getAlt is.
        return (household != null) ? household.getColorForMember(getOwnerId(), context, getAlt) : context
                .getResources().getColor(R.color.color_0);
    }
}
