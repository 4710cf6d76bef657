/*
 * Keeps one shared instance per list kind (to-do or shopping) that reads lists and their items
 * from the TransactionCache and writes user edits back to it as ResourceState records marked
 * CREATE, UPDATE or DELETE. Reads build list models from a list record plus its child item records
 * and skip records marked DELETE. A read may also ask the rest service worker to reload the data
 * when the last reload request is older than a threshold. Writes store the change in the cache
 * first and then start the worker action that processes local changes, either at once or later
 * through updateComplete. Widget and default-list choices live in SharedPreferences and are
 * announced with a broadcast.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;

import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the list model and S its item type; the constructor is private, so the two factory methods
 * are the only way to get an instance, and each pairs its data type with matching type arguments,
 * which the unchecked casts below depend on.
 */
public final class ListProvider<T extends ListModel<S>, S extends ListItem> {

    private static final String LOG_TAG = "ListProvider";
    /**
     * Broadcast whenever a widget's list type, a widget's list id or the default list id is saved.
     */
    public static final String ACTION_DEFAULT_LIST_UPDATED = "com.cyrazo.android.actions.DEFAULT_LIST_UPDATED";

    private static final String DEFAULT_LIST_ID = "defaultListId";

    /**
     * Created on the first call of the matching getter; later calls return the same object and
     * ignore the context they pass.
     */
    private static ListProvider<ToDoList, ToDoListItem> todoProvider;
    private static ListProvider<ShoppingList, ShoppingListItem> shoppingProvider;

    /**
     * One minute in milliseconds: any read starts a reload once the last reload request is older
     * than this.
     */
    private static final long REFRESH_FREQUENCY = 1000 * 60;
    /**
     * Twenty seconds, the shorter wait used when the requested data is absent: in getLists and
     * getFullLists when this type was never loaded, and in getList when the id has no record.
     */
    private static final long NULL_REFRESH_FREQUENCY = 1000 * 20;

    /**
     * Time of the last refreshList call; starting at 0 means the first read always finds 0 + 60000
     * earlier than the current time and requests a reload.
     */
    private long mLastUpdate = 0;

    public static ListProvider<ShoppingList, ShoppingListItem> getShoppingListProvider(Context applicationContext) {
        if (shoppingProvider == null) {
            shoppingProvider = new ListProvider<>(ResourceState.CoziDataType.SHOPPING_LIST, applicationContext);
        }
        return shoppingProvider;
    }

    public static ListProvider<ToDoList, ToDoListItem> getToDoListProvider(Context applicationContext) {
        if (todoProvider == null) {
            todoProvider = new ListProvider<>(ResourceState.CoziDataType.TODO_LIST, applicationContext);
        }
        return todoProvider;
    }

    /**
     * The application context is stored rather than the one passed in, because the instance is
     * held in a static field for the life of the process.
     */
    private final Context mContext;

    private final ResourceState.CoziDataType mListType;
    /**
     * Used only as the SharedPreferences file name, which keeps to-do and shopping widget and
     * default ids in separate files.
     */
    private final Class<T> mClass;

    private final ResourceState.CoziDataType mListItemType;
    private final Class<S> mItemClass;

    /**
     * Worker action sent by refreshList, chosen by the constructor to match the list kind.
     */
    private final String mLoadDataAction;

    private ListProvider(ResourceState.CoziDataType listType, Context applicationContext) {

        mListType = listType;

        mContext = applicationContext.getApplicationContext();

        if (ResourceState.CoziDataType.TODO_LIST.equals(listType)) {
            mClass = (Class<T>) ToDoList.class;
            mItemClass = (Class<S>) ToDoListItem.class;
            mLoadDataAction = "com.cyrazo.android.actions.UPDATE_TODO_LISTS";
            mListItemType = ResourceState.CoziDataType.TODO_LIST_ITEM;
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(listType)) {
            mClass = (Class<T>) ShoppingList.class;
            mItemClass = (Class<S>) ShoppingListItem.class;
            mLoadDataAction = "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS";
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

    /**
     * One preferences file, shared by both providers, maps each widget id (as a string key) to the
     * enum name of its list kind; apply() writes in the background while later reads see the new
     * value at once.
     */
    public static void setWidgetListType(Context applicationContext, int mAppWidgetId, ResourceState.CoziDataType type) {
        SharedPreferences prefs = applicationContext.getSharedPreferences("list_widget_configuration", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(String.valueOf(mAppWidgetId), type.toString());
        editor.apply();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DEFAULT_LIST_UPDATED);
        CoziRestService.filterBroadcast(applicationContext, broadcastIntent);
    }

    public static ResourceState.CoziDataType getWidgetListType(Context applicationContext, int mAppWidgetId) {
        SharedPreferences prefs = applicationContext.getSharedPreferences("list_widget_configuration", Context.MODE_PRIVATE);
        CharSequence typeString = prefs.getString(String.valueOf(mAppWidgetId), null);
        // Returns null for a widget that was never configured; a stored string that is not an enum
        // constant name makes valueOf throw IllegalArgumentException.
        return (typeString == null ? null : ResourceState.CoziDataType.valueOf(typeString.toString()));
    }

    /**
     * Saves which list a widget shows, keyed by widget id in this provider's own preferences file,
     * then sends the same update broadcast as the other setters.
     */
    public void setWidgetListId(int mAppWidgetId, String mListId) {
        SharedPreferences prefs = mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(String.valueOf(mAppWidgetId), mListId);
        editor.apply();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DEFAULT_LIST_UPDATED);
        CoziRestService.filterBroadcast(mContext, broadcastIntent);
    }

    public String getWidgetListId(int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE);
        CharSequence id = prefs.getString(String.valueOf(mAppWidgetId), null);
        return (id == null ? null : id.toString());
    }

    /**
     * The default id sits in the same file as the widget ids, under its own fixed key.
     */
    public void setDefaultListId(String mDefaultListId) {
        SharedPreferences prefs = mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEFAULT_LIST_ID, mDefaultListId);
        editor.apply();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DEFAULT_LIST_UPDATED);
        CoziRestService.filterBroadcast(mContext, broadcastIntent);
    }

    public String getDefaultListId() {
        SharedPreferences prefs = mContext.getSharedPreferences(mClass.getName(), Context.MODE_PRIVATE);
        CharSequence id = prefs.getString(DEFAULT_LIST_ID, null);
        return (id == null ? null : id.toString());
    }

    /**
     * Reorders lists from ListModel objects; updateListOrder does the same for ListInfo. Both
     * apply the new order to the cache, queue one UPDATE transaction under a fresh UUID, and start
     * change processing. For lists [A, B] the ids array is {A, B} and the JSON is an array of
     * their two id objects.
     */
    public void updateListModelOrder(List<ListModel> newListOrder) {
        TransactionCache cache = TransactionCache.getInstance(mContext);

        String ids[] = new String[newListOrder.size()];
        JSONArray idObjects = new JSONArray();
        for (int i = 0; i < newListOrder.size(); i++) {
            ListModel model = newListOrder.get(i);
            ids[i] = model.getId();
            idObjects.put(model.getIdJSONObject());
        }

        // The cache order changes before the transaction is queued, so local reads already use it
        // while the server update is pending.
        cache.updateListsOrder(ids);

        // Create a new transaction for the list order...
        ResourceState state = new ResourceState(Model.UUID_GENERATOR.getUUID().toString());
        state.setChangeType(ResourceState.ChangeType.UPDATE);
        ResourceState.CoziDataType listOrderType = ResourceState.CoziDataType.TODO_LISTS_ORDER;
        // To-do order is the default; only the shopping provider switches to the shopping order
        // type.
        if (this.mListType.equals(ResourceState.CoziDataType.SHOPPING_LIST)) {
            listOrderType = ResourceState.CoziDataType.SHOPPING_LISTS_ORDER;
        }
        state.setDataType(listOrderType);
        state.setJson(idObjects.toString());

        TransactionCache.getInstance(mContext).updateResource(state);

        startIntentService("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
    }

    public void updateListOrder(List<ListInfo> newListOrder) {
        TransactionCache cache = TransactionCache.getInstance(mContext);

        String ids[] = new String[newListOrder.size()];
        JSONArray idObjects = new JSONArray();
        for (int i = 0; i < newListOrder.size(); i++) {
            ListInfo model = newListOrder.get(i);
            ids[i] = model.getId();
            idObjects.put(model.getIdJSONObject());
        }

        cache.updateListsOrder(ids);

        // Create a new transaction for the list order...
        ResourceState state = new ResourceState(Model.UUID_GENERATOR.getUUID().toString());
        state.setChangeType(ResourceState.ChangeType.UPDATE);
        ResourceState.CoziDataType listOrderType = ResourceState.CoziDataType.TODO_LISTS_ORDER;
        if (this.mListType.equals(ResourceState.CoziDataType.SHOPPING_LIST)) {
            listOrderType = ResourceState.CoziDataType.SHOPPING_LISTS_ORDER;
        }
        state.setDataType(listOrderType);
        state.setJson(idObjects.toString());

        TransactionCache.getInstance(mContext).updateResource(state);

        startIntentService("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
    }

    /**
     * Sends a new Action to the rest service
     * @param action the action name passed to the service worker
     */
    private void startIntentService(String action) {

        // The worker reads the action name from the "Action" key of its input data.
        Data.Builder builder = new Data.Builder();
        builder.putString("Action", action);
        CoziRestService.startServiceWorker(mContext, builder.build());
    }

    /**
     * Wraps a ListInfo in an empty list model of this provider's kind; the constructor check means
     * the null fallback is never reached.
     */
    private T getList(ListInfo listInfo) {
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            return (T) new ToDoList(listInfo);
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(mListType)) {
            return (T) new ShoppingList(listInfo);
        }
        return null;
    }

    /**
     * Gives the list a new UUID and stores it as a CREATE record, with sort set to the current
     * list count and change processing started. Only to-do lists also get setOwner on the model.
     * The returned model has no items yet.
     */
    public T createNewList(String name, String owner) {
        ListInfo info = new ListInfo(Model.UUID_GENERATOR.getUUID().toString(), name, owner);
        ListModel model = null;
        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            ToDoList list = new ToDoList(info);
            list.setOwner(owner);
            model = list;
        } else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(mListType)) {
            model = new ShoppingList(info);
        }
        doUpdate(info.getId(), info.getJSONString(), ResourceState.ChangeType.CREATE);
        return (T) model;
    }

    /**
     * Creates a list with no owner and adds the given items to it, in their order.
     */
    public T createNewListWithItems(String name, List<S> items) {
        T list = createNewList(name, null);
        for (S item : items) {
            // Each call appends one item and stores its CREATE record, and each one starts change
            // processing on its own.
            addListItem(list, item);
        }
        return list;
    }

    public void updateList(String id, String listName, String owner) {
        updateList(new ListInfo(id, listName, owner));
    }

    public void updateList(ListInfo info) {
        doUpdate(info.getId(), info.getJSONString(), ResourceState.ChangeType.UPDATE);
    }

    /**
     * Returns one of three results. If there are list records, it returns their ListInfo values,
     * skipping DELETE records and records that fail to parse. If there are none and this type was
     * never loaded, it returns null, so callers must treat null as not loaded yet. If there are
     * none but the type was loaded, it returns an empty list.
     */
    public List<ListInfo> getLists() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        boolean refresh = false;
        ResourceState [] resourceStates = cache.getAllResources(mListType);
        List<ListInfo> result = null;

        if (resourceStates != null) {
            result = new ArrayList<>();
            for (int i = 0; i < resourceStates.length; i++) {
                ResourceState state = resourceStates[i];
                if (!ResourceState.ChangeType.DELETE.equals(state.getChangeType())) {
                    ListInfo model = state.getModel(ListInfo.class);
                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        } else if (!cache.hasLoadedData(mListType)) {
             // Example: no data loaded and the last request 30 s ago gives 20 s passed, so a
             // reload is requested; 10 s ago gives none, and null is returned either way.
             refresh = (this.mLastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis());
        } else {
            result = new ArrayList<>();
        }

        // The one-minute check applies in every branch, and refreshList resets mLastUpdate, so
        // repeated reads within a minute of a request do not send another one.
        if (refresh || (this.mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis())) {
            refreshList();
        }
        return result;
    }

    /**
     * Same three outcomes and reload rules as getLists, but each list is filled with its child
     * items. Items that are marked DELETE, fail to parse or have null or empty text are dropped,
     * and the two flags also drop completed items and header items.
     */
    public List<T> getFullLists(boolean excludeCompleted, boolean excludeHeaders) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        boolean refresh = false;
        ResourceState [] resourceStates = cache.getAllResources(mListType);
        List<T> result = null;

        if (resourceStates != null) {
            result = new ArrayList<>();
            for (int i = 0; i < resourceStates.length; i++) {
                ResourceState state = resourceStates[i];
                if (!ResourceState.ChangeType.DELETE.equals(state.getChangeType())) {
                    ListInfo model = state.getModel(ListInfo.class);
                    if (model != null) {
                        T currentModel = this.getList(model);
                        ResourceState[] children = cache.getAllChildren(model.getId());
                        if (children != null && children.length > 0) {
                            // A list is marked non-empty when it has any child record, even if
                            // every item is then filtered out.
                            currentModel.setIsEmpty(false);

                            for (int j = 0; j < children.length; j++) {
                                ResourceState child = children[j];
                                if (!ResourceState.ChangeType.DELETE.equals(child.getChangeType())) {
                                    S item = child.getModel(this.mItemClass);
                                    if (item != null && !StringUtils.isNullOrEmpty(item.getText())) {
                                        if (excludeCompleted && item.isCompleted()) {
                                            continue;
                                        }
                                        if (excludeHeaders && item.isHeader()) {
                                            continue;
                                        }
                                        currentModel.addItem(item);
                                    }
                                }
                            }
                        }
                        result.add(currentModel);
                    }
                }
            }
        } else if (!cache.hasLoadedData(mListType)) {
            refresh = (this.mLastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis());
        } else {
            result = new ArrayList<>();
        }

        if (refresh || (this.mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis())) {
            refreshList();
        }
        return result;
    }

    /**
     * Picks the list whose id matches the stored default id, or else the first list, and loads it
     * fully through getList(String). Example: lists [A, B, C] with default B gives B; a default of
     * Z, which is not present, gives A; no lists or null from getLists gives null.
     */
    public T getDefaultList() {
        T currentList = null;
        ListInfo info = null;
        List<ListInfo> listInfos = getLists();
        String defaultId = getDefaultListId();
        if (listInfos != null) {
            Iterator<ListInfo> iterator = listInfos.iterator();
            while (iterator.hasNext()) {
                ListInfo temp = iterator.next();
                if (info == null) {
                    info = temp;
                }
                if (!StringUtils.isNullOrEmpty(defaultId)) {
                    if (temp.getId().equals(defaultId)) {
                        info = temp;
                    }
                }
            }
        }
        if (info != null) {
            currentList = getList(info.getId());
        }
        return currentList;
    }

    /**
     * Reads the record with this id, parses it as ListInfo and adds its child items that are not
     * marked DELETE and have text. Returns null when there is no record or it does not parse.
     */
    public T getList(String id) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState resourceState = cache.getResource(id);
        T result = null;
        if (resourceState != null) {
            ListInfo model = resourceState.getModel(ListInfo.class);
            if (model != null) {
                result = getList(model);
                ResourceState[] children = cache.getAllChildren(model.getId());
                if (children != null && children.length > 0) {
                    for (int j = 0; j < children.length; j++) {
                        ResourceState child = children[j];
                        if (!ResourceState.ChangeType.DELETE.equals(child.getChangeType())) {
                            S item = child.getModel(this.mItemClass);
                            if (item != null && !StringUtils.isNullOrEmpty(item.getText())) {
                                result.addItem(item);
                            }
                        }
                    }
                }
            }
        }

        // && binds tighter than ||, so a reload happens when the record is missing and 20 s have
        // passed, or when 60 s have passed in any case.
        if (resourceState == null && (mLastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis())
                || (mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis())) {
            refreshList();
        }
        return result;
    }

    /**
     * Returns the parent id stored on a cached record, or null when the id has no record.
     */
    public String getListItemParent(String childId) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState resourceState = cache.getResource(childId);
        if (resourceState != null) {
            return resourceState.getParentId();
        }
        return null;
    }

    /**
     * Writes the item ids, in the list's current order, to the cache through the same
     * updateListsOrder call used for lists. It then queues an UPDATE for the list whose JSON is
     * the list info plus an array of item id objects under the list's child key.
     */
    public void updateListItemOrder(T list) {
        TransactionCache cache = TransactionCache.getInstance(mContext);

        List<S> items = list.getItems();
        String[] orders = new String[items.size()];
        JSONArray ja = new JSONArray();
        for (int i = 0; i < items.size(); i++){
            S item = items.get(i);
            orders[i] = item.getId();
            ja.put(item.getIdJSONObject());
        }

        cache.updateListsOrder(orders);

        // Build the update from the list's info plus the new item order.

        try {
            ListInfo info = new ListInfo(list);
            JSONObject json = new JSONObject(info.getJSONString());
            json.put(list.childKey(), ja);
            doUpdate(info.getId(), json.toString(), ResourceState.ChangeType.UPDATE);
        }
        catch (JSONException exc) {
            // On a JSON error no update is queued, although the cache order set above is already
            // changed.
            LogUtils.log(LOG_TAG, "Error updating list item order", exc);
        }
    }

    /**
     * Covers both this provider's list type and its item type, so one call reports errors for
     * lists and for their items.
     */
    public List<UpdateError> getFailedListUpdates() {
        return TransactionCache.getInstance(mContext)
                .getUpdateErrors(new ResourceState.CoziDataType[]{mListType, mListItemType});
    }

    public void clearFailedListUpdates() {
        TransactionCache.getInstance(mContext)
                .clearFailedErrorStatus(new ResourceState.CoziDataType[]{mListType, mListItemType});
    }

    /**
     * Sets this kind's COZI_TODAY_DISMISSED_*_IUE preference to true, links the item to the list,
     * appends it and stores a CREATE record, always starting change processing. Unlike the
     * positional variants, it does not call incrementSort.
     */
    public void addListItem(T list, S item) {
        if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(mListItemType)) {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_IUE, true);
        } else {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
        }
        item.setParent(list);
        list.addItem(item);
        doUpdate(item, ResourceState.ChangeType.CREATE, true);
    }

    public void addListItem(T list, S item, int position) {
        addListItem(list, item, position, true);
    }

    /**
     * Inserts at the given position and calls cache.incrementSort with the list id and that
     * position before the new item's record is stored. Pass false for startChangeService to batch
     * several edits and call updateComplete afterwards.
     */
    public void addListItem(T list, S item, int position, boolean startChangeService) {
        if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(mListItemType)) {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_IUE, true);
        } else {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
        }
        item.setParent(list);
        list.addItem(item, position);

        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.incrementSort(list.getId(), position);

        doUpdate(item, ResourceState.ChangeType.CREATE, startChangeService);
    }

    public S addListItem(T list, String label, int position) {
        return addListItem(list, label, position, true);
    }

    public S addListItem(T list, String label, int position, boolean startChangeService) {
        if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(mListItemType)) {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_IUE, true);
        } else {
            PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
        }
        // The list creates the item from the label, so the caller receives the new item to keep
        // its id.
        S item = list.addItem(label, position);

        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.incrementSort(list.getId(), position);

        doUpdate(item, ResourceState.ChangeType.CREATE, startChangeService);
        return item;
    }

    public void updateListItem(S item) {
        updateListItem(item, true);
    }

    public void updateListItem(S item, boolean startChangeService) {
        doUpdate(item, ResourceState.ChangeType.UPDATE, startChangeService);
    }

    /**
     * Stores a DELETE record; getList and getFullLists skip DELETE children, so the item stops
     * appearing locally before the server confirms.
     */
    public void deleteListItem(S item, boolean startChangeService) {
        doUpdate(item, ResourceState.ChangeType.DELETE, startChangeService);
    }

    /**
     * Stores a DELETE record for the list, which getLists and getFullLists then skip.
     */
    public void deleteList(ListInfo info) {
        doUpdate(info.getId(), info.getJSONString(), ResourceState.ChangeType.DELETE);
    }

    public void deleteList(ListModel<S> list) {
        doUpdate(list.getId(), list.getJSONString(), ResourceState.ChangeType.DELETE);
    }

    /**
     * Starts change processing once, for callers that stored edits with startChangeService set to
     * false.
     */
    public void updateComplete() {
        startIntentService("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
    }

    // Asks the rest service to reload the lists
    public void refreshList() {
        startIntentService(this.mLoadDataAction);
        // The time is taken when the request is sent, not when the reload finishes, so the 20 s
        // and 60 s thresholds count from the request.
        this.mLastUpdate = System.currentTimeMillis();
    }

    /**
     * For CREATE, this builds a new record from the item's id, this provider's item type and the
     * parent id. For UPDATE or DELETE, it reuses the cached record, and if that record is missing
     * nothing is stored, no processing starts and no calendar times are cleared.
     */
    private void doUpdate(S item, ResourceState.ChangeType changeType, boolean startChangeService) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState resourceState = null;
        if (changeType.equals(ResourceState.ChangeType.CREATE)) {
            resourceState = new ResourceState(item.getId());
            resourceState.setDataType(mListItemType);
            resourceState.setParentId(item.getParentId());
            if (item.getIndex() > -1) {
                resourceState.setSort(item.getIndex());
            } else {
                // With no index, the sort is the parent's current item count, which already
                // includes an item appended by addListItem; a parent holding 4 items gives sort 4.
                resourceState.setSort(((ListModel)item.getParent()).getItems().size());
            }
        } else {
            resourceState = cache.getResource(item.getId());
            if (resourceState != null) {
                S currentItem = resourceState.getModel(mItemClass);
                if (currentItem != null) {
                    // Example: cached version 5 and item version 3 leave the item with version 5
                    // and index -1 before it is serialised.
                    if (currentItem.getVersion() > item.getVersion()) {
                        item.setIndex(-1);
                        item.setVersion(currentItem.getVersion());
                    }
                }
            }
        }

        if (resourceState != null) {
            resourceState.setChangeType(changeType);
            resourceState.setJson(item.getJSONString());

            TransactionCache.getInstance(mContext).updateResource(resourceState);

            if (startChangeService) {
                startIntentService("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
            }

            // Only after a record was stored, and only for to-do lists, the CalendarProvider last
            // update times are cleared.
            if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
                CalendarProvider.getInstance(this.mContext).clearLastUpdateTimes();
            }
         }
    }

    /**
     * Reuses the cached list record, keeping its existing fields, or starts a new one, then
     * overwrites its change type, data type and JSON. Unlike the item variant, it always starts
     * change processing.
     */
    private void doUpdate(String listId, String json, ResourceState.ChangeType changeType) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState resourceState = cache.getResource(listId);
        if (resourceState == null) {
            resourceState = new ResourceState(listId);
        }

        resourceState.setChangeType(changeType);
        resourceState.setDataType(mListType);
        resourceState.setJson(json);

        if (ResourceState.ChangeType.CREATE.equals(changeType)) {
            ResourceState[] states = cache.getAllResources(mListType);
            if (states != null) {
                // The sort is the number of records getAllResources returns for this type before
                // the new one is stored, so 3 existing records give sort 3; when that call returns
                // null, no sort is set.
                resourceState.setSort(states.length);
            }
        }

        TransactionCache.getInstance(mContext).updateResource(resourceState);

        startIntentService("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");

        if (ResourceState.CoziDataType.TODO_LIST.equals(mListType)) {
            CalendarProvider.getInstance(this.mContext).clearLastUpdateTimes();
        }
    }

    /**
     * Returns "Shopping" for the shopping provider and "To Do" for the to-do provider.
     */
    public String getAnalyticsBase() {
        if (ResourceState.CoziDataType.SHOPPING_LIST_ITEM == mListItemType) {
            return "Shopping";
        } else {
            return "To Do";
        }
    }

}
