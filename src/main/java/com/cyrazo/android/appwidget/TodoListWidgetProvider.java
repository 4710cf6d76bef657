/*
 * To-do variant of the list widget; its type seeds widgets whose list type is unset.
 */
package com.cyrazo.android.appwidget;

import com.cyrazo.data.repository.cache.ResourceState;

public class TodoListWidgetProvider extends ListWidgetProvider {

    @Override
    ResourceState.CoziDataType getListType() {
        return ResourceState.CoziDataType.TODO_LIST;
    }
}
