/*
 * Specializes the list widget for to-do data. The constructor sets the to-do item activity as the
 * click target, adds the to-do item, to-do lists and default-list actions to mUpdateActions, and
 * sets the layout. Each update selects the to-do provider before the shared rendering, which also
 * colors the title from the to-do list's color.
 */
package com.cyrazo.androidfree.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewListItemsToDo;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;

public abstract class ToDoAppWidgetProvider extends ListAppWidgetProvider<ToDoList, ToDoListItem> {
	public ToDoAppWidgetProvider() {
		mViewListClass = ViewListItemsToDo.class;
		mUpdateActions.add("com.cyrazo.androidfree.actions.TODO_LIST_ITEM_UPDATED");
		mUpdateActions.add("com.cyrazo.androidfree.actions.TODO_LISTS_UPDATED");
		mUpdateActions.add("com.cyrazo.androidfree.actions.DEFAULT_LIST_UPDATED");
		// this could be a separate layout.
		mLayout = R.layout.list_widget;
	}
	
	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#updateAppWidget(android.content.Context, android.appwidget.AppWidgetManager, int)
	 */
	@Override
	protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Assigned on every update before super, because the base method reads mProvider at every
		// step.
		mProvider =  ListProvider.getToDoListProvider(context);
		super.updateAppWidget(context, appWidgetManager, appWidgetId);
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#getTypeString()
	 */
	@Override
	protected String getTypeString() {
		// Type label returned to the base provider.
		return "To Do";
	}
}
