/*
 * To-do version of the list picker, which wires the to-do provider, row layout, header text and
 * EditListToDo as its edit screen.
 */
package com.cyrazo.android.home.lists.edit;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.SelectList;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;

public class SelectToDoList extends SelectList<ToDoList, ToDoListItem> {

	@Override
	protected void setupVars() {
		mRowLayoutId = R.layout.select_list_row;
		mProvider = ListProvider.getToDoListProvider(this);
		mHeaderTextId = R.string.header_add_to_todo_list;
		mEditListClass = EditListToDo.class;
	}

	@Override
	protected String getAnalyticsBase() {
		return "To Do";
	}
}
