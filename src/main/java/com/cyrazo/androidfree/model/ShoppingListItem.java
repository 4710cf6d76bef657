/*
 * A shopping-list entry that adds nothing to ListItem. Each constructor hands its JSON, its parent
 * or its description straight to the matching ListItem constructor.
 */
package com.cyrazo.androidfree.model;

import org.json.JSONObject;

public class ShoppingListItem extends ListItem {
    public ShoppingListItem(JSONObject json) {
        super(json);
    }

    public ShoppingListItem(Model parent, JSONObject json) {
        super(parent, json);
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
