/*
 * Adapts the shared list-picker for to-do lists: setupVars fills the inherited fields with the
 * to-do list provider, its layouts and its title. Each row also gets a colored dot taken from its
 * list.
 */
package com.cyrazo.androidfree.activity;

import android.view.View;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.ActivityUtils;

public class SelectToDoList extends SelectList<ToDoList, ToDoListItem>
{
	@Override
	protected void setupVars()
	{
		mRowLayoutId = R.layout.select_todo_row;

		mProvider = ListProvider.getToDoListProvider(this);

		mViewItemsClass = ViewListItemsToDo.class;

		mToolbarLayoutId = R.layout.done_toolbar;
		mHeaderTextId = R.string.header_add_to_todo_list;
		mNavIconId = R.drawable.navbar_todo;
	}

	@Override
	protected String getAnalyticsBase()
	{
		// SelectList passes this to AnalyticsUtils.getListNew when an add-to-Cozi request opens a
		// new-list screen.
		return "To Do";
	}

	@Override
	public void populateRow(View row, SelectedListInfo listInfo, int position)
	{
		super.populateRow(row, listInfo, position);

		// Runs after the base fill, so the dot is added to a row that is already populated.
		ActivityUtils.fillAttendeeDot(this,  listInfo.getListInfo().getColorIndex(this), row);
	}
}
