/*
 * Generic provider for shopping and to-do lists, with one lazily built instance per list kind. It
 * reads lists and their items from TransactionCache and queues edits for CoziRestService. The
 * constructor picks the model classes, item data type and load action from the list type, and
 * every other method works off those fields. Reads build ListInfo entries or full list models from
 * cached ResourceState data, skip records marked DELETE, and call refreshList when data is missing
 * or stale, throttled through mLastUpdate. Edits store a ResourceState change and normally start
 * the service with PROCESS_LOCAL_CHANGES, but item inserts hold that back until the new order is
 * saved. Widget and default list ids live in SharedPreferences named after the list class, and
 * changing them broadcasts ACTION_DEFAULT_LIST_UPDATED.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListProvider<T extends ListModel<S>, S extends ListItem> {
    private static final String LOG_TAG = "ListProvider";

    /**
     * Preference key for the default list; widget ids are stored in the same preferences under
     * their decimal string.
     */
    private static final String DEFAULT_LIST_ID = "defaultListId";

    public static final String ACTION_DEFAULT_LIST_UPDATED =
            "com.cyrazo.androidfree.actions.DEFAULT_LIST_UPDATED";

    /**
     * Built lazily by the matching getter and then reused for every later call.
     */
    private static ListProvider<ShoppingList, ShoppingListItem> shoppingProvider = null;
    private static ListProvider<ToDoList, ToDoListItem> todoProvider = null;

    public static ListProvider<ShoppingList, ShoppingListItem> getShoppingListProvider(
            Context context) {
        if (shoppingProvider == null) {
            shoppingProvider = new ListProvider<ShoppingList, ShoppingListItem>(
                    ResourceState.CoziDataType.SHOPPING_LIST, context);
        }
        return shoppingProvider;
    }

    public static ListProvider<ToDoList, ToDoListItem> getToDoListProvider(Context context) {
        if (todoProvider == null) {
            todoProvider = new ListProvider<ToDoList, ToDoListItem>(
                    ResourceState.CoziDataType.TODO_LIST, context);
        }
        return todoProvider;
    }

    /**
     * Normal staleness window in milliseconds, checked against mLastUpdate before a refresh is
     * requested.
     */
    private static long REFRESH_FREQUENCY = 60000;
    /**
     * Shorter window used when nothing is cached yet, so missing data is retried after 20 s
     * instead of 60 s.
     */
    private static long NULL_REFRESH_FREQUENCY = 20000;

    private final Context mContext;
    private final ResourceState.CoziDataType mListType;
    private final ResourceState.CoziDataType mListItemType;
    private final Class<T> mClass;
    private final Class<S> mItemClass;
    private final String mLoadDataAction;

    /**
     * Time of the last refreshList call, shared by getLists and getList; 0 makes the first read
     * request a refresh.
     */
    private long mLastUpdate = 0;

    // singletons, hence private constructor
    private ListProvider(final ResourceState.CoziDataType listType, Context context) {
        mListType = listType;
        mContext = context.getApplicationContext();
        // Any other data type throws IllegalArgumentException; the casts go through raw Class
        // because generic types cannot be checked at runtime.
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            mClass = (Class<T>) (Class) ToDoList.class;
            mItemClass = (Class<S>) (Class) ToDoListItem.class;
            mLoadDataAction = "com.cyrazo.androidfree.actions.UPDATE_TODO_LISTS";
            mListItemType = ResourceState.CoziDataType.TODO_LIST_ITEM;
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(mListType)) {
            mClass = (Class<T>) (Class) ShoppingList.class;
            mItemClass = (Class<S>) (Class) ShoppingListItem.class;
            mLoadDataAction = "com.cyrazo.androidfree.actions.UPDATE_SHOPPING_LISTS";
            mListItemType = ResourceState.CoziDataType.SHOPPING_LIST_ITEM;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public ResourceState.CoziDataType getListType() {
        return mListType;
    }

    public ResourceState.CoziDataType getListItemType() {
        return mListItemType;
    }

    public void setWidgetListId(final int widgetId, final String listId) {
        final SharedPreferences.Editor edit =
                mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE).edit();
        edit.putString(String.valueOf(widgetId), listId);
        // commit writes synchronously, so the stored id is in place before receivers of the
        // broadcast read it.
        edit.commit();
        Intent intent = new Intent();
        intent.setAction(ACTION_DEFAULT_LIST_UPDATED);

        mContext.sendBroadcast(intent);

    }

    public String getWidgetListId(final int widgetId) {
        final SharedPreferences sp =
                mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE);
        // Returns null when no list was ever assigned to this widget.
        return sp.getString(String.valueOf(widgetId), null);
    }

    public void setDefaultListId(final String id) {
        final SharedPreferences.Editor edit =
                mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE).edit();
        edit.putString(DEFAULT_LIST_ID, id);
        edit.commit();
        Intent intent = new Intent();
        intent.setAction(ACTION_DEFAULT_LIST_UPDATED);

        mContext.sendBroadcast(intent);
    }

    public String getDefaultListId() {
        return mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE)
                .getString(DEFAULT_LIST_ID, null);
    }


    /**
     * Saves the new list order locally first, then queues it as a separate order resource for the
     * server.
     */
    public void updateListOrder(final List<ListInfo> lists) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        final String[] listIds = new String[lists.size()];
        final JSONArray data = new JSONArray();
        for (int i = 0; i < lists.size(); i++) {
            final ListInfo list = lists.get(i);
            listIds[i] = list.getId();
            // Each entry holds only the list's id object, in display order.
            data.put(list.getIdJSONObject());
        }

        cache.updateListsOrder(listIds);

        // A fresh UUID is used for each call, so every reorder becomes its own change record.
        ResourceState update = new ResourceState(Model.UUID_GENERATOR.getUUID().toString());
        update.setChangeType(ResourceState.ChangeType.UPDATE);
        ResourceState.CoziDataType type = ResourceState.CoziDataType.TODO_LISTS_ORDER;
        if (mListType.equals(ResourceState.CoziDataType.SHOPPING_LIST)) {
            type = ResourceState.CoziDataType.SHOPPING_LISTS_ORDER;
        }

        update.setDataType(type);
        update.setJson(data.toString());

        TransactionCache.getInstance(mContext).updateResource(update);

        startIntentService("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
    }

    protected void startIntentService(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        mContext.startService(intent);
    }

    /**
     * Wraps ListInfo in the concrete model; the null branch is not reachable because the
     * constructor only accepts the two list types.
     */
    private T getList(ListInfo info) {
        T list = null;
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            list = (T) new ToDoList(info);
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(mListType)) {
            list = (T) new ShoppingList(info);
        }
        return list;
    }

    /**
     * Only to-do lists get an owner; for shopping lists ownerID is ignored.
     */
    public T createNewList(String title, String ownerID) {
        T list = null;
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            ToDoList todo = new ToDoList();
            todo.setOwner(ownerID);
            list = (T) todo;
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(mListType)) {
            list = (T) new ShoppingList();
        }
        // list is non-null here because mListType can only be one of the two types handled above.
        list.setTitle(title);
        ListInfo listInfo = new ListInfo(list);
        doUpdate(listInfo.getId(), listInfo.getJSONString(), ResourceState.ChangeType.CREATE);
        return list;
    }

    public void updateList(String listId, String title, String ownerId) {
        ListInfo list = new ListInfo(listId, title, ownerId);
        updateList(list);
    }

    public void updateList(ListInfo list) {
        doUpdate(list.getId(), list.getJSONString(), ResourceState.ChangeType.UPDATE);
    }

    /**
     * Returns null when nothing is cached and the list type has never been loaded, and an empty
     * list when it was loaded but holds no lists.
     */
    public List<ListInfo> getLists() {
        List<ListInfo> lists = null;
        boolean forceUpdate = false;
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState[] resources = cache.getAllResources(mListType);
        if (resources != null) {
            lists = new ArrayList<ListInfo>();
            for (int i = 0; i < resources.length; i++) {
                final ResourceState r = resources[i];
                // Lists marked for deletion are left out of the result.
                if (!ResourceState.ChangeType.DELETE.equals(r.getChangeType())) {
                    ListInfo list = r.getOldModel(ListInfo.class);
                    if (list != null) {
                        lists.add(list);
                    }
                }

            }
        } else if (cache.hasLoadedData(mListType)) {
            lists = new ArrayList<ListInfo>();
        } else if (mLastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis()) {
            forceUpdate = true;
        } else {
            forceUpdate = false;
        }

        // Even with cached data, a refresh goes out once the 60 s window has passed.
        if (forceUpdate || mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            refreshList();
        }
        return lists;
    }

    /**
     * Picks the list whose id matches the stored default, else the first list, and returns null
     * when no list exists.
     */
    public T getDefaultList() {
        List<ListInfo> lists = getLists();
        ListInfo listToReturn = null;
        String defaultListId = getDefaultListId();
        if (lists != null) {
            for (ListInfo listInfo : lists) {
                if (listToReturn == null) {
                    listToReturn = listInfo;
                }
                if (!StringUtils.isNullOrEmpty(defaultListId) && listInfo.getId()
                        .equals(defaultListId)) {
                    listToReturn = listInfo;
                }
            }
        }
        // The full model is loaded again through getList(String), which can request its own
        // refresh.
        return listToReturn != null ? getList(listToReturn.getId()) : null;
    }

    /**
     * Builds a full list with its items from the cache, or returns null when the id is not cached
     * or its data fails to convert.
     */
    public T getList(String id) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);
        T list = null;
        if (r != null) {
            ListInfo listInfo = r.getOldModel(ListInfo.class);
            if (listInfo != null) {
                list = getList(listInfo);

                // Items are found as cache children of the list id.
                ResourceState[] kids = cache.getAllChildren(listInfo.getId());

                if (kids != null && kids.length > 0) {
                    for (int i = 0; i < kids.length; i++) {
                        final ResourceState k = kids[i];
                        if (!ResourceState.ChangeType.DELETE.equals(k.getChangeType())) {
                            S item = k.getOldModel(mItemClass);
                            // This item is not deleted so make sure and add it

                            // Check for items which are blank and do not add them
                            if (item != null && !StringUtils.isNullOrEmpty(item.getText())) {
                                list.addItem(item);
                            }
                        }
                    }
                }
            }
        }
        // A missing list uses the 20 s window and a found list the 60 s one, e.g. r null and the
        // last refresh 25 s ago triggers refreshList.
        if ((r == null && mLastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis())
                || mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            refreshList();
        }
        return list;
    }

    public String getListItemParent(String itemId) {
        String parentId = null;
        TransactionCache cache = TransactionCache.getInstance(mContext);
        final ResourceState r = cache.getResource(itemId);
        if (r != null) {
            parentId = r.getParentId();
        }
        return parentId;
    }

    /**
     * Saves item order locally, then sends it as the list's JSON with the item id array under the
     * list's child key.
     */
    public void updateListItemOrder(final T list) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        List<Model> items = list.getItems();
        String[] itemIds = new String[items.size()];
        JSONArray data = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            final Model m = items.get(i);
            itemIds[i] = m.getId();
            data.put(m.getIdJSONObject());
        }

        // The same cache reorder call used for lists also orders item ids.
        cache.updateListsOrder(itemIds);

        ListInfo info = new ListInfo(list);
        JSONObject jo = info.getJSONObject();
        try {
            jo.put(list.getChildKey(), data);
        } catch (JSONException e) {
            // On a JSON error the list update is still queued, only without the item order array.
            LogUtils.log(LOG_TAG, "Error updating list item order", e);
        }

        doUpdate(info.getId(), info.getJSONString(), ResourceState.ChangeType.UPDATE);
    }

    public List<UpdateError> getFailedListUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getUpdateErrors(new ResourceState.CoziDataType[]{mListType, mListItemType});
    }

    public void clearFailedListUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.clearFailedErrorStatus(new ResourceState.CoziDataType[]{mListType, mListItemType});
    }

    public S addListItem(T list, String label, int index) {
        // Adding an item sets the dismissed flag for the matching item type.
        if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(mListItemType)) {
            PreferencesUtils
                    .putBoolean(mContext, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, true);
        } else {
            PreferencesUtils
                    .putBoolean(mContext, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
        }
        // A negative index means append; zero or more means insert at that position.
        boolean isInsert = index >= 0;
        S item = list.addItem(label, index);
        // if the item is being inserted, don't push updates until the order has been sent to the
        // server
        doUpdate(item, ResourceState.ChangeType.CREATE, isInsert ? false : true);

        if (isInsert) {
            // For an insert, updateListItemOrder queues the list update, which also starts the
            // service for both changes.
            updateListItemOrder(list);
        }

        return item;
    }

    public void updateListItem(S item) {
        doUpdate(item, ResourceState.ChangeType.UPDATE, true);
    }

    /**
     * startService false lets callers batch several deletes and then call updateComplete once.
     */
    public void deleteListItem(S item, boolean startService) {
        doUpdate(item, ResourceState.ChangeType.DELETE, startService);
    }

    public void deleteList(ListInfo list) {
        doUpdate(list.getId(), list.getJSONString(), ResourceState.ChangeType.DELETE);
    }

    public void deleteList(ListModel<S> listModel) {
        doUpdate(listModel.getId(), listModel.getJSONString(), ResourceState.ChangeType.DELETE);
    }

    public void updateComplete() {
        startIntentService("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
    }

    public void refreshList() {
        startIntentService(mLoadDataAction);
        mLastUpdate = System.currentTimeMillis();
    }

    // Local update methods

    private void doUpdate(S listItem, final ResourceState.ChangeType changeType, boolean startService) {
        // CREATE builds a new record; UPDATE and DELETE change the cached one, and do nothing when
        // the item is not cached.
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState update = null;
        if (changeType.equals(ResourceState.ChangeType.CREATE)) {
            update = new ResourceState(listItem.getId());
            update.setDataType(mListItemType);
            update.setParentId(listItem.getParentId());
            // Sort position after the last item of the parent list
            update.setSort(((ListModel) listItem.getParent()).getItems().size());

        } else {
            update = cache.getResource(listItem.getId());
        }
        if (update != null) {
            update.setChangeType(changeType);
            update.setJson(listItem.getJSONString());
            TransactionCache.getInstance(mContext).updateResource(update);
            if (startService) {
                startIntentService("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
            }
            // Every stored to-do item change also clears the CalendarProvider update times.
            if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
                CalendarProvider.getInstance(this.mContext).clearLastUpdateTimes();
            }
        }
    }

    private void doUpdate(final String listId, final String listJSONString,
                          final ResourceState.ChangeType changeType) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // Reuses the cached record when present, so an existing sort position and other stored
        // fields are kept.
        ResourceState update = cache.getResource(listId);
        if (update == null) {
            update = new ResourceState(listId);
        }

        update.setChangeType(changeType);
        update.setDataType(mListType);
        update.setJson(listJSONString);
        if (ResourceState.ChangeType.CREATE.equals(changeType)) {
            // Set its sort position after the last list
            final ResourceState[] lists = cache.getAllResources(mListType);
            // A new list sorts after the cached lists, e.g. 3 cached lists gives sort 3; with none
            // cached the sort is left unset.
            if (lists != null) {
                update.setSort(lists.length);
            }
        }

        TransactionCache.getInstance(mContext).updateResource(update);

        // The list change always starts the service, unlike the item path, which can hold it back.
        startIntentService("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            CalendarProvider.getInstance(this.mContext).clearLastUpdateTimes();
        }
    }
}
