/*
 * Adapts the shared list-picker for shopping lists: setupVars fills the inherited fields with the
 * shopping list provider, its row and toolbar layouts and its title, and getAnalyticsBase names
 * the list area.
 */
package com.cyrazo.androidfree.activity;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;

public class SelectShoppingList extends SelectList<ShoppingList, ShoppingListItem>
{
	@Override
	protected void setupVars()
	{
		mRowLayoutId = R.layout.select_shopping_row;

		mProvider = ListProvider.getShoppingListProvider(this);

		mViewItemsClass = ViewListItemsShopping.class;

		mToolbarLayoutId = R.layout.done_toolbar;
		// SelectList.setupData shows this string as the action bar title.
		mHeaderTextId = R.string.header_add_to_shopping_list;
		mNavIconId = R.drawable.navbar_shopping;
	}

	@Override
	protected String getAnalyticsBase()
	{
		return "Shopping";
	}
}
