/*
 * Specializes the list widget for shopping data. The constructor sets the shopping item activity
 * as the click target and adds the shopping item, shopping lists and default-list actions to
 * mUpdateActions. Each update selects the shopping provider before the shared rendering runs.
 */
package com.cyrazo.androidfree.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.cyrazo.androidfree.activity.ViewListItemsShopping;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;

public abstract class ShoppingAppWidgetProvider extends ListAppWidgetProvider<ShoppingList, ShoppingListItem> {
	public ShoppingAppWidgetProvider() {
		mViewListClass = ViewListItemsShopping.class;
		mUpdateActions.add("com.cyrazo.androidfree.actions.SHOPPING_LIST_ITEM_UPDATED");
		mUpdateActions.add("com.cyrazo.androidfree.actions.SHOPPING_LISTS_UPDATED");
		mUpdateActions.add("com.cyrazo.androidfree.actions.DEFAULT_LIST_UPDATED");
	}
	
	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#updateAppWidget(android.content.Context, android.appwidget.AppWidgetManager, int)
	 */
	@Override
	protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Assigned on every update before super, because the base method reads mProvider at every
		// step.
		mProvider =  ListProvider.getShoppingListProvider(context);
		super.updateAppWidget(context, appWidgetManager, appWidgetId);
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#getTypeString()
	 */
	@Override
	protected String getTypeString() {
		// Type label returned to the base provider.
		return "Shopping";
	}
}
