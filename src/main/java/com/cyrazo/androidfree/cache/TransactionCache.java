package com.cyrazo.androidfree.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrazo.androidfree.cache.ResourceState.ChangeType;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.ResourceState.ErrorStatus;
import com.cyrazo.androidfree.data.UpdateError;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is a singleton to interact with the transaction DB cache. The transaction DB cache stores
 * resources together with their pending local changes and server update status.
 *
 */
public class TransactionCache {

	/*************************************************************************
	 * Class / Static Members
	 *************************************************************************/

	//for now just limit our items in the map to 600
	private static final int CACHE_MAX_SIZE = 600;
	
	/**
	 * Factory method for TransactionCache.
	 *
	 * @param app Context used to create the cache; its application context is kept.
	 *
	 * @return singleton instance of TransactionCache.
	 */
	public static final TransactionCache getInstance(final Context app) {
		// This lazy check is not synchronized, so two threads calling it for the first time at
		// once can each build an instance.
		if (mInstance == null) {
			mInstance = new TransactionCache(app);
		}
		return mInstance;
	}
	
	/**
	 * Singleton instance.
	 */
	private static TransactionCache mInstance = null;

	/*************************************************************************
	 * Members
	 *************************************************************************/
	
	/**
	 * Transaction DB.
	 */
	protected TransactionDB mDB = null;
	
	/**
	 * Application context.
	 */
	private Context mContext;
	
	/**
	 * In-memory cache of (ready) ResourceStates
	 */
	private Map<String, ResourceState> mCache;
	
	/*************************************************************************
	 * Constructors
	 *************************************************************************/
	
	@SuppressWarnings("serial")
	protected TransactionCache(final Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold on to an
		// activity.
		this.mContext = context.getApplicationContext();
		// Created through an overridable method so a subclass can supply its own DB; it runs
		// inside the constructor, before subclass fields are set.
		this.mDB = createNewTransactionDB();
		// access-ordered map that drops the least recently used entry once it grows past the limit
		this.mCache = Collections.synchronizedMap(new LinkedHashMap<String, ResourceState>(CACHE_MAX_SIZE, 0.75f, true) {

			private static final long serialVersionUID = -2766927273504768818L;

			@Override
			protected boolean removeEldestEntry(final Map.Entry<String, ResourceState> eldest) {
				// Returning true once a put takes the size to 601 removes the least recently
				// accessed entry, keeping the map at 600.
				return size() > CACHE_MAX_SIZE;
			}
		});
	}

	/**
	 * create the transactionDB cache for this Cache. Protected so it can be overridden by subclasses to alter behavior of specific caches.
	 * 
	 * @return new Transaction DB
	 */
	protected TransactionDB createNewTransactionDB() {
		return new TransactionDB(this.mContext);
	}

	/*************************************************************************
	 * Public API
	 *************************************************************************/
	
	/**
	 * Clear the cache DB, the in-memory cache and the loaded data flags.
	 */
	public void clearCache() {
		// The DB is cleared before the memory cache, so no lookup in between can repopulate memory
		// from the old rows.
		this.mDB.clearAll();
		clearCacheOnly();
	}
	
	/**
	 * Clear the in-memory cache and the loaded data flags, leaving the DB intact.
	 */
	public void clearCacheOnly() {
		this.mCache.clear();
		clearLoadedDataFlags(this.mContext);
	}

	/**
	 * Clear the shared preferences that tell us if data has been loaded from the Cozi Server.
	 * @param context context used to access the preferences
	 */
	public static void clearLoadedDataFlags(final Context context) {
		PreferencesUtils.clearPreferenceFile(context, PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE);
	}
	
	/**
	 * Start a transaction to do something that may affect multiple entries in the DB, where
	 * we would want a transaction
	 */
	public void startTransaction() {
		this.mDB.beginTransaction();
	}

	/**
	 * End a transaction to do something that may affect multiple entries in the DB, where
	 * we would want a transaction
	 */
	public void endTransaction() {
		// Always marked successful, so every write since startTransaction is committed; there is
		// no path here that rolls back.
		this.mDB.setTransactionSuccessful();
		this.mDB.endTransaction();
	}
	
	/**
	 * Check to see if the specified type of data has been loaded from the server.
	 * @param dataType data type to check
	 * @return True if data has been loaded from the server, false otherwise.
	 */
	public boolean hasLoadedData(final CoziDataType dataType) {
		return PreferencesUtils.getBoolean(this.mContext, PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(), false);
	}
	
	/**
	 * Set whether the specified data type has been loaded from the server.
	 * @param dataType data type to set
	 * @param hasLoaded flag indicating if the data has been loaded from the server
	 */
	public void setHasLoadedData(final CoziDataType dataType, final boolean hasLoaded) {
		PreferencesUtils.putBoolean(this.mContext, PreferencesUtils.CoziPreferenceFile.TRANSACTION_CACHE, dataType.toString(), hasLoaded);
	}
	
	/**
	 * Set the total journal post count.
	 * @param count total journal post count
	 */
	public void setTotalJournalPostCount(final int count) {
		PreferencesUtils.putInt(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_JOURNAL_COUNT, count);
	}

	/**
	 * Return total journal post count.
	 * @return The total journal post count value from the shared preferences, or -1 if not set.
	 */
	public int getTotalJournalPostCount() {
		// -1 means no count has been stored.
		return PreferencesUtils.getInt(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_JOURNAL_COUNT, -1);
	}
	
	public boolean isMobileLifePlusPurchasePending() {
		return PreferencesUtils.getBoolean(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING, false);
	}
	
	public void setIsMobileLifePlusPurchasePending(boolean purchasePending) {
		PreferencesUtils.putBoolean(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING, purchasePending);
	}
	
	public boolean isGoldPurchasePending() {
		return PreferencesUtils.getBoolean(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, false);
	}
	
	public void setIsGoldPurchasePending(boolean purchasePending) {
		PreferencesUtils.putBoolean(this.mContext, PreferencesUtils.CoziPreference.TRANSACTION_CACHE_GOLD_PURCHASE_PENDING, purchasePending);
	}
	
	
	/**
	 * Update a single row. If the row doesn't yet exist, create it. If it does exist, then update the row and set its change type to create if
	 * that's what the row originally was.
	 * @param update resource to update or insert into the cache
	 */
	public void updateResource(final ResourceState update) {
		// check if we need to change the update's ChangeType back to create
		String newChangeTypeString = update.mChangeType.toString();
		final String oldChangeTypeString = this.mDB.getChangeTypeString(update.mId);
		// A resource created locally and edited again before reaching the server must still be
		// sent as a create, because the server has never seen it; an UPDATE over a stored CREATE
		// therefore keeps CREATE.
		if ((oldChangeTypeString != null) && ChangeType.CREATE.toString().equals(oldChangeTypeString)
				&& ChangeType.UPDATE.equals(update.mChangeType)) {
			newChangeTypeString = ChangeType.CREATE.toString();
		}
		// The memory copy is dropped before the DB write so the next getResource reloads the row
		// with its new change type and timestamp instead of returning the old object.
		this.mCache.remove(update.mId);
		final ContentValues values = new ContentValues();
		values.put("id", update.mId);
		values.put("parent_id", update.mParentId);
		values.put("change_type", newChangeTypeString);
		values.put("change_data", update.mChangeJson);
		values.put("sort", update.getSort());
		// The write time is stored as last_local_update; serverUpdateComplete compares it against
		// the timestamp of the update sent to detect edits made while that request was in flight.
		values.put("last_local_update", System.currentTimeMillis());
		values.put("data_type", update.mDataType.toString());
		values.put("data", update.mJson);
		values.put("secondary_id", update.mSecondaryId);
		if (this.mDB.replaceRow(values) == -1) {
			//TODO: ERROR HANDLING
		}
	}
	
	/**
	 * Returns true if there are local changes that haven't yet been pushed to the Cozi server and false if there are either no changes or
	 * the item isn't cached
	 * @param id ID of the resource to check for local changes
	 * @return a boolean representing whether or not the item with the given ID has local changes on it
	 */
	protected boolean checkLocalChanges(final String id) {
		boolean hasChanges = false;
		final String changeType = this.mDB.getChangeTypeString(id);
		// A missing row counts as having no local changes.
		if ((changeType != null) && !ResourceState.ChangeType.NONE.toString().equals(changeType)) {
			hasChanges = true;
		}
		return hasChanges;
	}
	
	/**
	 * Add/update the specified resource if there are no local changes queued for the resource to send to the Cozi server.
	 * @param update resource to update or insert into the transaction DB cache
	 * @return true if the resource was updated in the transaction cache, false otherwise.
	 */
	public boolean updateIfNoLocalChanges(final ResourceState update) {
		boolean canUpdate = true;
		
		// check if there are any local changes
		if (checkLocalChanges(update.mId)) {
			canUpdate = false;
			// there are local changes queued; a queued create is turned into an update
			final String oldChangeTypeString = this.mDB.getChangeTypeString(update.mId);
			// A server copy has arrived for a resource still queued as CREATE, so the server
			// already knows it; switching the queued change to UPDATE keeps it from being created
			// twice. The server data itself is not written.
			if ((oldChangeTypeString != null) && ChangeType.CREATE.toString().equals(oldChangeTypeString)) {
				final ContentValues values = new ContentValues();
				values.put("change_type", ChangeType.UPDATE.toString());
				this.mDB.updateRow(values, update.mId);
				this.mCache.remove(update.mId);
			}
		} else {
			// there are no local changes, so we can update the cache with content from the server
			this.mCache.remove(update.mId);
			final ContentValues values = new ContentValues();
			values.put("id", update.mId);
			values.put("parent_id", update.mParentId);
			values.put("change_type", ChangeType.NONE.toString());
			values.put("change_data", update.mChangeJson);
			values.put("sort", update.getSort());
			values.put("last_local_update", System.currentTimeMillis());
			values.put("data_type", update.mDataType.toString());
			// Unlike updateResource, this calls toString on the JSON, so a null mJson throws here.
			values.put("data", update.mJson.toString());
			values.put("secondary_id", update.mSecondaryId);
			if (this.mDB.replaceRow(values) == -1) {
				//TODO: ERROR HANDLING
			}
		}
		return canUpdate;
	}
	
	/**
	 * Deletes all resources of the specified data type from the transaction DB cache and clears the in-memory cache.
	 * @param dataType Delete all resources of this data type.
	 */
	public void deleteAll(final CoziDataType dataType) {
		this.mDB.deleteAll(dataType);
		this.mCache.clear();
	}

	/**
	 * Deletes the resources of the specified data type that have no local changes and clears the in-memory cache.
	 * @param dataType Delete resources of this data type.
	 */
	public void deleteAllWithNoLocalChanges(final CoziDataType dataType) {
		this.mDB.deleteAllWithNoLocalChanges(dataType);
		this.mCache.clear();
	}
	
	/**
	 * Deletes the specified resource if there are no queued transactions to be committed to the server.
	 * @param id resource ID
	 * @param deleteChildren if this is a parent, should the children be deleted
	 */
	public void deleteIfNoLocalChanges(final String id, final boolean deleteChildren) {
		if (!checkLocalChanges(id)) {
			if (deleteChildren) {
				// Child rows are deleted by parent id and their ids are not known here, so the
				// whole memory cache is dropped rather than leaving stale children in it.
				this.mCache.clear();
			} else {
				this.mCache.remove(id);
			}
			if (this.mDB.deleteRow(id) == -1) {
				//TODO: ERROR HANDLING
			}
			if (deleteChildren) {
				this.mDB.deleteChildRows(id);
			}
		}
	}
	
	/**
	 * Delete the resource with the specified id from the in-memory cache and the transaction DB.
	 *
	 * @param id Unique ID for the resource.
	 */
	public void deleteRow(final String id) {
		this.mCache.remove(id);
		if (this.mDB.deleteRow(id) == -1) {
			//TODO: ERROR HANDLING
		}
	}
	
	/**
	 * Update the list resource ordering based on a specified array of resource IDs.
	 * <p>
	 * Note: the array indexes determine the order so the resource id in the first position will be the first list, the one in the second position will be
	 * the second, etc.
	 * 
	 * @param ids Array of resource IDs to specify ordering.
	 */
	public void updateListsOrder(final String[] ids) {
		if (ids != null) {
			// All sort values are written in one transaction so a partial reorder is never stored;
			// endTransaction in finally rolls back if any update throws.
			this.mDB.beginTransaction();
			try {
				for (int i = 0; i < ids.length; i++) {
					final ContentValues values = new ContentValues();
					// The array index becomes the sort value, so ids[0] gets 0. The memory copy
					// is dropped so the next getResource reloads the new sort.
					values.put("sort", i);
					this.mCache.remove(ids[i]);
					this.mDB.updateRow(values, ids[i]);
				}
				this.mDB.setTransactionSuccessful();
			} finally {
				this.mDB.endTransaction();
			}
		}
	}
	
	/**
	 * Parse a cursor row to recreate a ResourceState object.
	 * @param c database cursor
	 * @return non-null ResourceState object
	 */
	private ResourceState parseResource(final Cursor c) {
		final ResourceState item = new ResourceState(c.getString(c.getColumnIndex("id")));
		item.mChangeType = ChangeType.valueOf(c.getString(c.getColumnIndex("change_type")));
		item.mSort = c.getLong(c.getColumnIndex("sort"));
		item.mDataType = CoziDataType.valueOf(c.getString(c.getColumnIndex("data_type")));
		item.mJson = c.getString(c.getColumnIndex("data"));
		final String changeJson = c.getString(c.getColumnIndex("change_data"));
		// An empty change_data is treated like null and leaves the object's default in place.
		if ((changeJson != null) && !"".equals(changeJson)) {
			item.mChangeJson = changeJson;
		}
		item.mLastLocalChange = c.getLong(c.getColumnIndex("last_local_update"));
		item.mParentId = c.getString(c.getColumnIndex("parent_id"));
		item.mStatusCode = c.getInt(c.getColumnIndex("status_code"));
		final String status = c.getString(c.getColumnIndex("error_status"));
		// A row with no error status is read as SUCCESS.
		if (!StringUtils.isNullOrEmpty(status)) {
			item.mErrorStatus = ErrorStatus.valueOf(status);
		} else {
			item.mErrorStatus = ErrorStatus.SUCCESS;
		}
		item.mErrorMsg = c.getString(c.getColumnIndex("error_message"));
		item.mSecondaryId = c.getString(c.getColumnIndex("secondary_id"));
		return item;
	}

	/**
	 * Return the Resource  with the specified id, or null if the resource does not exist in the transaction cache.
	 *
	 * @param id Unique ID for the resource.
	 * @return Resource with the specified ID. Null if no resource with the specified id exists.
	 */
	public ResourceState getResource(final String id) {
		ResourceState item = this.mCache.get(id);
		if (item == null) {
			final Cursor c = this.mDB.getResourceRow(id);
			if (c.moveToFirst()) {
				item = parseResource(c);
			}
			c.close();
			// A null result is cached as well, so a later lookup for an id with no row returns
			// null from memory without querying the DB until the entry is removed or evicted.
			this.mCache.put(id, item);
		}
		return item;
	}
	
	/**
	 * Return the Resource with the specified secondary id, or null if there is no resource with the specified id. If more than one resource with the
	 * specified id exists, only the first one that is found will be returned.
	 *
	 * @param id Secondary ID of the resource to return.
	 * @return Resource with the specified ID. Null if no resource with the specified secondary id exists.
	 */
	public ResourceState getResourceBySecondaryId(final String id) {
		ResourceState item = null;
		final Cursor c = this.mDB.getResourceRowBySecondaryId(id);
		if (c != null) {
			if (c.moveToFirst()) {
				item = parseResource(c);
			}
			c.close();
		}
		return item;
	}
	
	/**
	 * Get a list of all the resource that have encountered an update error and have not been cleared.
	 * @param dataTypes data types to check
	 * @return sublist of resources that have encountered an update error and have not been cleared
	 */
	public List<UpdateError> getUpdateErrors(CoziDataType[] dataTypes) {
		Cursor c = this.mDB.getUpdateErrorRows(dataTypes);
		int rowCount = c.getCount();
		List<UpdateError> updateErrors = new LinkedList<UpdateError>();
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				c.moveToPosition(i);
				String itemId = c.getString(c.getColumnIndex("id"));
				ChangeType changeType = ChangeType.valueOf(c.getString(c.getColumnIndex("change_type")));
				CoziDataType itemType = CoziDataType.valueOf(c.getString(c.getColumnIndex("data_type")));
				int statusCode = c.getInt(c.getColumnIndex("status_code"));
				// Unlike parseResource, an empty or null error_status here makes valueOf throw.
				ErrorStatus errorStatus = ErrorStatus.valueOf(c.getString(c.getColumnIndex("error_status")));
				String errorMsg = c.getString(c.getColumnIndex("error_message"));

				updateErrors.add(new UpdateError(itemId, itemType, changeType, errorStatus, statusCode, errorMsg));
			}
		}
		c.close();
		return updateErrors;
	}
	
	/**
	 * Clears the error status for the resources that have FAILED.
	 * @param dataTypes data types to clear
	 */
	public void clearFailedErrorStatus(CoziDataType[] dataTypes) {
		// get all the error rows
		List<UpdateError> errors = getUpdateErrors(dataTypes);
		if (errors != null) {
			// loop through them and clear the error status
			for (UpdateError ue : errors) {
				clearFailedErrorStatus(ue.getId());

			}
		}
	}

	/**
	 * Clears the error status in the transaction cache associated with the resource with the specified id.
	 * @param id resource id
	 */
	private void clearFailedErrorStatus(String id) {
		// Removed first so a later getResource reads the cleared or deleted row from the DB.
		this.mCache.remove(id);
		TransactionDB.DBErrorStatus dbErrorStatus = this.mDB.getErrorStatus(id);
		// For a failed CREATE the server has no copy, so the local row is deleted; a failed update
		// or delete is reset to a clean row marked 200, SUCCESS and NONE, which drops the pending
		// change.
		if (ErrorStatus.FAILED.equals(dbErrorStatus.mErrorStatus)) {
			// if the error status was failed and the change type is CREATE, delete the row from the cache
			if (ChangeType.CREATE.equals(dbErrorStatus.mChangeType)) {
				this.mDB.deleteRow(id);
			} else {
				// otherwise, clear the error status from the row
				final ContentValues values = new ContentValues();
				values.put("status_code", 200);
				values.put("error_status", ErrorStatus.SUCCESS.toString());
				values.put("error_message", "");
				values.put("change_type", ChangeType.NONE.toString());
				this.mDB.updateRow(values, id);
			}
		} else if (ErrorStatus.RETRY.equals(dbErrorStatus.mErrorStatus)) {
			// if the error status was retry limit and we clear, update it to user notified
			final ContentValues values = new ContentValues();
			values.put("error_status", ErrorStatus.USER_NOTIFIED.toString());
			this.mDB.updateRow(values, id);
		}
	}
	
	/**
	 * Retrieve the specified child resources.
	 * @param parentId parent ID
	 * @return an array of child resources, or null if none exist
	 */
	public ResourceState[] getAllChildren(final String parentId) {
		Cursor cursor = this.mDB.getChildResourceRows(parentId);
		// Starting at offset 0 with the full count parses every row; no rows gives null, not an
		// empty array.
		ResourceState[] resources = parseAllResources(cursor, cursor.getCount(), 0);
		cursor.close();
		return resources;
	}

	/**
	 * Retrieve all resources of the specified data type.
	 * @param dataType resource type
	 * @return an array of resources, or null if none exist
	 */
	public ResourceState[] getAllResources(final CoziDataType dataType) {
		Cursor cursor = this.mDB.getDataTypeResourceRows(dataType, false);
		ResourceState[] resources = parseAllResources(cursor, cursor.getCount(), 0);
		cursor.close();
		return resources;
	}

	/**
	 * Parse all the specified resource rows.
	 * @param cursor result cursor
	 * @param count number of resources to parse
	 * @param offset offset into the result set
	 * @return an array of resources, or null if count is not positive
	 */
	protected ResourceState[] parseAllResources(Cursor cursor, int count, int offset) {
		ResourceState[] resources = null;
		if (count > 0) {
			resources = new ResourceState[count];
			for (int i = 0; i < count; i++) {
				// The offset shifts the cursor position, so the result array still starts at index
				// 0.
				cursor.moveToPosition(i + offset);
				resources[i] = parseResource(cursor);
			}
		}
		return resources;
	}

	/**
	 * Retrieve the specified resources.
	 * @param dataType resource type
	 * @param offset DB offset
	 * @param count number of resources to return
	 * @return an array of resources, or null if none exist
	 */
	public ResourceState[] getResources(final CoziDataType dataType, final int offset, final int count) {
		Cursor cursor = this.mDB.getDataTypeResourceRows(dataType, true);
		int rowCount = cursor.getCount();
		ResourceState[] rs = null;
		if (rowCount > offset) {
			// Clamped to the rows left after the offset; with 10 rows, offset 8 and count 5, two
			// resources are returned. An offset at or past the row count returns null, not an
			// empty array.
			int returnCount = Math.min(count, rowCount - offset);
			rs = parseAllResources(cursor, returnCount, offset);
		}
		cursor.close();
		return rs;
	}

	/**
	 * Get a list of IDs for all the resources of the specified data type.
	 * @param dataType resource type to search for
	 * @return list of resource IDs
	 */
	public List<String> getAllResourceIds(CoziDataType dataType) {
		return this.mDB.getResourceIds("data_type", dataType.toString());
	}
	
	/**
	 * Get a list of IDs for all the child of the specified parent resource.
	 * @param parentId parent ID to search for
	 * @return list of resource IDs
	 */
	public List<String> getAllChildrenIds(String parentId) {
		return this.mDB.getResourceIds("parent_id", parentId);
	}

	public void serverUpdateComplete(final ResourceState update, final int statusCode, final ErrorStatus errorStatus, final String errorMsg) {
		if (ErrorStatus.SUCCESS.equals(errorStatus)) {
			// if the change was a delete, delete the resource from the transaction cache everything is all set
			if (ChangeType.DELETE.equals(update.mChangeType)) {
				this.mCache.remove(update.mId);
				// Fewer than one deleted row counts as failure here, while deleteRow elsewhere
				// checks for -1.
				if (this.mDB.deleteRow(update.mId) < 1) {
					//TODO: ERROR HANDLING
				}
			} else {
				// for all other change types, if no local changes were made during the time the result was returned, update the transaction db
				// cache with the result. Otherwise, drop the (now) stale result and do nothing
				ResourceState curCacheResource = getResource(update.getId());
				// if the resource was deleted locally while we were updating it, curCacheResource will be null, so make sure it isn't
				if ((curCacheResource == null) || (curCacheResource.getTimeLastLocalChange() <= update.getTimeLastLocalChange())) {
					// Marking the result NONE means the replaced row no longer counts as a local
					// change, so updateIfNoLocalChanges and deleteIfNoLocalChanges will act on it
					// again.
					update.mChangeType = ChangeType.NONE;
					updateResource(update);
				}
			}
		} else {
			// if the change wasn't successful, update the transaction db cache with details about the error
			// A server copy (change type NONE, e.g. a rejected appointment) still replaces the row.
			ResourceState curCacheResource = getResource(update.getId());
			if ((curCacheResource == null) || ChangeType.NONE.equals(update.mChangeType) || (curCacheResource.getTimeLastLocalChange() <= update.getTimeLastLocalChange())) {
				updateResource(update);
			}
			final ContentValues values = new ContentValues();
			values.put("status_code", statusCode);
			// if the user has already been notified of the failed sync, then persist that status even for the sync that gets skipped
			if (ErrorStatus.USER_NOTIFIED.equals(update.mErrorStatus)) {
				values.put("error_status", update.mErrorStatus.toString());
			} else {
				values.put("error_status", errorStatus.toString());
			}
			values.put("error_message", errorMsg);
			
			if (this.mDB.updateRow(values, update.mId) < 1) {
				//TODO: ERROR HANDLING
			}
		}
	}

	/**
	 * Get the IDs of all the resources with local changes of the specified data type.
	 * @param dataType resource type to search for
	 * @return array of resource IDs
	 */
	public String[] getLocalChanges(CoziDataType dataType) {
		return this.mDB.getLocalChanges(dataType);
	}
	
}
