/*
 * Shopping-list item with no state of its own; both constructors simply forward to ListItem.
 */
package com.cyrazo.data.model.shopping;

import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.Model;

public class ShoppingListItem extends ListItem {

    public ShoppingListItem() {
        super();
    }

    public ShoppingListItem(Model parent, String desc) {
        super(parent, desc);
    }
}
