package com.cyrazo.android.data.newmodel.shopping;

import com.cyrazo.android.data.newmodel.ListItem;
import com.cyrazo.android.data.newmodel.Model;

/**
 * An object to represent a shopping list item to json.
 */
public class ShoppingListItem extends ListItem {
	/**
	 * No-argument constructor kept so the JSON mapper can build items.
	 */
	public ShoppingListItem() {
		super();
	}

	public ShoppingListItem(Model parent, String content) {
		super(parent, content);
	}
}
