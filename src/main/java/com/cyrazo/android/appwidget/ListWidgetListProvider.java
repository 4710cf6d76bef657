/*
 * Supplies the rows of a list widget's collection view. It resolves which list the widget shows,
 * keeps that list's unfinished items in memory and builds one text row per item. The list is
 * reloaded on construction, in onCreate and on every onDataSetChanged, while getCount and
 * getViewAt read the cached snapshot.
 */
package com.cyrazo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListWidgetListProvider implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Snapshot of unfinished items, refilled in place on each reload. getCount and getViewAt index
     * into it.
     */
    private final List<ListItem> mListItemList;
    private final Context mContext;
    private final int mAppWidgetId;
    private final ListProvider mProvider;

    public ListWidgetListProvider(Context context, Intent intent) {
        mListItemList = new ArrayList<>();
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Only a shopping-list type selects the shopping provider. Any other value, including an
        // unset type, falls back to the to-do provider.
        if (ListProvider.getWidgetListType(mContext, mAppWidgetId) == ResourceState.CoziDataType.SHOPPING_LIST) {
            mProvider =  ListProvider.getShoppingListProvider(context);
        } else {
            mProvider =  ListProvider.getToDoListProvider(context);
        }
        populateListItem();
    }

    @Override
    public void onCreate() {
        populateListItem();
    }

    @Override
    public void onDataSetChanged() {
       populateListItem();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Resolution order is the widget's own list id, then the provider's default id, then the first
     * list from getLists. Falling back to the first list clears the widget's stored id and makes
     * that list the default.
     */
    private void populateListItem() {
        String listId = mProvider.getWidgetListId(mAppWidgetId);
        ListModel todo = null;
        if (listId == null) {
            listId = mProvider.getDefaultListId();
        }
        if (listId != null) {
            todo = mProvider.getList(listId);
        }
        if (todo == null) {
            List<ListInfo> lists = mProvider.getLists();
            if (lists != null && lists.size() > 0) {
                todo = mProvider.getList(lists.get(0).getId());
                if (todo != null) {
                    mProvider.setWidgetListId(mAppWidgetId, null);
                    mProvider.setDefaultListId(todo.getId());
                }
            }
        }
        List<ListItem> listItems;
        if (todo != null) {
            listItems = todo.getItems();

        } else {
            // With no list found, the collection is simply empty.
            listItems = new LinkedList<ListItem>();
        }

        mListItemList.clear();
        for (int cnt = 0; cnt < listItems.size(); cnt++) {
            if (!listItems.get(cnt).isCompleted()) {
                mListItemList.add(listItems.get(cnt));
            }
        }
    }

    @Override
    public int getCount() {
        return mListItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.list_row);
        // Positions beyond the snapshot return null.
        if (mListItemList.size() <= position) {
            return null;
        }
        ListItem listItem = mListItemList.get(position);
        // Header rows take the configured header color; ordinary rows are white.
        if (listItem.isHeader()) {
            rv.setInt(R.id.content, "setBackgroundColor", ClientConfigurationProvider.getInstance(mContext).getHeaderColor());
        } else {
            rv.setInt(R.id.content, "setBackgroundColor", mContext.getResources().getColor(R.color.white, null));
        }

        // The empty fill-in intent merges with the template set in ListWidgetProvider, so every
        // row tap opens the same list detail.
        rv.setOnClickFillInIntent(R.id.content, new Intent());
        rv.setTextViewText(R.id.content, listItem.getText());
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ids are the positions themselves, tied to the snapshot's current order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
