package com.cyrazo.android.model;

import android.content.Context;
import android.graphics.Color;

import com.cyrazo.android.R;
import com.cyrazo.android.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.kotlin.AccountAllMembers;

import org.json.JSONObject;

public class ToDoList extends ListModel<ToDoListItem> {
    private static final String CHILDREN = "children";
    private static final String OWNER = "owner";

    public ToDoList(JSONObject obj) {
        super(obj);
    }

    public ToDoList(String json) {
        super(json);
    }

    public ToDoList() {
        super();
    }

    public ToDoList(ListInfo listInfo) {
        super(listInfo);
        // Runs init so the child key is "children", then copies the owner id from listInfo.
        init();
        setOwner(listInfo.getOwnerId());
    }

    @Override
    void init() {
        CHILD_KEY = CHILDREN;
    }

    public void setOwner(String memberId) {
        set(OWNER, memberId);
    }

    @Override
    public String getOwnerId() {
        return getString(OWNER);
    }

    public int getColor(Context context, boolean alpha) {
        if (!AccountAllMembers.Companion.isAllMemberId(getOwnerId())) {
            int color = AccountPersonProvider.getInstance(context).getColorForMember(getOwnerId());
            // Keeps the member's RGB and sets alpha to 78 of 255, about 31% opaque: 0xFF3366CC
            // becomes 0x4E3366CC.
            if (alpha) return Color.argb(78, Color.red(color), Color.green(color), Color.blue(color));
            else return color;
        } else {
            // For the all-members owner, the alpha flag chooses between two configured colors
            // rather than fading one.
            if (alpha) return ClientConfigurationProvider.getInstance(context).getHeaderColor();
            else return ClientConfigurationProvider.getInstance(context).getTitleBarColor();
        }
    }

    @Override
    public ToDoListItem addItem(String description, int index) {
        ToDoListItem item = new ToDoListItem(this, description);

        // A negative index appends; otherwise the item is inserted at that position.
        if (index >= 0) {
            super.addItem(item, index);
        }
        else {
            super.addItem(item);
        }
        return item;
    }

    @Override
    Class<ToDoListItem> getItemClass() {
        return ToDoListItem.class;
    }

    @Override
    public ResourceState.CoziDataType getChildType() {
        return ResourceState.CoziDataType.TODO_LIST_ITEM;
    }

    @Override
    public int getListTypeId() {
        return R.string.label_list_type_to_do;
    }
}
