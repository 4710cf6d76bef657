/*
 * Shopping-list model that holds ShoppingListItem children and adds two properties, a color string
 * and a palette index, which map to the JSON keys "color" and "paletteIndex". New items are
 * created through addItem, which picks append or insert from the position argument. Both
 * constructors tag children with the shopping-item data type.
 */
package com.cyrazo.data.model.shopping;

import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ShoppingList extends ListModel<ShoppingListItem> {

    private String mColor;
    private int mPaletteIndex;

    public ShoppingList() {
        super();
        // The ListInfo constructor repeats this call, so a list gets the same child type whichever
        // constructor builds it.
        setChildType(ResourceState.CoziDataType.SHOPPING_LIST_ITEM);
    }

    public ShoppingList(ListInfo info) {
        super(info);
        setChildType(ResourceState.CoziDataType.SHOPPING_LIST_ITEM);
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("color")
    public void setColor(String color) {
        mColor = color;
    }

    @JsonProperty("paletteIndex")
    public int getPaletteIndex() {
        return mPaletteIndex;
    }

    @JsonProperty("paletteIndex")
    public void setPaletteIndex(int index) {
        mPaletteIndex = index;
    }

    @Override
    public ShoppingListItem addItem(String desc, int position) {
        ShoppingListItem finalItem = new ShoppingListItem(this, desc);

        // A negative position, such as -1, appends through the one-argument addItem. A value of 0
        // or more inserts the item at that index.
        if (position >= 0) {
            super.addItem(finalItem, position);
        } else {
            super.addItem(finalItem);
        }

        return finalItem;
    }

    @Override
    public String childKey() {
        return "items";
    }

}
