/*
 * Binds the generic list behavior to ShoppingListItem children, the shopping list-type string and
 * the shopping item resource type, and places new items at a given position or at the end.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;

import org.json.JSONObject;

/**
 * Represents a shopping list. Its items are stored under the "items" JSON
 * property; the list also carries a "color" and a "paletteIndex".
 */
public class ShoppingList extends ListModel<ShoppingListItem> {
    private static final String ITEMS = "items";
    private static final String PALETTE_INDEX = "paletteIndex";
    private static final String COLOR = "color";

    public ShoppingList(JSONObject obj) {
        super(obj);
    }

    public ShoppingList(String json) {
        super(json);
    }

    public ShoppingList() {
    }

    public ShoppingList(ListInfo info) {
        super(info);
    }

    @Override
    void init() {
        // Runs from every ListModel constructor, including through the implicit super() of the
        // no-arg constructor, so the key is set before any item is accessed.
        CHILD_KEY = ITEMS;
    }

    public String getColor() {
        return getString(COLOR);
    }

    public String getPaletteIndex() {
        return getString(PALETTE_INDEX);
    }

    @Override
    Class<ShoppingListItem> getItemClass() {
        return ShoppingListItem.class;
    }

    @Override
    public int getListTypeId() {
        return R.string.label_list_type_shopping;
    }

    @Override
    public ShoppingListItem addItem(String label, int position) {
        ShoppingListItem item = new ShoppingListItem(this, label);
        // A negative position appends, and zero or more inserts at that index. Example:
        // addItem('Milk', -1) puts it last, and addItem('Milk', 0) puts it first.
        if (position >= 0) {
            super.addItem(item, position);
        } else {
            super.addItem(item);
        }
        return item;
    }

    @Override
	public ResourceState.CoziDataType getChildType() {
		return ResourceState.CoziDataType.SHOPPING_LIST_ITEM;
	}

}
