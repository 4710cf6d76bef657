/*
 * Keeps cached REST resources in one SQLite table, rest_data, keyed by the item id and carrying
 * parent id, sort position, data type, pending local change and sync error state. The constructor
 * opens a single writable database through DatabaseHelper, which creates the table or migrates
 * older versions; every method then works on that shared handle, mDB. Callers can group several
 * writes by calling beginTransaction, then setTransactionSuccessful, then endTransaction. Lookups
 * return either an open Cursor, which the caller must close, or ids already copied out of a cursor
 * this class closes itself.
 */
package com.cyrazo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrazo.android.cache.ResourceState.ChangeType;
import com.cyrazo.android.cache.ResourceState.CoziDataType;
import com.cyrazo.android.cache.ResourceState.ErrorStatus;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.LinkedList;
import java.util.List;

class TransactionDB
{
    private static final String LOG_TAG = "TransactionDB";
    
    private static final String DATABASE_NAME = "cozi_rest.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old stored version on the
     * next open; onUpgrade handles 12 and 13 by name and anything below 12 by rebuilding the
     * table.
     */
    private static final int DATABASE_VERSION = 14;
    
    /**
     * Stores at exactly this version keep their data on upgrade but lose every RECIPE and
     * CURATED_RECIPE row.
     */
    private static final int DATABASE_VERSION_BEFORE_MEALS_UPDATE = 12;
    
    private static final int DATABASE_VERSION_13 = 13;

    private static final String REST_TABLE_NAME = "rest_data";

    private final DatabaseHelper mOpenHelper;
    
    /**
     * Opened once in the constructor and shared by every method, so all reads and writes run on
     * the same connection and see one another's uncommitted changes inside a transaction.
     */
    private final SQLiteDatabase mDB;
    
    private final Context mContext;
    
    public TransactionDB(Context context)
    {
        mContext = context;
        mOpenHelper = new DatabaseHelper(context);
        // The first writable open runs DatabaseHelper.onCreate or onUpgrade before returning, so a
        // fresh TransactionDB always sees the current schema.
        mDB = mOpenHelper.getWritableDatabase();
    }
    
    /**
     * Android transactions may be nested; changes are committed only if each level called
     * setTransactionSuccessful before its endTransaction.
     */
    public void beginTransaction()
    {
        mDB.beginTransaction();
    }
    
    public void endTransaction()
    {
        mDB.endTransaction();
    }
    
    public void setTransactionSuccessful()
    {
        mDB.setTransactionSuccessful();
    }
    
    public void clearAll()
    {
    	SQLiteDatabase sqLiteDatabase = mDB;
    	// Because mDB is declared as SQLiteDatabase, this test is true for any non-null handle, so
    	// the statement goes through New Relic's SQLiteInstrumentation wrapper; the same pattern
    	// recurs in every method below.
    	if(!(sqLiteDatabase instanceof SQLiteDatabase)) {
    		// Removes every row whatever its data type or pending change, unlike deleteAll and
    		// deleteAllWithNoLocalChanges.
    		sqLiteDatabase.execSQL("DELETE FROM " + REST_TABLE_NAME);
		} else {
			SQLiteInstrumentation.execSQL(sqLiteDatabase, "DELETE FROM " + REST_TABLE_NAME);
		}
    }
    
    /** Insert a row into the database, overwriting
     * any rows that have the same id */
    public long replaceRow(ContentValues contentValues)
    {
    	SQLiteDatabase sqLiteDatabase = mDB;
    	// SQLite REPLACE removes any row with the same primary key id before inserting, so the new
    	// values fully take the place of the old row; the result is the new row id, or -1 on
    	// error. ITEM_ID is passed only as the null-column hack used when contentValues is empty.
    	return (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.replace(REST_TABLE_NAME, Rest.ITEM_ID, contentValues):SQLiteInstrumentation.replace(sqLiteDatabase, REST_TABLE_NAME, Rest.ITEM_ID, contentValues);
    }

    /** Update a row in the database, specified by the given item_id */
    public long updateRow(ContentValues contentValues, String item_id)
    {
        String[] whereArgs = new String[] {item_id};
        SQLiteDatabase sqLiteDatabase = mDB;
        // Returns the number of rows changed, 0 when no row has this id; columns not named in
        // contentValues keep their stored values.
        return (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.update(REST_TABLE_NAME, contentValues, Rest.ITEM_ID + "=?", whereArgs):SQLiteInstrumentation.update(sqLiteDatabase, REST_TABLE_NAME, contentValues, Rest.ITEM_ID + "=?", whereArgs);
    }

    /**
     * column_name is concatenated into the SQL, so it must be one of the Rest column names; only
     * the value is bound. Returns how many rows were deleted.
     */
    protected long deleteRowInternal(String column_name, String value)
    {
        String whereClause = column_name + "=?";
        String[] whereArgs = new String[] {value};
        SQLiteDatabase sqLiteDatabase = mDB;
        return (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.delete(REST_TABLE_NAME, whereClause, whereArgs):SQLiteInstrumentation.delete(sqLiteDatabase, REST_TABLE_NAME, whereClause, whereArgs);
    }

    /** Delete a single matching item based on its item_id*/
    public long deleteRow(String item_id)
    {
        return deleteRowInternal(Rest.ITEM_ID, item_id);
    }

    /** Delete all items in the db that have this item_id as a parent id */
    public long deleteChildRows(String item_parent_id)
    {
        // Matches only rows whose parent_id equals this id, so grandchildren stay unless they are
        // deleted by their own parent id.
        return deleteRowInternal(Rest.PARENT_ID, item_parent_id);
    }
    
    public String getChangeTypeString(String item_id)
    {
        String[] whereArgs = new String[] {item_id};
        String retVal = null;
        SQLiteDatabase sqLiteDatabase = mDB;
        String[] strings = new String[] {Rest.CHANGE_TYPE};
        Cursor cursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, strings, Rest.ITEM_ID + "=?", whereArgs, (String)null, (String)null, (String)null):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, strings, Rest.ITEM_ID + "=?", whereArgs, (String)null, (String)null, (String)null);
        
        // Returns null when no row has this id, and also when the row's change_type is NULL.
        if (cursor.moveToFirst()) {
            retVal = cursor.getString(0);
        }
        
        cursor.close();
        return retVal;
    }

    /** Delete all rows of the given data type */
    public void deleteAll(CoziDataType data_type)
    {
        String[] whereArgs = new String[] {data_type.toString()};
        SQLiteDatabase sqLiteDatabase = mDB;
        if(!(sqLiteDatabase instanceof SQLiteDatabase)) {
			sqLiteDatabase.delete(REST_TABLE_NAME, Rest.DATA_TYPE + "=?", whereArgs);
		} else {
			SQLiteInstrumentation.delete(sqLiteDatabase, REST_TABLE_NAME, Rest.DATA_TYPE + "=?", whereArgs);
		}
    }
    
    public void deleteAllWithNoLocalChanges(CoziDataType data_type)
    {
        // Rows with a pending local change survive, so edits not yet sent are kept; rows whose
        // change_type is NULL also survive, because NULL never equals the bound value.
        String[] whereArgs = new String[]{data_type.toString(), ChangeType.NONE.toString()};
        SQLiteDatabase sqLiteDatabase = mDB;
        if(!(sqLiteDatabase instanceof SQLiteDatabase)) {
        	sqLiteDatabase.delete(REST_TABLE_NAME, Rest.DATA_TYPE + "=? AND " + Rest.CHANGE_TYPE + "=?", whereArgs);
		} else {
			SQLiteInstrumentation.delete(sqLiteDatabase, REST_TABLE_NAME, Rest.DATA_TYPE + "=? AND " + Rest.CHANGE_TYPE + "=?", whereArgs);
		}
        
    }
    
    /**
     * Returns an open cursor with columns in the order listed below and VERSION left out; the
     * caller must close it. Rows come in ascending sort order, or descending when asked.
     */
    protected Cursor getResourceRowsInternal(String column_name, String value, boolean descending)
    {
        String where = column_name + "=?";
        String[] whereArgs = new String[] {value};
        String[] columns = new String[] {Rest.ITEM_ID, Rest.CHANGE_TYPE, Rest.CHANGE_DATA,
                Rest.SORT, Rest.DATA_TYPE, Rest.DATA, Rest.LAST_LOCAL_UPDATE,
                Rest.PARENT_ID, Rest.STATUS_CODE, Rest.ERROR_STATUS,
                Rest.ERROR_MESSAGE, Rest.SECONDARY_ID};
        
        String sortOrder = descending ? Rest.SORT+" DESC" : Rest.SORT;
        SQLiteDatabase sqLiteDatabase = mDB;
        Cursor cursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, columns, where, whereArgs, (String)null, (String)null, sortOrder):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, columns, where, whereArgs, (String)null, (String)null, sortOrder);
        return cursor;
    }

    /**
     * Frees a sort slot under parentId: each sibling at or after fromSort is pushed along. For
     * example, fromSort 3 and siblings at 3, 5 and 6 become 4, 5 and 6, leaving 3 open for an
     * insert.
     */
    protected void incrementSort(String parentId, int fromSort)
    {
    	String[] whereArgs = new String[] {parentId, String.valueOf(fromSort)}; 	
        String queryWhere = Rest.PARENT_ID+"=? AND "+Rest.SORT+">=?";
        SQLiteDatabase sqLiteDatabase = mDB;
        String[] strings1 = new String[] {Rest.ITEM_ID, Rest.SORT};
        String sortOrder = Rest.SORT;
        // Ids are read in ascending sort order, which sets the new numbering, so rows keep their
        // relative order.
        Cursor itemCursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, strings1, queryWhere, whereArgs, (String)null, (String)null, sortOrder):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, strings1, queryWhere, whereArgs, (String)null, (String)null, sortOrder);
        int count = itemCursor.getCount();
        List<String> ids = new LinkedList<String>();
        
        if (count > 0) {
			for (int i = 0; i < count; i++) {
				itemCursor.moveToPosition(i);
				ids.add(itemCursor.getString(itemCursor
						.getColumnIndex(Rest.ITEM_ID)));
			}
		}
        
        // The cursor is drained and closed before any update, so the rows are not changed while it
        // is still being read.
        itemCursor.close();
        
        try {
            // All updates succeed or none do; if an update throws, endTransaction in the finally
            // block rolls back and the exception still reaches the caller.
            mDB.beginTransaction();
            int i= fromSort;
            for (String id : ids) {
				ContentValues cv = new ContentValues();
				// Pre-increment gives the first id fromSort+1, the next fromSort+2 and so on, with
				// no gaps even where the old values had gaps.
				cv.put(Rest.SORT, ++i);
				updateRow(cv, id);
			}
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
    }
    
    public Cursor getResourceRow(String itemId)
    {
        return getResourceRowsInternal(Rest.ITEM_ID, itemId, false);
    }
    
    public Cursor getResourceRowBySecondaryId(String secondaryId)
    {
        return getResourceRowsInternal(Rest.SECONDARY_ID, secondaryId, false);
    }
    
    public Cursor getChildResourceRows(String parentId)
    {
        return getResourceRowsInternal(Rest.PARENT_ID, parentId, false);
    }
    
    public Cursor getDataTypeResourceRows(CoziDataType dataType, boolean descending)
    {
        return getResourceRowsInternal(Rest.DATA_TYPE, dataType.toString(), descending);
    }
    
    /**
     * @return ResourceRows whose ErrorStatus is FAILED or RETRY
     * @param dataTypes : if you want filter by a list of Datatypes
     */
    public Cursor getUpdateErrorRows(CoziDataType[] dataTypes)
    {
        StringBuilder selection = new StringBuilder();
        List<String> args = new LinkedList<String>();
        
        // Brackets keep the OR from binding to the data type filter added below.
        selection.append("("+Rest.ERROR_STATUS+"=? OR "+Rest.ERROR_STATUS+"=?)");
        args.add(ErrorStatus.FAILED.toString());
        args.add(ErrorStatus.RETRY.toString());
        
        // A null or empty array applies no data type filter. For two types A and B the clause
        // becomes "(error_status=? OR error_status=?) AND (data_type=? OR data_type=?)" with
        // arguments FAILED, RETRY, A, B.
        if(dataTypes != null && dataTypes.length > 0) {
        	selection.append(" AND (");
    		for (int i = 0; i < dataTypes.length; i++) {
                if (i != 0) {
                	selection.append(" OR ");
                }
                selection.append(Rest.DATA_TYPE+"=?");
                args.add(dataTypes[i].toString());
    		}
    		selection.append(")");
    	}
        
        SQLiteDatabase sqLiteDatabase = mDB;
        String[] columns = new String[] {Rest.ITEM_ID, Rest.CHANGE_TYPE, Rest.DATA_TYPE, Rest.STATUS_CODE,
            Rest.ERROR_STATUS, Rest.ERROR_MESSAGE};
        String sortOrder = Rest.SORT;
        // Each placeholder is matched by position, so args must stay in the same order as the
        // placeholders appended above.
        Cursor cursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, columns, selection.toString(), (String[])args.toArray(new String[args.size()]), (String)null, (String)null, sortOrder):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, columns, selection.toString(), (String[])args.toArray(new String[args.size()]), (String)null, (String)null, sortOrder);
        return cursor;
    }
    
    /**
     * column_name goes into the SQL as text and must be a Rest column; the value is bound. An
     * empty list, never null, comes back when nothing matches.
     */
    public List<String> getResourceIds(String column_name, String column_value)
    {
        String where = column_name + "=?";
        String[] whereArgs = new String[] {column_value};
        SQLiteDatabase sqLiteDatabase = mDB;
        String[] strings = new String[] {Rest.ITEM_ID};
        String sortOrder = Rest.SORT;
        Cursor itemCursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, strings, where, whereArgs, (String)null, (String)null, sortOrder):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, strings, where, whereArgs, (String)null, (String)null, sortOrder);
        int count = itemCursor.getCount();
        List<String> ids = new LinkedList<String>();
        
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                itemCursor.moveToPosition(i);
                ids.add(itemCursor.getString(itemCursor.getColumnIndex(Rest.ITEM_ID)));
            }
        }
        
        itemCursor.close();
        return ids;
    }
    
    public DBErrorStatus getErrorStatus(String id)
    {
        String[] whereArgs = new String[] {id};
        String[] strings = new String[] {Rest.CHANGE_TYPE, Rest.ERROR_STATUS};
        DBErrorStatus retVal = new DBErrorStatus();
        SQLiteDatabase sqLiteDatabase = mDB;
        Cursor itemCursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, strings, Rest.ITEM_ID + "=?", whereArgs, (String)null, (String)null, (String)null):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, strings, Rest.ITEM_ID + "=?", whereArgs, (String)null, (String)null, (String)null);
        // With no matching row both fields of the result stay null, so a null mChangeType means
        // the item is not cached.
        if (itemCursor.moveToFirst()) {
            // Enum.valueOf throws if the stored text is not a ChangeType constant, so change_type
            // must hold a name written by this code.
            retVal.mChangeType = ChangeType.valueOf(itemCursor.getString(0));
            String status = itemCursor.getString(1);
            // A NULL or empty error_status leaves mErrorStatus null instead of being parsed.
            if (!StringUtils.isNullOrEmpty(status)) {
                retVal.mErrorStatus = ErrorStatus.valueOf(status);
            }
        }
        
        itemCursor.close();
        return retVal;
    }
    
	/**
	 * Collects ids of rows that still carry a local change to send: change_type is not NONE and
	 * the sync has not FAILED. The result is null, not an empty array, when nothing matches.
	 */
	public String[] getLocalChanges(CoziDataType dataType) {
		String[] itemIds = null;

		String selection;
		String[] args;
		
		if (dataType != null) {
			// The IS NULL branch is needed because "error_status != ?" is unknown for NULL in SQL,
			// which would drop rows that have never had an error.
			selection = Rest.CHANGE_TYPE + "!=? AND " + 
						"(" + 
						Rest.ERROR_STATUS + "!=?" + 
						" OR " + 
						Rest.ERROR_STATUS + " IS NULL" + 
						")" + 
						" AND " + 
						Rest.DATA_TYPE + "=?";
			
			args = new String[] { ChangeType.NONE.toString(), 
								  ErrorStatus.FAILED.toString(), 
								  dataType.toString() 
								};
		} else {
			selection = Rest.CHANGE_TYPE + "!=? AND " + 
						"(" + 
						Rest.ERROR_STATUS + "!=?" + 
						" OR " + 
						Rest.ERROR_STATUS + " IS NULL" + 
						")";
			
			args = new String[] { ChangeType.NONE.toString(), 
								  ErrorStatus.FAILED.toString() 
								};
		}
		
		Cursor itemCursor;
		
		String whereArgs = selection;
		String[] strings1 = new String[] {Rest.ITEM_ID};
		// Descending sort puts higher sort values first in the returned array.
		String sortOrder = Rest.SORT + " DESC";
		SQLiteDatabase sqLiteDatabase = mDB;
		
		itemCursor = (!(sqLiteDatabase instanceof SQLiteDatabase))?sqLiteDatabase.query(REST_TABLE_NAME, strings1, whereArgs, args, (String)null, (String)null, sortOrder):SQLiteInstrumentation.query(sqLiteDatabase, REST_TABLE_NAME, strings1, whereArgs, args, (String)null, (String)null, sortOrder);
		
		int count = itemCursor.getCount();
		
		if (count > 0) {
			itemIds = new String[count];
			
			for (int i = 0; i < count; i++) {
				itemCursor.moveToPosition(i);
				itemIds[i] = itemCursor.getString(itemCursor.getColumnIndex(Rest.ITEM_ID));
			}
		}
		
		itemCursor.close();
		return itemIds;
	}
    
    /** The columns making up the Rest table. */
    public static final class Rest
    {
        // class is non-instantiable
        private Rest()
        {
        }
        
        public static final String ITEM_ID = "id";
        public static final String PARENT_ID = "parent_id";
        public static final String VERSION = "version";
        public static final String CHANGE_TYPE = "change_type";
        public static final String CHANGE_DATA = "change_data";
        public static final String SORT = "sort";
        public static final String LAST_LOCAL_UPDATE = "last_local_update";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA = "data";
        public static final String STATUS_CODE = "status_code";
        public static final String ERROR_STATUS = "error_status";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String SECONDARY_ID = "secondary_id";
    }

    /**
     * Called by SQLiteOpenHelper on first open: onCreate for a new file, onUpgrade when the stored
     * version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private final Context mContext;
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // id is the primary key, so it is what replaceRow matches to overwrite rows; the other
            // columns may be NULL.
            String createTable = "CREATE TABLE " + REST_TABLE_NAME + " ("
                + Rest.ITEM_ID + " TEXT PRIMARY KEY NOT NULL,"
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
                + ");";
            
        	if(!(db instanceof SQLiteDatabase)) {
				db.execSQL(createTable);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, createTable);
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Stores older than 12 are rebuilt from scratch and all cached rows are lost; clearing
        	// the loaded-data flags makes TransactionCache treat the data as not yet loaded.
        	if (oldVersion < DATABASE_VERSION_BEFORE_MEALS_UPDATE) {
	            LogUtils.w(mContext, LOG_TAG, "Upgrading database from version "
	                + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	            
	        	if(!(db instanceof SQLiteDatabase)) {
					db.execSQL("DROP TABLE IF EXISTS " + REST_TABLE_NAME);
				} else {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DROP TABLE IF EXISTS " + REST_TABLE_NAME);
				}
	            
	            TransactionCache.clearLoadedDataFlags(mContext);
	            onCreate(db);
	            return;
        	} else if (oldVersion == DATABASE_VERSION_BEFORE_MEALS_UPDATE) {
				// Version 12 keeps its data except the two recipe data types, and then falls
				// through to the version 13 step, so a 12 store gets both migrations.
				LogUtils.w(
						mContext,
						LOG_TAG,
						"Upgrading database from version " + oldVersion
								+ " to " + newVersion
								+ ", which will delete all old meals data");

				String deleteRecipes = "DELETE FROM " + REST_TABLE_NAME 
									   + " WHERE " + Rest.DATA_TYPE + "=\"" 
									   + CoziDataType.RECIPE + "\";";
 				LogUtils.w(mContext, LOG_TAG, "Running SQL: " + deleteRecipes);
 				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(deleteRecipes);
				} else {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) db,
							deleteRecipes);
				}
 				
				String deleteCuratedRecipes = "DELETE FROM "
						                     + REST_TABLE_NAME + " WHERE "
						                     + Rest.DATA_TYPE + "=\""
						                     + CoziDataType.CURATED_RECIPE
						                     + "\";";
				LogUtils.w(mContext, LOG_TAG, "Running SQL: "
						+ deleteCuratedRecipes);
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(deleteCuratedRecipes);
				} else {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) db,
							deleteCuratedRecipes);
				}

				// Flags are cleared so the deleted recipe data is not reported as still loaded.
				TransactionCache.clearLoadedDataFlags(mContext);
			} else if (oldVersion != DATABASE_VERSION_13) {
				// Only versions 12 and 13 reach the null-key cleanup below; the branch above has
				// already handled versions under 12.
				return;
			}
 
 			LogUtils.w(mContext, LOG_TAG, "Upgrading database from version "
 					+ oldVersion + " to "
 					+ newVersion + ", which will delete null primary key");
 
 			// Removes rows whose id is NULL so that every remaining row has a usable primary key.
 			String deleteNullPrimaries = "DELETE FROM " +
 										  REST_TABLE_NAME + " WHERE " +
 										  Rest.ITEM_ID + " IS NULL;";
 			
 			LogUtils.w(mContext, LOG_TAG, "Running SQL: " + deleteNullPrimaries);
 			
 			if (!(db instanceof SQLiteDatabase)) {
  				db.execSQL(deleteNullPrimaries);
  			} else {
  				SQLiteInstrumentation.execSQL((SQLiteDatabase) db,
  						deleteNullPrimaries);
  			}
        }
    }
    
    
    /**
     * Holds the result of getErrorStatus; as a non-static inner class it can only be created
     * through a TransactionDB instance, and both fields start as null.
     */
    public class DBErrorStatus {
        public ChangeType mChangeType;
        public ErrorStatus mErrorStatus;
        
        public DBErrorStatus ()
        {
            mChangeType = null;
            mErrorStatus = null;
        }
    };
}
