/*
 * Keeps resource records in a database with a size-limited in-memory map in front of it, and
 * tracks each record's pending local change (CREATE, UPDATE, DELETE or NONE) and the result of its
 * last server sync. Reads go through getResource, which fills the map from the database row on a
 * miss. Most writes remove the affected id from the map, or clear the whole map, so the next read
 * goes back to the database. Server results come in through serverUpdateComplete, and
 * clearFailedErrorStatus later resolves rows left FAILED or RETRY. Per-data-type "loaded" flags
 * and two purchase-pending flags are stored in preferences, and most database calls first pass
 * through mainLogger, which counts calls made on the main thread.
 */
package com.cyrazo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.cyrazo.android.data.UpdateError;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class TransactionCache {
    /**
     * Upper bound for mCache; once a put makes the map hold 601 entries, the least recently
     * accessed entry is evicted.
     */
    private static final int CACHE_MAX_SIZE = 600;
    
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static TransactionCache mInstance;

    private final Context mContext;

    /**
     * Keyed by resource id; entries can hold null because getResource stores misses, and get
     * returns null for those just as for absent keys.
     */
    private final Map<String, ResourceState> mCache;

    /**
     * Built through createNewTransactionDB so a subclass can supply a different database object.
     */
    protected TransactionDB mDB = null;

    /**
     * Labels for mainLogger; the ordinal is the key into mainThreadMapper, so reordering the
     * constants changes which counter each caller uses.
     */
    private enum DbCaller{
        CLEAR_CACHE,
        START_TRANSACTION,
        END_TRANSACTION,
        UPDATE_RESOURCE,
        UPDATE_NO_LOCAL,
        DELETE_ALL,
        DELETE_NO_LOCAL,
        DELETE_ROW,
        UPDATE_LISTS,
        INCREMENT_SORT,
        GET_RESOURCE,
        GET_RESOURCE_SECONDARY,
        GET_CHILDREN,
        GET_ALL_RESOURCES,
        GET_RESOURCES,
        GET_RESOURCE_IDS,
        GET_CHILRDREN_IDS,
        GET_LOCAL_CHANGES,
        SERVER_DELETE,
        SERVER_UPDATE,
        UPDATE_ERRORS,
    }

    // Per caller: time of the last main-thread DB access and how often it happened
    private final HashMap<Integer,Pair<Long,Integer>>  mainThreadMapper = new HashMap<>();

    /**
     * Keeps the application context rather than the passed one, so the long-lived instance does
     * not hold on to a shorter-lived context.
     */
    protected TransactionCache(Context context) {
        mContext = context.getApplicationContext();
        mDB = createNewTransactionDB();
        // The third constructor argument true makes iteration order follow access, not insertion,
        // so a get refreshes an entry. The synchronized wrapper makes single get, put and remove
        // calls atomic.
        mCache = Collections.synchronizedMap(new LinkedHashMap<String, ResourceState>(CACHE_MAX_SIZE, 0.75f, true) {
            private static final long serialVersionUID = -2766927273504768818L;

            // LinkedHashMap calls this after each insertion; returning true drops the eldest,
            // least recently used entry.
            protected boolean removeEldestEntry(Map.Entry<String, ResourceState> eldest) {
                return size() > CACHE_MAX_SIZE;
            }
        });
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore it.
     */
    public final static TransactionCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TransactionCache(context);
        }

        return mInstance;
    }

    protected TransactionDB createNewTransactionDB() {
        return new TransactionDB(mContext);
    }

    /**
     * Empties the database, then the map and the loaded-data flags, so later reads and
     * hasLoadedData both start from nothing.
     */
    public void clearCache() {
        mainLogger(DbCaller.CLEAR_CACHE);
        mDB.clearAll();

        clearCacheOnly();
    }

    /**
     * Leaves database rows in place; after the preference file is cleared, hasLoadedData returns
     * its default false for every data type.
     */
    public void clearCacheOnly() {
        mCache.clear();

        TransactionCache.clearLoadedDataFlags(mContext);
    }

    public static void clearLoadedDataFlags(Context context) {
        PreferencesUtils.clearPreferenceFile(context,
                PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE);
    }

    /**
     * Must be paired with endTransaction on the same database.
     */
    public void startTransaction() {
        mainLogger(DbCaller.START_TRANSACTION);
        mDB.beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it, so the writes made since
     * startTransaction are committed.
     */
    public void endTransaction() {
        mainLogger(DbCaller.END_TRANSACTION);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * The flag key is the data type's toString, the same key setHasLoadedData writes.
     */
    public boolean hasLoadedData(ResourceState.CoziDataType dataType) {
        return PreferencesUtils.getBoolean(mContext,
                PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(), false);
    }

    public void setHasLoadedData(ResourceState.CoziDataType dataType, boolean hasLoaded) {
        PreferencesUtils.putBoolean(mContext,
                PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(),
                hasLoaded);
    }

    public boolean isMobileLifePlusPurchasePending() {
        return PreferencesUtils.getBoolean(mContext,
                PreferencesUtils.CoziPreference.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING,
                false);
    }

    public void setIsMobileLifePlusPurchasePending(boolean isPending) {
        PreferencesUtils.putBoolean(mContext,
                PreferencesUtils.CoziPreference.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING,
                isPending);
    }

    public boolean isGoldPurchasePending() {
        return PreferencesUtils.getBoolean(mContext,
                PreferencesUtils.CoziPreference.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, false);
    }

    public void setIsGoldPurchasePending(boolean isPending) {
    	PreferencesUtils.putBoolean(mContext,
    			PreferencesUtils.CoziPreference.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, isPending);
    }

    /**
     * Writes every column with replaceRow and stamps last_local_update with the current time,
     * which serverUpdateComplete later compares. Example: stored CREATE with an incoming UPDATE is
     * kept as CREATE; stored CREATE with an incoming DELETE becomes DELETE.
     */
    public void updateResource(ResourceState resource) {
        mainLogger(DbCaller.UPDATE_RESOURCE);
        String db_op = resource.mChangeType.toString();
        String chg_type = mDB.getChangeTypeString(resource.mId);
        if (chg_type != null &&
            ResourceState.ChangeType.CREATE.toString().equals(chg_type) &&
            ResourceState.ChangeType.UPDATE.equals(resource.mChangeType)) {

            // If this item still has a pending CREATE and we've just been told
            // to update this item, leave the changeType as CREATE.
            db_op = ResourceState.ChangeType.CREATE.toString();
        }
        // The id is removed rather than replaced in the map, so the next getResource re-reads the
        // row, including status columns not written here.
        mCache.remove(resource.mId);
        ContentValues values = new ContentValues();
        values.put("id", resource.mId);
        values.put("parent_id", resource.mParentId);
        values.put("change_type", db_op);
        values.put("change_data", resource.mChangeJson);
        values.put("sort", resource.getSort());
        values.put("last_local_update", System.currentTimeMillis());
        values.put("data_type", resource.mDataType.toString());
        values.put("data", resource.mJson);
        values.put("secondary_id", resource.mSecondaryId);
        mDB.replaceRow(values);
    }

    /**
     * Returns true for any stored change type other than NONE; an id with no row counts as having
     * no changes.
     */
    protected boolean checkLocalChanges(String id) {
        String chg_type = mDB.getChangeTypeString(id);
        if (chg_type == null || ResourceState.ChangeType.NONE.toString().equals(chg_type)) {
            // There are no changes pending for this item.
            return false;
        }

        return true;
    }

    /**
     * Stores server data only when the row has no pending change, and returns true only then. A
     * pending UPDATE or DELETE row is left as is; in both skipped cases the incoming data is not
     * written.
     */
    public boolean updateIfNoLocalChanges(ResourceState resource){
        if (checkLocalChanges(resource.mId) == true) {
            // We don't update the local cache when there are pending local updates.
            String chg_type = mDB.getChangeTypeString(resource.mId);
            if (chg_type != null && ResourceState.ChangeType.CREATE.toString().equals(chg_type)) {

                // A pending CREATE is changed to UPDATE when an update for this item arrives.
                ContentValues values = new ContentValues();
                values.put("change_type",
                        ResourceState.ChangeType.UPDATE.toString());

                mDB.updateRow(values, resource.mId);
                mCache.remove(resource.mId);
            }

            return false;
        }
        mainLogger(DbCaller.UPDATE_NO_LOCAL);
        mCache.remove(resource.mId);
        ContentValues values = new ContentValues();
        values.put("id", resource.mId);
        values.put("parent_id", resource.mParentId);
        // Stored with NONE so the row counts as synced and checkLocalChanges returns false for it.
        values.put("change_type", ResourceState.ChangeType.NONE.toString());
        values.put("change_data", resource.mChangeJson);
        values.put("sort", resource.getSort());
        values.put("last_local_update", System.currentTimeMillis());
        values.put("data_type", resource.mDataType.toString());
        values.put("data", resource.mJson.toString());
        values.put("secondary_id", resource.mSecondaryId);
        mDB.replaceRow(values);

        return true;
    }

    /**
     * The whole map is cleared because it is not indexed by data type.
     */
    public void deleteAll(ResourceState.CoziDataType dataType) {
        //Caution! use with care
        //deletes all data of the given data type, including pending local changes
    	mainLogger(DbCaller.DELETE_ALL);
        mDB.deleteAll(dataType);
        mCache.clear();
    }

    /**
     * Database rows with pending changes survive; the map is still cleared entirely. No mainLogger
     * call is made here.
     */
    public void deleteAllWithNoLocalChanges(ResourceState.CoziDataType dataType) {
        mDB.deleteAllWithNoLocalChanges(dataType);
        mCache.clear();
    }

    /**
     * With deleteChildren the whole map is cleared, because the child ids are not known here;
     * otherwise only this id is dropped.
     */
    public void deleteIfNoLocalChanges(String id, boolean deleteChildren) {
        if (checkLocalChanges(id) == true) {
            // We don't delete from the local cache when there are pending local updates.
            return;
        }
        mainLogger(DbCaller.DELETE_NO_LOCAL);
        //there are no local changes for this item, deleting it and optionally its child items
        if (deleteChildren) {
            mCache.clear();
        } else {
            mCache.remove(id);
        }
        mDB.deleteRow(id);
        if (deleteChildren) {
            mDB.deleteChildRows(id);
        }
    }
    
    /**
     * Deletes whether or not the row has pending local changes.
     */
    public void deleteRow(String id) {
    	mainLogger(DbCaller.DELETE_ROW);
        mCache.remove(id);
        
        mDB.deleteRow(id);
    }

    /**
     * Gives each listed id a sort value equal to its index, e.g. ["a","b","c"] gives a=0, b=1,
     * c=2. If an exception occurs, setTransactionSuccessful is skipped but endTransaction still
     * runs in finally.
     */
    public void updateListsOrder(String[] lists_in_order) {
        if (lists_in_order == null) {
            return;
        }
        mainLogger(DbCaller.UPDATE_LISTS);
        mDB.beginTransaction();
        try {
            for (int i = 0; i < lists_in_order.length; i++) {
                ContentValues values = new ContentValues();
                values.put("sort", i);
                mDB.updateRow(values, lists_in_order[i]);
                mCache.remove(lists_in_order[i]);
            }

            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * The whole map is cleared since the rows whose sort changes are not known here.
     */
    public void incrementSort(String parent_id, int child_order) {
        mainLogger(DbCaller.INCREMENT_SORT);
        mDB.incrementSort(parent_id, child_order);
        mCache.clear();
    }

    /**
     * Builds a ResourceState from the cursor's current row. valueOf throws
     * IllegalArgumentException on an unknown change_type or data_type name; empty change_data
     * leaves mChangeJson at its default, and a null or empty error_status becomes SUCCESS.
     */
    private ResourceState parseResource(Cursor cursor) {
        ResourceState resource = new ResourceState(cursor.getString(cursor
                .getColumnIndex("id")));
        resource.mChangeType = ResourceState.ChangeType.valueOf(cursor.getString(cursor
                .getColumnIndex("change_type")));
        resource.mSort = cursor.getLong(cursor.getColumnIndex("sort"));
        resource.mDataType = ResourceState.CoziDataType.valueOf(cursor.getString(cursor
                .getColumnIndex("data_type")));
        resource.mJson = cursor.getString(cursor.getColumnIndex("data"));
        String temp = cursor.getString(cursor.getColumnIndex("change_data"));
        if (temp != null && !"".equals(temp)) {
            resource.mChangeJson = temp;
        }
        resource.mLastLocalChange = cursor.getLong(cursor
                .getColumnIndex("last_local_update"));
        resource.mParentId = cursor.getString(cursor.getColumnIndex("parent_id"));
        resource.mStatusCode = cursor.getInt(cursor.getColumnIndex("status_code"));
        String errStatus = cursor.getString(cursor.getColumnIndex("error_status"));

        if (!StringUtils.isNullOrEmpty(errStatus)) {
            resource.mErrorStatus = ResourceState.ErrorStatus.valueOf(errStatus);
        } else {
            resource.mErrorStatus = ResourceState.ErrorStatus.SUCCESS;
        }

        resource.mErrorMsg = cursor.getString(cursor
                .getColumnIndex("error_message"));
        resource.mSecondaryId = cursor.getString(cursor
                .getColumnIndex("secondary_id"));
        return resource;
    }

    /**
     * Calls mainLogger only on a map miss. After the query the cursor is closed and the result,
     * possibly null, is stored under the id.
     */
    public ResourceState getResource(String id) {
    	ResourceState retVal = mCache.get(id);
    	
    	if (retVal == null){
    	    mainLogger(DbCaller.GET_RESOURCE);
	    	Cursor cursor = mDB.getResourceRow(id);
	        if (cursor.moveToFirst()) {
	            retVal  = parseResource(cursor);
	        }
	        cursor.close();
	        mCache.put(id, retVal);
    	}
        return retVal;
    }

    /**
     * Bypasses the map both ways: the result is neither read from nor put into mCache. A null
     * cursor gives null.
     */
    public ResourceState getResourceBySecondaryId(String id) {
        mainLogger(DbCaller.GET_RESOURCE_SECONDARY);
        Cursor cursor = mDB.getResourceRowBySecondaryId(id);
        ResourceState retVal = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = parseResource(cursor);
            }

            cursor.close();
        }

        return retVal;
    }

    /**
     * Walks the rows by position and always returns a list, empty when nothing matches.
     * error_status is parsed with valueOf directly, so each returned row must hold a valid status
     * name.
     */
    public List<UpdateError> getUpdateErrors(ResourceState.CoziDataType[] dataTypes) {
        mainLogger(DbCaller.UPDATE_ERRORS);
        Cursor cursor = mDB.getUpdateErrorRows(dataTypes);
        int num_results = cursor.getCount();
        List<UpdateError> errorList = new LinkedList<UpdateError>();

        if (num_results > 0) {
            for (int i = 0; i < num_results; i++) {
                cursor.moveToPosition(i);
                final String id = cursor.getString(cursor
                        .getColumnIndex("id"));
                ResourceState.ChangeType changeType = ResourceState.ChangeType.valueOf(cursor.getString(cursor
                        .getColumnIndex("change_type")));
                ResourceState.CoziDataType dataType = ResourceState.CoziDataType
                        .valueOf(cursor.getString(cursor
                                .getColumnIndex("data_type")));
                int statusCode = cursor.getInt(cursor.getColumnIndex("status_code"));
                ResourceState.ErrorStatus errorStatus = ResourceState.ErrorStatus.valueOf(cursor.getString(cursor
                        .getColumnIndex("error_status")));
                String errorMsg = cursor.getString(cursor
                        .getColumnIndex("error_message"));
                UpdateError error = new UpdateError(id, dataType, changeType,
                        errorStatus, statusCode, errorMsg);
                errorList.add(error);
            }
        }

        cursor.close();

        return errorList;
    }

    /**
     * Resolves each row currently reported by getUpdateErrors for these data types.
     */
    public void clearFailedErrorStatus(ResourceState.CoziDataType[] dataTypes) {
        List<UpdateError> updateErrors = getUpdateErrors(dataTypes);

        if(updateErrors != null){
            for (UpdateError updateError : updateErrors) {
                clearFailedErrorStatus(updateError.getId());
            }
        }
    }

    /**
     * FAILED rows are deleted (CREATE) or reset to synced; RETRY rows become USER_NOTIFIED, which
     * serverUpdateComplete then keeps. Other statuses are left unchanged, though the map entry is
     * always dropped.
     */
    private void clearFailedErrorStatus(String id) {
        mCache.remove(id);
        TransactionDB.DBErrorStatus status = mDB.getErrorStatus(id);
        if (ResourceState.ErrorStatus.FAILED.equals(status.mErrorStatus)) {
            if (ResourceState.ChangeType.CREATE.equals(status.mChangeType)) {
                // a failed create operation is dropped from the cache entirely
                mDB.deleteRow(id);
            } else {
                // other failed operations are reset to a successful state without pending changes
                ContentValues values = new ContentValues();
                values.put("status_code", 200);
                values.put("error_status", ResourceState.ErrorStatus.SUCCESS.toString());
                values.put("error_message", "");
                values.put("change_type", ResourceState.ChangeType.NONE.toString());
                mDB.updateRow(values, id);
            }
        } else if (ResourceState.ErrorStatus.RETRY.equals(status.mErrorStatus)) {
            ContentValues values = new ContentValues();
            values.put("error_status", ResourceState.ErrorStatus.USER_NOTIFIED.toString());
            mDB.updateRow(values, id);
        }
    }

    /**
     * Returns null, not an empty array, when the parent has no children.
     */
    public ResourceState[] getAllChildren(String parent_id) {
        mainLogger(DbCaller.GET_CHILDREN);
        Cursor cursor = mDB.getChildResourceRows(parent_id);

        int num_results = cursor.getCount();
        ResourceState[] retVal = parseAllResources(cursor, num_results, 0);
        cursor.close();
        return retVal;
    }
    
    public ResourceState[] getAllResources(ResourceState.CoziDataType dataType) {
        mainLogger(DbCaller.GET_ALL_RESOURCES);
        Cursor cursor = mDB.getDataTypeResourceRows(dataType, false);

        int num_results = cursor.getCount();
        ResourceState[] retVal = parseAllResources(cursor, num_results, 0);
        cursor.close();
        return retVal;
    }

    /**
     * Reads num_results rows starting at cursor position offset, so offset plus num_results must
     * not exceed the cursor's count. Zero rows gives null.
     */
    protected ResourceState[] parseAllResources(Cursor cursor, int num_results, int offset) {
        ResourceState[] retVal = null;
        if (num_results > 0) {
            retVal = new ResourceState[num_results];
            for (int i = 0; i < num_results; i++) {
                cursor.moveToPosition(i + offset);
                retVal[i] = parseResource(cursor);
            }
        }
        return retVal;
    }

    /**
     * Example: 10 rows, startPos 4, endPos 3 gives min(3, 6) = 3 rows, from positions 4 to 6. If
     * startPos is 10 or more, the result is null.
     */
    public ResourceState[] getResources(ResourceState.CoziDataType dataType, int startPos,
            int endPos) {
    	mainLogger(DbCaller.GET_RESOURCES);
        Cursor cursor = mDB.getDataTypeResourceRows(dataType, true);
        
        int num_results = cursor.getCount();
        
        ResourceState[] retval = null;
        
        if (num_results > startPos) {
        	retval = parseAllResources(cursor, Math.min(endPos, num_results - startPos), startPos);
        } 
        
        
        cursor.close();
        return retval;
    }

    /**
     * Ids are matched on the data_type column by the type's toString.
     */
    public List<String> getAllResourceIds(ResourceState.CoziDataType dataType) {
        mainLogger(DbCaller.GET_RESOURCE_IDS);
        return mDB.getResourceIds("data_type", dataType.toString());
    }

    public List<String> getAllChildrenIds(String parentId) {
        mainLogger(DbCaller.GET_CHILRDREN_IDS);
        return mDB.getResourceIds("parent_id", parentId);
    }

    /**
     * Applies a server reply. A successful DELETE removes the row. Another success clears the
     * change type unless the local copy is newer. A failure stores the callback copy under the
     * same time check and then writes the status columns. Example: stored last_local_update 1000
     * and callback time 900 means the local edit wins and the callback is not stored.
     */
    public void serverUpdateComplete(ResourceState callback, int statusCode,
            ResourceState.ErrorStatus errStatus, String errMsg) {
        if (ResourceState.ErrorStatus.SUCCESS.equals(errStatus)) {
            //successful update
            if (ResourceState.ChangeType.DELETE.equals(callback.mChangeType)) {
                //successful delete
                mCache.remove(callback.mId);
                mainLogger(DbCaller.SERVER_DELETE);
                mDB.deleteRow(callback.mId);
            } else {
                //other successful operation, clear the change type
                ResourceState current = getResource(callback.getId());
                
                //only update resource if local cache is not more current
                if (current == null || current.getTimeLastLocalChange() <= callback.getTimeLastLocalChange()){
                    // NONE is not UPDATE, so updateResource stores it even over a pending CREATE,
                    // and the row stops counting as a local change.
                    callback.mChangeType = ResourceState.ChangeType.NONE;
                    updateResource(callback);
                }
            }
         } else {
            //unsuccessful update, update local representation and store relevant information about
            //the update result, unless a newer local edit was made meanwhile (a server copy, change
            //type NONE, is always stored)
            ResourceState current = getResource(callback.getId());
            if (current == null || ResourceState.ChangeType.NONE.equals(callback.mChangeType)
                    || current.getTimeLastLocalChange() <= callback.getTimeLastLocalChange()) {
                updateResource(callback);
            }

            // The status columns are written even when the callback copy was not stored above.
            ContentValues values = new ContentValues();
            values.put("status_code", statusCode);

            if (ResourceState.ErrorStatus.USER_NOTIFIED.equals(callback.mErrorStatus)) {
                // If this item was previously notified, do not overwrite the error status
                // again in the database.
                values.put("error_status", callback.mErrorStatus.toString());
            } else {
                values.put("error_status", errStatus.toString());
            }

            values.put("error_message", errMsg);
        	mainLogger(DbCaller.SERVER_UPDATE);
            mDB.updateRow(values, callback.mId);
        }
    }

    /**
     * Returns whatever ids the database reports as pending for this type.
     */
    public String[] getLocalChanges(ResourceState.CoziDataType dataType) {
        mainLogger(DbCaller.GET_LOCAL_CHANGES);
        return mDB.getLocalChanges(dataType);
    }

    /**
     * Runs its work only on the main looper. It keys a counter by the caller's ordinal, logs the
     * new count, and stores it with the current time. Example: the third main-thread GET_RESOURCE
     * logs 3; calls from other threads change nothing.
     */
    private void mainLogger(DbCaller dbCallerType) {
        int dbCaller = dbCallerType.ordinal();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Pair<Long, Integer> current_ctr = mainThreadMapper.get(dbCaller);
            if (current_ctr == null) {
                current_ctr = new Pair<>(0L, 0);
            }
            LogUtils.d("skipped", "db polling ctr on ui thread for caller " + dbCallerType.name() + " " +
                    "is " + (current_ctr.getSecond() + 1));
            mainThreadMapper.put(dbCaller, new Pair<>(
                    System.currentTimeMillis(), current_ctr.getSecond() + 1));
        }
    }
}
