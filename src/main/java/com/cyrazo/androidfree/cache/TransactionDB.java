/*
 * Keeps a local SQLite cache of REST resources in one rest_data table, with one row per item keyed
 * by id. Each row records the item's local change state, its sync error state, its data type, a
 * parent id and a secondary id. The constructor opens a writable database at once, which runs
 * onCreate or onUpgrade first when needed. The other methods then insert, update, delete and query
 * rows on that shared handle. Query methods that return a Cursor leave closing it to the caller;
 * the methods that return ids or statuses close their own cursor. Callers that batch writes wrap
 * them in beginTransaction, setTransactionSuccessful and endTransaction.
 */
package com.cyrazo.androidfree.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

class TransactionDB {

    private static final String DATABASE_NAME = "cozi_rest.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 12;
    // Last version before the column 'secondary_id' was added to the rest_data table
    private static final int DATABASE_VERSION_WITHOUT_SECONDARY_ID = 11;
    private static final String LOG_TAG = "TransactionDB";
    private static final String REST_TABLE_NAME = "rest_data";

    private Context mContext;

    /**
     * Creates the table on a fresh install and migrates older schemas; it keeps the context only
     * so it can log and reset the cache's loaded flags.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + REST_TABLE_NAME + " ("
                    + Rest.ITEM_ID + " TEXT PRIMARY KEY,"
                    + Rest.PARENT_ID + " TEXT,"
                    + Rest.VERSION + " TEXT,"
                    + Rest.CHANGE_TYPE + " TEXT,"
                    + Rest.CHANGE_DATA + " TEXT,"
                    + Rest.SORT + " INTEGER,"
                    + Rest.LAST_LOCAL_UPDATE + " INTEGER,"
                    + Rest.DATA_TYPE + " TEXT,"
                    + Rest.DATA + " TEXT,"
                    + Rest.STATUS_CODE + " INTEGER,"
                    + Rest.ERROR_STATUS + " TEXT,"
                    + Rest.ERROR_MESSAGE + " TEXT,"
                    + Rest.SECONDARY_ID + " TEXT"
                    + ");");
        }

        /**
         * Only version 11 is migrated in place, and every other old version loses its rows; both
         * branches clear the loaded-data flags so the cache reloads from the server.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 11->12 transition: adds the secondary_id column, everything else kept intact.
            if (DATABASE_VERSION_WITHOUT_SECONDARY_ID == oldVersion) {
                LogUtils.w(mContext, LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will add a column");
                db.execSQL("ALTER TABLE " + REST_TABLE_NAME + " ADD COLUMN " + Rest.SECONDARY_ID + " TEXT;");
                // Clear all the loaded data flags for the database so the data gets re-loaded from the server.
                TransactionCache.clearLoadedDataFlags(mContext);
            } else {
                LogUtils.w(mContext, LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + REST_TABLE_NAME);
                // Clear all the loaded data flags for the database... We've dropped all the data so we should
                // force a call to the server to re-load it...
                TransactionCache.clearLoadedDataFlags(mContext);
                // Recreates the table with the current schema, secondary_id included, after the
                // drop.
                onCreate(db);
            }
        }
    }

    private SQLiteDatabase mDB;
    private DatabaseHelper mOpenHelper;

    public TransactionDB(Context context) {
        mContext = context;
        mOpenHelper = new DatabaseHelper(mContext);
        // Opening here means a schema upgrade, and its flag reset, happen while this object is
        // being constructed.
        mDB = mOpenHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        // Each call must be paired with endTransaction; writes are committed only if
        // setTransactionSuccessful was called in between.
        mDB.beginTransaction();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    /**
     * Column names shared by the CREATE statement and every query below, so a rename here changes
     * both.
     */
    public static final class Rest {
        public static final String ITEM_ID = "id";
        public static final String SORT = "sort";
        public static final String VERSION = "version";
        public static final String CHANGE_TYPE = "change_type";
        public static final String CHANGE_DATA = "change_data";
        public static final String LAST_LOCAL_UPDATE = "last_local_update";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA = "data";
        public static final String STATUS_CODE = "status_code";
        public static final String ERROR_STATUS = "error_status";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String PARENT_ID = "parent_id";
        public static final String SECONDARY_ID = "secondary_id";

        private Rest() {}
    }

    /**
     * Holds the result of getErrorStatus; either field stays null when the row or its value is
     * missing.
     */
    public class DBErrorStatus {
        public ResourceState.ChangeType mChangeType = null;
        public ResourceState.ErrorStatus mErrorStatus = null;
    }

    public void clearAll() {
        mDB.execSQL("DELETE FROM " + REST_TABLE_NAME);
    }

    public long replaceRow(ContentValues values) {
        // SQLite replace deletes any row with the same primary key id and inserts the new values,
        // so columns left out of values become null. It returns the new rowid, or -1 on error.
        return mDB.replace(REST_TABLE_NAME, Rest.ITEM_ID, values);
    }

    public long updateRow(ContentValues values, String id) {
        String where = Rest.ITEM_ID + "=?";
        String[] whereArgs = {id};
        // Returns the number of rows changed; 0 means no row has that id and nothing was inserted.
        return mDB.update(REST_TABLE_NAME, values, where, whereArgs);
    }

    /**
     * columnToMatch is joined into the SQL text, so callers pass only one of the Rest column
     * names; the value itself is bound through the ? placeholder. Returns the number of rows
     * deleted.
     */
    protected long deleteRowInternal(String columnToMatch, String id) {
        String where = columnToMatch + "=?";
        String[] whereArgs = {id};
        return mDB.delete(REST_TABLE_NAME, where, whereArgs);
    }

    public long deleteRow(String id) {
        return deleteRowInternal(Rest.ITEM_ID, id);
    }

    /**
     * Removes the rows whose parent_id equals id; the row with that id is left in place.
     */
    public long deleteChildRows(String id) {
        return deleteRowInternal(Rest.PARENT_ID, id);
    }

    public String getChangeTypeString(String itemId) {
        String where = Rest.ITEM_ID + "=?";
        String[] whereArgs = {itemId};
        String changeType = null;
        Cursor c = mDB.query(REST_TABLE_NAME, new String[]{Rest.CHANGE_TYPE}, where, whereArgs, null, null, null);
        // Returns null both when no row exists and when the stored change type is null.
        if (c.moveToFirst()) {
            // there is a row
            changeType = c.getString(0);
        }
        c.close();
        return changeType;
    }

    public void deleteAll(ResourceState.CoziDataType dataType) {
        String where = Rest.DATA_TYPE + "=?";
        String[] whereArgs = {dataType.toString()};
        mDB.delete(REST_TABLE_NAME, where, whereArgs);
    }

    /**
     * Rows with pending local changes (change_type other than NONE) survive, so edits not yet sent
     * are not lost.
     */
    public void deleteAllWithNoLocalChanges(ResourceState.CoziDataType dataType) {
        String where = Rest.DATA_TYPE + "=? AND " + Rest.CHANGE_TYPE + "=?";
        String[] whereArgs = {dataType.toString(), ResourceState.ChangeType.NONE.toString()};
        mDB.delete(REST_TABLE_NAME, where, whereArgs);
    }

    /**
     * Returns every matching row ordered by sort, ascending unless descendingSort is set; the
     * caller must close the cursor.
     */
    protected Cursor getResourceRowsInternal(String columnToMatch, String match, boolean descendingSort) {
        String where = columnToMatch + "=?";
        String[] whereArgs = {match};

        String[] columns = {Rest.ITEM_ID, Rest.CHANGE_TYPE, Rest.CHANGE_DATA, Rest.SORT,
                Rest.DATA_TYPE, Rest.DATA, Rest.LAST_LOCAL_UPDATE, Rest.PARENT_ID, Rest.STATUS_CODE,
                Rest.ERROR_STATUS, Rest.ERROR_MESSAGE, Rest.SECONDARY_ID};
        String orderBy = null;
        if (descendingSort) {
            orderBy = Rest.SORT + " " + "DESC";
        } else {
            orderBy = Rest.SORT;
        }
        return mDB.query(REST_TABLE_NAME, columns, where, whereArgs, null, null, orderBy);
    }

    public Cursor getResourceRow(String id) {
        return getResourceRowsInternal(Rest.ITEM_ID, id, false);
    }

    public Cursor getResourceRowBySecondaryId(String id) {
        return getResourceRowsInternal(Rest.SECONDARY_ID, id, false);
    }

    public Cursor getChildResourceRows(String parentId) {
        return getResourceRowsInternal(Rest.PARENT_ID, parentId, false);
    }

    public Cursor getDataTypeResourceRows(ResourceState.CoziDataType dataType, boolean descendingSort) {
        return getResourceRowsInternal(Rest.DATA_TYPE, dataType.toString(), descendingSort);
    }

    /**
     * Builds the filter step by step. For two data types A and B it becomes "(error_status=? OR
     * error_status=?) AND (data_type=? OR data_type=?)" with args FAILED, RETRY, A, B. A null or
     * empty array gives rows of every type.
     */
    public Cursor getUpdateErrorRows(ResourceState.CoziDataType[] dataType) {
        // query for error rows from the database
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(" + Rest.ERROR_STATUS + "=? OR " + Rest.ERROR_STATUS + "=?)");
        List<String> whereArgs = new LinkedList<String>();
        whereArgs.add(ResourceState.ErrorStatus.FAILED.toString());
        whereArgs.add(ResourceState.ErrorStatus.RETRY.toString());
        if (dataType != null && dataType.length > 0) {
            whereClause.append(" AND ");
            whereClause.append("(");
            for (int i = 0; i < dataType.length; i++) {
                if (i != 0) {
                    whereClause.append(" OR ");
                }
                whereClause.append(Rest.DATA_TYPE + "=?");
                whereArgs.add(dataType[i].toString());
            }
            whereClause.append(")");
        }

        String[] columns = {Rest.ITEM_ID, Rest.CHANGE_TYPE, Rest.DATA_TYPE, Rest.STATUS_CODE,
                Rest.ERROR_STATUS, Rest.ERROR_MESSAGE};
        String orderBy = Rest.SORT;

        return mDB.query(REST_TABLE_NAME, columns, whereClause.toString(),
                whereArgs.toArray(new String[whereArgs.size()]), null, null, orderBy);
    }

    /**
     * Always returns a list, empty when nothing matches, in ascending sort order.
     */
    public List<String> getResourceIds(String columnToMatch, String match) {
        String where = columnToMatch + "=?";
        String[] whereArgs = {match};
        String[] columns = {Rest.ITEM_ID};
        String orderBy = null;

        // query sorted by sort order
        orderBy = Rest.SORT;
        Cursor cursor = mDB.query(REST_TABLE_NAME, columns, where, whereArgs, null, null,
                orderBy);
        int rowCount = cursor.getCount();
        List<String> ids = new LinkedList<String>();
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                cursor.moveToPosition(i);
                ids.add(cursor.getString(cursor.getColumnIndex(Rest.ITEM_ID)));
            }
        }
        cursor.close();
        return ids;
    }

    public DBErrorStatus getErrorStatus(String id) {
        String where = Rest.ITEM_ID + "=?";
        String[] whereArgs = {id};
        String[] columns = {Rest.CHANGE_TYPE, Rest.ERROR_STATUS};

        // Always returns an object, even when no row has the id.
        DBErrorStatus dbErrorStatus = new DBErrorStatus();
        Cursor c = mDB.query(REST_TABLE_NAME, columns, where, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            // there is a row
            dbErrorStatus.mChangeType = ResourceState.ChangeType.valueOf(c.getString(0));
            String status = c.getString(1);
            // A null or empty error status leaves mErrorStatus null, meaning the row has no error.
            if (!StringUtils.isNullOrEmpty(status)) {
                dbErrorStatus.mErrorStatus = ResourceState.ErrorStatus.valueOf(status);
            }
        }

        c.close();
        return dbErrorStatus;
    }


    /**
     * Get the ids for all data objects that have local change (of any kind) and are not
     * in failed state.
     * @param dataType the data type to get local changes for (put null to get all data types.)
     * @return the string list of data ids
     */
    public String[] getLocalChanges(ResourceState.CoziDataType dataType) {
        // is there pending work in the database that needs to be replicated?
        String where = Rest.CHANGE_TYPE + "!=?"
                + " AND (" + Rest.ERROR_STATUS + "!=? OR " + Rest.ERROR_STATUS + " IS NULL)";
        // The ERROR_STATUS IS NULL test is needed because in SQL "NULL != 'FAILED'" is not true,
        // so rows that never failed would otherwise be skipped.
        String[] whereArgs = {ResourceState.ChangeType.NONE.toString(), ResourceState.ErrorStatus.FAILED.toString()};
        if (dataType != null) {
            where += " AND " + Rest.DATA_TYPE + "=?";
            // Rebuilt so the third placeholder added above has a value, with the first two kept in
            // order.
            whereArgs = new String[]{whereArgs[0], whereArgs[1], dataType.toString()};
        }

        // query sorted by sort order
        String[] columns = {Rest.ITEM_ID};
        String orderBy = Rest.SORT;
        Cursor cursor = mDB.query(REST_TABLE_NAME, columns, where, whereArgs, null, null,
                orderBy);
        int rowCount = cursor.getCount();
        // Stays null, not an empty array, when no rows match, so callers must check for null.
        String[] ids = null;
        if (rowCount > 0) {
            ids = new String[rowCount];
            for (int i = 0; i < rowCount; i++) {
                cursor.moveToPosition(i);
                ids[i] = cursor.getString(cursor.getColumnIndex(Rest.ITEM_ID));
            }
        }
        cursor.close();
        return ids;
    }
}
