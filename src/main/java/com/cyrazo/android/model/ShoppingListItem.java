/*
 * A shopping list entry with no fields of its own: each constructor passes its JSON, string, or
 * parent and description straight to ListItem.
 */
package com.cyrazo.android.model;

import org.json.JSONObject;

public class ShoppingListItem extends ListItem {

    public ShoppingListItem(JSONObject obj) {
        super(obj);
    }

    public ShoppingListItem(Model parent, JSONObject obj) {
        super(parent, obj);
    }

    public ShoppingListItem(Model parent, String description) {
        super(parent, description);
    }

    public ShoppingListItem(Model parent) {
        super(parent);
    }

    public ShoppingListItem(String json) {
        super(json);
    }
}
