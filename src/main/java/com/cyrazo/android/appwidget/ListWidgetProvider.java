/*
 * Base for the list widgets, each showing one shopping or to-do list through a collection view fed
 * by WidgetService. updateAppWidget checks sign-in and feature access and gives the widget the
 * subclass's list type if it has none. It then rebuilds the frame through updateAppWidgetConfigure
 * and asks the collection to reload. updateAppWidgetConfigure picks the provider from the stored
 * type, resolves the list to display and wires the settings, add and row-click intents, or shows a
 * create-a-list or loading view instead. The constructor adds list-change broadcasts to the
 * inherited mUpdateActions.
 */
package com.cyrazo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.home.lists.detail.ListDetailActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.PendingIntentUtil;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

public abstract class ListWidgetProvider extends CoziAppWidgetProvider {

    public ListWidgetProvider() {
        mUpdateActions.add("com.cyrazo.android.actions.TODO_LIST_ITEM_UPDATED");
        mUpdateActions.add("com.cyrazo.android.actions.TODO_LISTS_UPDATED");
        mUpdateActions.add("com.cyrazo.android.actions.SHOPPING_LIST_ITEM_UPDATED");
        mUpdateActions.add("com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED");
        mUpdateActions.add("com.cyrazo.android.actions.DEFAULT_LIST_UPDATED");
    }

    /**
     * Binds the collection to WidgetService. The intent's own URI is set as its data so intents
     * for different widget ids are not equal, which gives each widget its own factory rather than
     * a shared one.
     */
    private static RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.list_widget);
        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.list_view_widget, svcIntent);
        // empty_view shows whenever the factory reports zero rows.
        remoteViews.setEmptyView(R.id.list_view_widget, R.id.empty_view);
        return remoteViews;
    }

    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // Without credentials, or for a widget id the manager no longer knows, the sign-in view
        // replaces the whole widget.
        if (ActivityUtils.ACCOUNT_FACADE.getCredentials(context) != null && info != null) {
            if (!ClientConfigurationProvider.getInstance(context).canAccessFeature(ClientConfiguration.Feature.CalendarWidget)) {
                appWidgetManager.updateAppWidget(appWidgetId, goldLock(context));
                return;
            }

            // make sure the widget has a list type
            if (ListProvider.getWidgetListType(context, appWidgetId) == null) {
                ListProvider.setWidgetListType(context, appWidgetId, getListType());
            }

            // The frame and its adapter are published first; the data-changed notice that follows
            // makes the factory's onDataSetChanged reload the rows.
            ListWidgetProvider.updateAppWidgetConfigure(context, appWidgetManager, appWidgetId);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view_widget);
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, cobrandSignIn(context));
        }
    }

    abstract ResourceState.CoziDataType getListType();

    static void updateAppWidgetConfigure(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = ListWidgetProvider.updateWidgetListView(context, appWidgetId);

        ResourceState.CoziDataType type = ListProvider.getWidgetListType(context, appWidgetId);
        // With no stored type there is no provider to choose, so only the bare list frame is
        // published.
        if (type == null) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        ListProvider provider;
        if (type == ResourceState.CoziDataType.SHOPPING_LIST) {
            provider = ListProvider.getShoppingListProvider(context);
        } else {
            provider = ListProvider.getToDoListProvider(context);
        }

        final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(context);
        Intent settingsIntent = new Intent(context, ListWidgetConfigure.class);
        // Appending the widget id to the action keeps each widget's settings PendingIntent
        // distinct. They all share request code 0, and PendingIntents that differ only in extras
        // count as the same.
        settingsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + String.valueOf(appWidgetId));
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.putExtra("listType", provider.getListType().toString());
        settingsIntent.setData(Uri.parse(settingsIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setOnClickPendingIntent(R.id.settings, PendingIntentUtil.getActivityImmutablePendingIntent(context, 0, settingsIntent));

        // Same resolution order as the factory: widget id, default id, then first list. Here the
        // fallback stores the chosen id for the widget as well as making it the default.
        ListModel todo = null;
        String listId = provider.getWidgetListId(appWidgetId);
        if (listId == null) {
             listId = provider.getDefaultListId();
        }
        if (listId != null) {
            todo = provider.getList(listId);
        }
        List<ListInfo> lists = null;
        if (todo == null) {
            lists = provider.getLists();
            if (lists != null && lists.size() > 0) {
                todo = provider.getList(lists.get(0).getId());
                if (todo != null) {
                    provider.setWidgetListId(appWidgetId, todo.getId());
                    provider.setDefaultListId(todo.getId());
                }
            }
        }
        String packageName = context.getPackageName();

        if (todo == null) {
            // No lists at all: offer to create one; otherwise the lists are still loading.
            if (lists != null && lists.size() ==  0) {
                RemoteViews noListItemsRemoteView = new RemoteViews(packageName, R.layout.list_widget_iue);
                doCobrand(clientConfigProvider, noListItemsRemoteView, R.id.title);
                noListItemsRemoteView.setInt(R.id.no_list_button, "setBackgroundResource", R.drawable.cozi_btn_gray);
                // The button keeps the layout's text for shopping lists and switches to the to-do
                // wording for to-do lists.
                if (ResourceState.CoziDataType.TODO_LIST.equals(provider.getListType())) {
                    noListItemsRemoteView.setTextViewText(R.id.no_list_button, context.getString(R.string.button_no_list_to_do));
                }
                Intent destIntent = new Intent(context, ListsActivity.class);
                destIntent.putExtra("ExtraWidgetId", appWidgetId);
                destIntent.putExtra("ExtraCreationContext", "Widget");
                noListItemsRemoteView.setOnClickPendingIntent(R.id.no_list_button, PendingIntentUtil.getActivityImmutablePendingIntent(context, 0, destIntent));
                doCobrand(clientConfigProvider, noListItemsRemoteView, R.id.title_bar_alt);
                appWidgetManager.updateAppWidget(appWidgetId, noListItemsRemoteView);
                return;
            } else {
                remoteViews.setCharSequence(R.id.title, "setText", context.getText(R.string.message_loading));
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                return;
            }
        }
        // Row taps open this list's detail. Each row's empty fill-in intent completes the
        // template, and the empty view reuses the same intent. The widget id in the action keeps
        // intents for different widgets apart.
        Intent clickIntent = new Intent(context, ListDetailActivity.class);
        clickIntent.setAction("com.cyrazo.android.LIST_EDIT" + appWidgetId);
        clickIntent.putExtra("listId", todo.getId());
        clickIntent.putExtra("cozi-data-type", todo.getChildType().name());
        clickIntent.putExtra("ExtraWidgetId", appWidgetId);
        clickIntent.putExtra("ExtraCreationContext", "Widget");
        remoteViews.setPendingIntentTemplate(R.id.list_view_widget, PendingIntentUtil.getActivityUpdateCurrentPendingIntent(context, 0, clickIntent));
        remoteViews.setOnClickPendingIntent(R.id.empty_view, PendingIntentUtil.getActivityUpdateCurrentPendingIntent(context, 0, clickIntent));

        // The add button opens the add screen for the list being displayed.
        Intent addConfigureIntent = new Intent(context, ListWidgetAddConfigure.class);
        addConfigureIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + String.valueOf(appWidgetId));
        addConfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        addConfigureIntent.putExtra("listType", provider.getListType().toString());
        addConfigureIntent.putExtra("listId", todo.getId());
        remoteViews.setOnClickPendingIntent(R.id.create, PendingIntentUtil.getActivityUpdateCurrentPendingIntent(context, 0, addConfigureIntent));

        // The settings button doubles as the title, showing the list name followed by an arrow.
        remoteViews.setCharSequence(R.id.settings, "setText", todo.getTitle() + " " + context.getString(R.string.arrow_for_toolbar_button));
        doCobrand(clientConfigProvider, remoteViews, R.id.title_bar);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
