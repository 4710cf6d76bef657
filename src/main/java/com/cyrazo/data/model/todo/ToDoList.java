package com.cyrazo.data.model.todo;

import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ToDoList extends ListModel<ToDoListItem> {

    private String mOwner;

    public ToDoList() {
        super();
        setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
    }

    public ToDoList(ListInfo listInfo) {
        super(listInfo);
        setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
        // Only this constructor copies the owner. The no-argument constructor leaves mOwner null
        // until setOwner is called.
        setOwner(listInfo.getOwnerId());
    }

    @Override
    @JsonProperty("listId")
    public String getId() {
        return super.getId();
    }

    @JsonProperty("owner")
    public void setOwner(String id) {
        mOwner = id;
    }

    @JsonProperty("owner")
    @Override
    public String getOwnerId() {
        return mOwner;
    }

    @Override
    public ToDoListItem addItem(String desc, int position) {
        ToDoListItem finalItem = new ToDoListItem(this, desc);

        // A negative position appends the item; any other value inserts it at that index.
        if (position >= 0) {
            super.addItem(finalItem, position);
        } else {
            super.addItem(finalItem);
        }

        return finalItem;
    }

    @JsonProperty("children")
    @Override
    public void setItems(ToDoListItem[] items) {
        // This override only renames the JSON property to "children"; the items themselves stay
        // stored in ListModel.
        super.setItems(items);
    }

    @JsonProperty("children")
    @Override
    public List<ToDoListItem> getItems() {
        return super.getItems();
    }

    @Override
    public String childKey() {
        return "children";
    }
}
