/*
 * Backs the list widget's collection adapter: for each request it builds a ListWidgetListProvider
 * from the application context and the incoming intent carrying the widget id.
 */
package com.cyrazo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ListWidgetListProvider(getApplicationContext(), intent);
    }
}
