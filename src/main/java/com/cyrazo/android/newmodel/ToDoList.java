package com.cyrazo.android.newmodel;

import android.content.Context;
import android.graphics.Color;

import com.cyrazo.android.R;
import com.cyrazo.android.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.kotlin.AccountAllMembers;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ToDoList extends ListModel<ToDoListItem> {
    /**
     * Owner id, read and written as JSON "owner"; it may be the all-members id, which getColor
     * treats separately.
     */
    private String mOwner;

    public ToDoList() {
        setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
    }

    public ToDoList(ListInfo listInfo) {
        super(listInfo);
        setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
        setOwner(listInfo.getOwnerId());
    }

    @Override
    @JsonProperty("listId")
    public String getId() {
        return super.getId();
    }

    @JsonProperty("owner")
    public void setOwner(String owner) {
        mOwner = owner;
    }

    @Override
    @JsonProperty("owner")
    public String getOwnerId() {
        return mOwner;
    }

    public int getColor(Context context, boolean translucent) {
        if (!AccountAllMembers.Companion.isAllMemberId(getOwnerId())) {
            int color = AccountPersonProvider.getInstance(context).getColorForMember(getOwnerId());
            if (translucent) {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Used as the alpha channel, while red, green and blue keep the member's values.
                int transparency = 78;
                color = Color.argb(transparency, red, green, blue);
            }

            return color;

        } else {
            if (translucent) {
                return ClientConfigurationProvider.getInstance(context).getHeaderColor();
            } else {
                return ClientConfigurationProvider.getInstance(context).getTitleBarColor();
            }
        }
    }

    @Override
    void init() {
    }

    @Override
    public ToDoListItem addItem(String name, int position) {
        ToDoListItem newItem = new ToDoListItem(this, name);

        // A negative position selects the appending overload: -1 appends, while 2 goes to the
        // positional overload.
        if (position >= 0) {
            super.addItem(newItem, position);
        } else {
            super.addItem(newItem);
        }

        return newItem;
    }

    @Override
    Class<ToDoListItem> getItemClass() {
        return ToDoListItem.class;
    }

    @Override
    @JsonProperty("children")
    public void setItems(ToDoListItem[] items) {
        super.setItems(items);
    }

    @Override
    @JsonProperty("children")
    public List<ToDoListItem> getItems() {
        return super.getItems();
    }

    @Override
    public String childKey() {
        return "children";
    }

    @Override
    public int getListTypeId() {
        return R.string.label_list_type_to_do;
    }
}
