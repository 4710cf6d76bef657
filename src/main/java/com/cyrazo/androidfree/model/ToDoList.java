package com.cyrazo.androidfree.model;

import android.content.Context;
import android.graphics.Color;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;

import org.json.JSONObject;

public class ToDoList extends ListModel<ToDoListItem> {

    private static final String OWNER = "owner";
    private static final String CHILDREN = "children";

    public ToDoList(JSONObject json) {
        super(json);
    }

    public ToDoList(String json) {
        super(json);
    }

    public ToDoList() {
        super();
    }

    public ToDoList(ListInfo listInfo) {
        super(listInfo);
        init();
        setOwner(listInfo.getOwnerId());
    }

    @Override
    void init() {
        CHILD_KEY = CHILDREN;
    }

    public void setOwner(String id) {
        set(OWNER, id);
    }

    @Override
    public String getOwnerId() {
        return getString(OWNER);
    }

    public int getColor(Context context, boolean asHeader) {
        int color;

        Household household = HouseholdProvider.getInstance(context).getHousehold();

        // The color comes from client configuration when no household is loaded or when the owner
        // id denotes all members. In that case it is the header color when asHeader is set, and
        // the title bar color otherwise.
        if (household == null || HouseholdMember.AllHouseholdMember.isAllMemberId(getOwnerId())) {
            if (asHeader)
                color = ClientConfigurationProvider.getInstance(context).getHeaderColor();
            else
                color = ClientConfigurationProvider.getInstance(context).getTitleBarColor();
        } else {
            color = household.getColorForMember(getOwnerId(), context);
            // For header use, the member's RGB is kept but alpha is set to 78 of 255, about 31%
            // opaque. For example, member color 0xFF3366CC becomes 0x4E3366CC.
            if (asHeader)
                color = Color.argb(78, Color.red(color), Color.green(color), Color.blue(color));
        }

        return color;
    }

    @Override
    public ToDoListItem addItem(String description, int spinnerIndex) {
        ToDoListItem item = new ToDoListItem(this, description);
        // A negative spinner index appends the item. A zero or positive index is passed on to the
        // superclass addItem with that position.
        if (spinnerIndex >= 0)
            super.addItem(item, spinnerIndex);
        else
            super.addItem(item);
        return item;
    }

    @Override
    Class<ToDoListItem> getItemClass() {
        return ToDoListItem.class;
    }

    @Override
    public int getListTypeId() {
        return R.string.label_list_type_to_do;
    }

    @Override
    public ResourceState.CoziDataType getChildType() {
        return ResourceState.CoziDataType.TODO_LIST_ITEM;
    }
}
