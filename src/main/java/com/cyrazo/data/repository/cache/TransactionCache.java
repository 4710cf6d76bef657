/*
 * Keeps local copies of synced resources in a SQLite table reached through SqliteUtils, with a
 * process-wide, access-ordered memory map of up to 600 ResourceState entries in front of it. Most
 * writes drop the touched id from the map, or clear the whole map when the touched ids are not
 * known, so the next getResource reloads from the row. Each row records a pending local change
 * type and error columns. Local edits go through updateResource, server data through
 * updateIfNoLocalChanges and serverUpdateComplete, and failed syncs through getUpdateErrors and
 * clearFailedErrorStatus. Per-type loaded flags and purchase-pending flags live in shared
 * preferences.
 */
package com.cyrazo.data.repository.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.SqliteUtils;
import com.cyrazo.data.repository.cache.ResourceState.ChangeType;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.cache.ResourceState.ErrorStatus;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import dagger.hilt.android.EntryPointAccessors;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class TransactionCache {

  /**
   * Upper bound on memory entries; when a put brings the map to 601 entries, removeEldestEntry
   * drops the least recently accessed one.
   */
  private static final int CACHE_MAX_SIZE = 600;

  /**
   * Shared instance, created on the first getInstance call.
   */
  private static TransactionCache mInstance = null;

  /**
   * Tags passed to mainLogger; each constant's ordinal is the key for its main-thread call count.
   */
  private enum DbCaller {
    CLEAR_CACHE,
    START_TRANSACTION, END_TRANSACTION,
    UPDATE_RESOURCE, UPDATE_NO_LOCAL,
    DELETE_ALL, DELETE_NO_LOCAL, DELETE_ROW,
    UPDATE_LISTS, INCREMENT_SORT,
    GET_RESOURCE, GET_RESOURCE_SECONDARY, GET_CHILDREN, GET_ALL_RESOURCES, GET_RESOURCES,
    GET_RESOURCE_IDS, GET_CHILRDREN_IDS, GET_LOCAL_CHANGES,
    SERVER_DELETE, SERVER_UPDATE, UPDATE_ERRORS,
  }

  private final Context mContext;
  private final Map<String, ResourceState> mCache;
  /**
   * Maps a caller ordinal to (time of the last main-thread call, number of such calls); mainLogger
   * writes to it only on the main thread.
   */
  private final HashMap<Integer, Pair<Long, Integer>> mainThreadMapper = new HashMap<>();
  protected SqliteUtils mDB = null;

  protected TransactionCache(Context context) {
    // Keeping only the application context means a passed Activity is not held by this long-lived
    // object.
    mContext = context.getApplicationContext();
    mDB = getSqliteUtils(context);

    // The third argument, true, selects access order, so every get moves an entry to the tail;
    // together with removeEldestEntry this gives LRU eviction. The synchronized wrapper guards
    // each call on its own, not sequences of calls.
    mCache = Collections.synchronizedMap(new LinkedHashMap<String, ResourceState>(
        CACHE_MAX_SIZE, 0.75f, true) {
      private static final long serialVersionUID = -2766927273504768818L;

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, ResourceState> eldest) {
        return size() > CACHE_MAX_SIZE;
      }
    });
  }

  /**
   * After the first call the context argument is ignored and the existing instance is returned.
   */
  public static final TransactionCache getInstance(Context context) {
    if (null != mInstance) {
      return mInstance;
    }
    mInstance = new TransactionCache(context);
    return mInstance;
  }

  /**
   * Looks up SqliteUtils through a Hilt entry point on the application component; the constructor
   * calls it before the map is built.
   */
  public SqliteUtils getSqliteUtils(Context context) {
    return EntryPointAccessors.fromApplication(
        context.getApplicationContext(), SqliteUtils.SqliteUtilsProvider.class
    ).getSqliteUtils();
  }

  /**
   * Wipes every database row first, then the memory map and all loaded-data flags.
   */
  public void clearCache() {
    mainLogger(DbCaller.CLEAR_CACHE);
    mDB.clearAll();
    clearCacheOnly();
  }

  /**
   * Leaves database rows in place; only memory entries and the loaded flags are reset.
   */
  public void clearCacheOnly() {
    mCache.clear();
    clearLoadedDataFlags(mContext);
  }

  /**
   * Loaded flags share one preference file keyed by data type name, so clearing the file makes
   * every hasLoadedData return false.
   */
  public static void clearLoadedDataFlags(Context context) {
    PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.TRANSACTION_CACHE);
  }

  public void startTransaction() {
    mainLogger(DbCaller.START_TRANSACTION);
    mDB.beginTransaction();
  }

  /**
   * Always marks the transaction successful before ending it, so everything written since
   * startTransaction is committed.
   */
  public void endTransaction() {
    mainLogger(DbCaller.END_TRANSACTION);
    mDB.setTransactionSuccessful();
    mDB.endTransaction();
  }

  /**
   * Returns false for a type whose flag was never set.
   */
  public boolean hasLoadedData(CoziDataType dataType) {
    return PreferencesUtils.getBoolean(mContext, CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(),
        false
    );
  }

  public void setHasLoadedData(CoziDataType dataType, boolean hasLoaded) {
    PreferencesUtils.putBoolean(mContext, CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(),
        hasLoaded
    );
  }

  public boolean isMobileLifePlusPurchasePending() {
    return PreferencesUtils.getBoolean(
        mContext, CoziPreferenceKey.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING, false);
  }

  public void setIsMobileLifePlusPurchasePending(boolean pending) {
    PreferencesUtils.putBoolean(
        mContext, CoziPreferenceKey.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING, pending);
  }

  public boolean isGoldPurchasePending() {
    return PreferencesUtils.getBoolean(
        mContext, CoziPreferenceKey.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, false);
  }

  public void setIsGoldPurchasePending(boolean pending) {
    PreferencesUtils.putBoolean(mContext, CoziPreferenceKey.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, pending);
  }

  /**
   * Records a local edit. If the row is still CREATE (not yet on the server) and an UPDATE
   * arrives, the row stays CREATE so sync still creates it; for example an edit to a just-added
   * item keeps CREATE. The memory entry is dropped first and last_local_update is stamped with the
   * current time.
   */
  public void updateResource(ResourceState update) {
    mainLogger(DbCaller.UPDATE_RESOURCE);
    String changeType = update.getChangeType().toString();
    String oldChange = mDB.getChangeTypeString(update.getId());
    if (oldChange != null
        && ChangeType.CREATE.toString().equals(oldChange)
        && ChangeType.UPDATE.equals(update.getChangeType())) {
      changeType = ChangeType.CREATE.toString();
    }
    mCache.remove(update.getId());
    ContentValues row = new ContentValues();
    row.put("id", update.getId());
    row.put("parent_id", update.getParentId());
    row.put("change_type", changeType);
    row.put("change_data", update.mChangeJson);
    row.put("sort", update.getSort());
    row.put("last_local_update", System.currentTimeMillis());
    row.put("data_type", update.getDataType().toString());
    row.put("data", update.getJson());
    row.put("secondary_id", update.getSecondaryId());
    mDB.replaceRow(row);
  }

  /*
   * Checks to see if there are current Changes for the resource Id. If the
   * resource Id does not exist in the database, return false since there are no
   * changes.
   *
   * @return true if there is there a change type of anything other then NONE in
   * the records.
   */
  protected boolean checkLocalChanges(String resourceId) {
    String oldChange = mDB.getChangeTypeString(resourceId);
    return oldChange != null && !ChangeType.NONE.toString().equals(oldChange);
  }

  /**
   * Applies server data only when the row has no pending change; a missing row counts as none and
   * is inserted with change type NONE, returning true. With a pending CREATE the row becomes
   * UPDATE and its data is left as is; any pending change returns false.
   */
  public boolean updateIfNoLocalChanges(ResourceState update) {
    if (checkLocalChanges(update.getId())) {
      String oldType = mDB.getChangeTypeString(update.getId());
      // The server now knows this resource, so a later sync should send an update rather than
      // create it again.
      if (oldType != null && ChangeType.CREATE.toString().equals(oldType)) {
        ContentValues row = new ContentValues();
        row.put("change_type", ChangeType.UPDATE.toString());
        mDB.updateRow(row, update.getId());
        mCache.remove(update.getId());
      }
      return false;
    } else {
      mainLogger(DbCaller.UPDATE_NO_LOCAL);
      mCache.remove(update.getId());
      ContentValues row = new ContentValues();
      row.put("id", update.getId());
      row.put("parent_id", update.getParentId());
      row.put("change_type", ChangeType.NONE.toString());
      row.put("change_data", update.mChangeJson);
      row.put("sort", update.getSort());
      row.put("last_local_update", System.currentTimeMillis());
      row.put("data_type", update.getDataType().toString());
      row.put("data", update.getJson().toString());
      row.put("secondary_id", update.getSecondaryId());
      mDB.replaceRow(row);
      return true;
    }
  }

  /**
   * Clears the whole memory map, not only entries of this data type.
   */
  public void deleteAll(CoziDataType dataType) {
    mainLogger(DbCaller.DELETE_ALL);
    mDB.deleteAll(dataType);
    mCache.clear();
  }

  public void deleteAllWithNoLocalChanges(CoziDataType dataType) {
    mDB.deleteAllWithNoLocalChanges(dataType);
    mCache.clear();
  }


  /**
   * Does nothing when the row has a pending local change. In recursive mode the child ids are not
   * known here, so the whole map is cleared and the children are then removed by parent id.
   */
  public void deleteIfNoLocalChanges(String resourceId, boolean recursive) {
    if (checkLocalChanges(resourceId)) {
      return;
    }
    mainLogger(DbCaller.DELETE_NO_LOCAL);
    // invalidate all items in the cache when we delete recursively
    if (recursive) {
      mCache.clear();
    } else {
      mCache.remove(resourceId);
    }
    mDB.deleteRow(resourceId);
    if (recursive) {
      mDB.deleteChildRows(resourceId);
    }
  }

  public void deleteRow(String resourceId) {
    mainLogger(DbCaller.DELETE_ROW);
    mCache.remove(resourceId);
    mDB.deleteRow(resourceId);
  }

  /**
   * Sets each row's sort to its index in the array; for example ["a","b","c"] gets 0, 1, 2. A null
   * array is ignored.
   */
  public void updateListsOrder(String[] resourceIds) {
    if (resourceIds == null) {
      return;
    }
    mainLogger(DbCaller.UPDATE_LISTS);
    mDB.beginTransaction();
    try {
      for (int i = 0; i < resourceIds.length; i++) {
        ContentValues row = new ContentValues();
        row.put("sort", i);
        mDB.updateRow(row, resourceIds[i]);
        mCache.remove(resourceIds[i]);
      }
      mDB.setTransactionSuccessful();
    } finally {
      mDB.endTransaction();
    }
  }

  /**
   * Shifts sort values under the parent in the database; which ids change is not known here, so
   * the whole map is cleared.
   */
  public void incrementSort(String parentId, int minSortValue) {
    mainLogger(DbCaller.INCREMENT_SORT);
    mDB.incrementSort(parentId, minSortValue);
    mCache.clear();
  }

  /**
   * Maps one cursor row to a ResourceState. Enum columns go through valueOf, which throws for a
   * name that is not a constant. An empty change_data leaves mChangeJson untouched.
   */
  private ResourceState parseResource(Cursor row) {
    ResourceState resource = new ResourceState(
        row.getString(row.getColumnIndex("id")));
    resource.setChangeType(
        ChangeType.valueOf(
            row.getString(row.getColumnIndex("change_type"))));
    resource.setSort(row.getLong(row.getColumnIndex("sort")));
    resource.setDataType(
        CoziDataType.valueOf(
            row.getString(row.getColumnIndex(
                "data_type"))));
    resource.setJson(row.getString(row.getColumnIndex("data")));
    String changeJson = row.getString(row.getColumnIndex("change_data"));
    if (changeJson != null && !"".equals(changeJson)) {
      resource.mChangeJson = changeJson;
    }
    resource.setTimeLastLocalChange(
        row.getLong(row.getColumnIndex("last_local_update")));
    resource.setParentId(
        row.getString(row.getColumnIndex("parent_id")));
    resource.setStatusCode(
        row.getInt(row.getColumnIndex("status_code")));
    // A null or empty error_status is read as SUCCESS.
    String error = row.getString(row.getColumnIndex("error_status"));
    if (!StringUtils.isNullOrEmpty(error)) {
      resource.setErrorStatus(
          ErrorStatus.valueOf(
              row.getString(
                  row.getColumnIndex("error_status"))));
    } else {
      resource.setErrorStatus(ErrorStatus.SUCCESS);
    }
    resource.setErrorMsg(
        row.getString(row.getColumnIndex("error_message")));
    resource.setSecondaryId(
        row.getString(row.getColumnIndex("secondary_id")));
    return resource;
  }

  /**
   * Serves from the memory map when possible. On a miss it queries the row, and a missing row
   * stores null under the id; because a null value reads as a miss, the next call queries again.
   * This is the only method that fills the map.
   */
  public ResourceState getResource(String resourceId) {
    ResourceState resource = mCache.get(resourceId);
    if (resource == null) {
      mainLogger(DbCaller.GET_RESOURCE);
      Cursor row = mDB.getResourceRow(resourceId);
      if (row.moveToFirst()) {
        resource = parseResource(row);
      }
      row.close();
      mCache.put(resourceId, resource);
    }
    return resource;
  }

  /**
   * Bypasses the memory map on every call and returns null both for a null cursor and for no
   * matching row.
   */
  public ResourceState getResourceBySecondaryId(String secondaryId) {
    mainLogger(DbCaller.GET_RESOURCE_SECONDARY);
    Cursor row = mDB.getResourceRowBySecondaryId(secondaryId);
    ResourceState resource = null;
    if (row != null) {
      if (row.moveToFirst()) {
        resource = parseResource(row);
      }
      row.close();
    }
    return resource;
  }

  /**
   * Builds one UpdateError per row of the given types. error_status is parsed with valueOf without
   * the empty-value fallback that parseResource uses. The result is an empty list, not null, when
   * no rows match.
   */
  public List<UpdateError> getUpdateErrors(CoziDataType[] dataTypes) {
    mainLogger(DbCaller.UPDATE_ERRORS);
    Cursor cursor = mDB.getUpdateErrorRows(dataTypes);
    int size = cursor.getCount();
    List<UpdateError> errorArray = new LinkedList<>();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        cursor.moveToPosition(i);
        String id = cursor.getString(cursor.getColumnIndex("id"));
        ChangeType cType = ChangeType.valueOf(
            cursor.getString(cursor.getColumnIndex("change_type")));
        CoziDataType type = CoziDataType.valueOf(
            cursor.getString(
                cursor.getColumnIndex("data_type")));
        int statusCode = cursor.getInt(cursor.getColumnIndex("status_code"));
        ErrorStatus errorStatus = ErrorStatus.valueOf(
            cursor.getString(cursor.getColumnIndex("error_status")));
        String message = cursor.getString(cursor.getColumnIndex("error_message"));
        UpdateError error = new UpdateError(id, type, cType, errorStatus, statusCode, message);
        errorArray.add(error);
      }
    }
    cursor.close();
    return errorArray;
  }

  /**
   * Clears every error of the given types, one resource id at a time.
   */
  public void clearFailedErrorStatus(CoziDataType[] dataTypes) {
    List<UpdateError> errors = getUpdateErrors(dataTypes);
    if (errors != null) {
      for (UpdateError error : errors) {
        clearFailedErrorStatus(error.getId());
      }
    }
  }

  /**
   * A FAILED create is deleted locally. Any other FAILED change is reset to status 200, SUCCESS
   * and NONE, which drops the pending change. A RETRY becomes USER_NOTIFIED and keeps its change
   * type, so it is still pending. All other statuses are left unchanged.
   */
  private void clearFailedErrorStatus(String resourceId) {
    mCache.remove(resourceId);
    SqliteUtils.DBErrorStatus status = mDB.getErrorStatus(resourceId);
    if (ErrorStatus.FAILED.equals(status.mErrorStatus)) {
      // If we failed to create something, get rid of it locally.
      if (ChangeType.CREATE.equals(status.mChangeType)) {
        mDB.deleteRow(resourceId);
      } else {
        ContentValues row = new ContentValues();
        row.put("status_code", 200);
        row.put("error_status", ErrorStatus.SUCCESS.toString());
        row.put("error_message", "");
        row.put("change_type", ChangeType.NONE.toString());
        mDB.updateRow(row, resourceId);
      }
    } else if (ErrorStatus.RETRY.equals(status.mErrorStatus)) {
      ContentValues row = new ContentValues();
      row.put("error_status", ErrorStatus.USER_NOTIFIED.toString());
      mDB.updateRow(row, resourceId);
    }
  }

  /**
   * Returns null, not an empty array, when the parent has no children.
   */
  public ResourceState[] getAllChildren(String parentId) {
    mainLogger(DbCaller.GET_CHILDREN);
    Cursor cursor = mDB.getChildResourceRows(parentId);
    ResourceState[] resources = parseAllResources(cursor, cursor.getCount(), 0);
    cursor.close();
    return resources;
  }

  public ResourceState[] getAllResources(CoziDataType type) {
    mainLogger(DbCaller.GET_ALL_RESOURCES);
    Cursor cursor = mDB.getDataTypeResourceRows(type, false);
    ResourceState[] resources = parseAllResources(cursor, cursor.getCount(), 0);
    cursor.close();
    return resources;
  }

  /**
   * Reads cursor positions offset to offset+size-1, so the caller must keep that range inside the
   * cursor's count. Returns null when size is 0.
   */
  protected ResourceState[] parseAllResources(Cursor cursor, int size, int offset) {
    ResourceState[] resources = null;
    if (size > 0) {
      resources = new ResourceState[size];
      for (int i = 0; i < size; i++) {
        cursor.moveToPosition(i + offset);
        resources[i] = parseResource(cursor);
      }
    }
    return resources;
  }

  /**
   * Pages through rows of one type. With 10 rows, offset 8 and count 5, it reads min(5, 2) = 2
   * rows, positions 8 and 9. An offset of 10 or more returns null.
   */
  public ResourceState[] getResources(CoziDataType type, int offset, int count) {
    mainLogger(DbCaller.GET_RESOURCES);
    ResourceState[] resources = null;
    Cursor cursor = mDB.getDataTypeResourceRows(type, true);
    int size = cursor.getCount();
    if (size > offset) {
      int numberToGet = Math.min(count, size - offset);
      resources = parseAllResources(cursor, numberToGet, offset);
    }
    cursor.close();
    return resources;
  }

  /**
   * Reads ids straight from the database; the memory map is neither used nor filled.
   */
  public List<String> getAllResourceIds(CoziDataType type) {
    mainLogger(DbCaller.GET_RESOURCE_IDS);
    return mDB.getResourceIds("data_type", type.toString());
  }

  public List<String> getAllChildrenIds(String parentId) {
    mainLogger(DbCaller.GET_CHILRDREN_IDS);
    return mDB.getResourceIds("parent_id", parentId);
  }

  /**
   * Handles the server's reply for a resource sent earlier.
   */
  public void serverUpdateComplete(ResourceState resource, int statusCode,
      ErrorStatus errorStatus, String errorMsg) {
    if (ErrorStatus.SUCCESS.equals(errorStatus)) {
      // If the resource has been completely deleted clear the database of the local instance.
      if (ChangeType.DELETE.equals(resource.getChangeType())) {
        mCache.remove(resource.getId());
        mainLogger(DbCaller.SERVER_DELETE);
        mDB.deleteRow(resource.getId());
      } else {
        // This lookup can put the old row into the memory map; updateResource then removes it
        // again.
        ResourceState oldResource = getResource(resource.getId());
        // Update the local instance with the server instance.
        if (oldResource == null || oldResource.getTimeLastLocalChange() <= resource
            .getTimeLastLocalChange()) {
          resource.setChangeType(ChangeType.NONE);
          updateResource(resource);
        }
      }
    } else {
      // On failure the resource is stored first, unless a newer local edit was made meanwhile (a
      // server copy, change type NONE, is always stored), then error columns are written;
      // USER_NOTIFIED is kept so a repeat failure does not notify again.
      ResourceState oldResource = getResource(resource.getId());
      if (oldResource == null || ChangeType.NONE.equals(resource.getChangeType())
          || oldResource.getTimeLastLocalChange() <= resource.getTimeLastLocalChange()) {
        updateResource(resource);
      }
      // Error columns are written even when the resource write above was skipped, and the memory
      // entry is not dropped here.
      ContentValues row = new ContentValues();
      row.put("status_code", statusCode);
      // The USER_NOTIFIED state is taken from the passed resource, not from the stored row.
      if (ErrorStatus.USER_NOTIFIED.equals(resource.getErrorStatus())) {
        row.put("error_status", resource.getErrorStatus().toString());
      } else {
        row.put("error_status", errorStatus.toString());
      }
      row.put("error_message", errorMsg);
      mainLogger(DbCaller.SERVER_UPDATE);
      mDB.updateRow(row, resource.getId());
    }
  }

  /**
   * Returns the ids, or other strings from SqliteUtils, for rows of this type with pending
   * changes, exactly as SqliteUtils produces them.
   */
  public String[] getLocalChanges(CoziDataType type) {
    mainLogger(DbCaller.GET_LOCAL_CHANGES);
    return mDB.getLocalChanges(type);
  }

  /**
   * Counts and logs database calls made on the main thread.
   *
   * @param caller db_polling caller
   */
  private void mainLogger(DbCaller caller) {
    // Only calls on the main looper are counted. For example, the third main-thread GET_RESOURCE
    // call logs 3. The stored timestamp is not read here.
    int callerId = caller.ordinal();
    Looper mainLooper;
    mainLooper = Looper.getMainLooper();
    if (Looper.myLooper() == mainLooper) {
      Pair<Long, Integer> value = mainThreadMapper.get(callerId);
      if (value == null) {
        value = new Pair<>(0L, 0);
      }
      LogUtils.d("skipped",
          "db polling ctr on ui thread for caller " + caller.name() +
              " is " + (value.getSecond() + 1));
      mainThreadMapper
          .put(callerId,
              new Pair<>(System.currentTimeMillis(), value.getSecond() + 1));

    }
  }
}
