/*
 * Shopping version of the list picker, which supplies the row layout, the shopping provider, the
 * header text and EditListShopping as the screen for editing lists.
 */
package com.cyrazo.android.home.lists.edit;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.SelectList;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;

@SuppressWarnings("HardCodedStringLiteral")
public class SelectShoppingList extends SelectList<ShoppingList, ShoppingListItem> {

	@Override
	protected void setupVars() {
		mRowLayoutId = R.layout.select_list_row;
		mProvider = ListProvider.getShoppingListProvider(this);
		mHeaderTextId = R.string.header_add_to_shopping_list;
		mEditListClass = EditListShopping.class;
	}

	@Override
	protected String getAnalyticsBase() {
		return "Shopping";
	}

}
