/*
 * A shopping list model stored as JSON, whose items live under the "items" key and are built as
 * ShoppingListItem objects parented to this list. Its overrides give the base list its item class,
 * child data type and label resource, and two readers return the color and palette index as
 * strings.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.R;
import com.cyrazo.android.cache.ResourceState;

import org.json.JSONObject;

public class ShoppingList extends ListModel<ShoppingListItem> {
    private static final String ITEMS = "items";
    private static final String COLOR = "color";
    private static final String PALETTE_INDEX = "paletteIndex";

    public ShoppingList(JSONObject shoppingList) {
        super(shoppingList);
    }

    public ShoppingList(String json) {
        super(json);
    }

    public ShoppingList() {
        super();
    }

    public ShoppingList(ListInfo listInfo) {
        super(listInfo);
    }

    @Override
    void init() {
        // Tells the base list which JSON key holds this list's items.
        CHILD_KEY = ITEMS;
    }

    public String getColor() {
        return getString(COLOR);
    }

    public String getPaletteIndex() { return getString(PALETTE_INDEX); }

    @Override
    Class<ShoppingListItem> getItemClass() {
        return ShoppingListItem.class;
    }

    @Override
    public ShoppingListItem addItem(String description, int index) {
        ShoppingListItem item = new ShoppingListItem(this, description);

        // A negative index appends the new item at the end; zero or more inserts it at that
        // position.
        if (index >= 0) {
            super.addItem(item, index);
        }
        else {
            super.addItem(item);
        }
        return item;
    }

    @Override
    public ResourceState.CoziDataType getChildType() {
        return ResourceState.CoziDataType.SHOPPING_LIST_ITEM;
    }

    @Override
    public int getListTypeId() {
        return R.string.label_list_type_shopping;
    }
}
