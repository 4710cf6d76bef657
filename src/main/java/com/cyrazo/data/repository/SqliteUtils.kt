package com.cyrazo.data.repository

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.cyrazo.data.repository.cache.ResourceState.ChangeType
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.data.repository.cache.ResourceState.ErrorStatus
import com.cyrazo.android.util.StringUtils
import java.util.LinkedList
import javax.inject.Inject

/**
 * These methods abstract the db access methods
 * taking the column names and constants out of the calling function and making it a little
 * easier to change/maintain.
 */
class SqliteUtils @Inject constructor(helper: SupportSQLiteOpenHelper) {

    /**
     * Holder for the error status and change type of a resource row
     */
    open class DBErrorStatus {
        @JvmField
        var mErrorStatus: ErrorStatus? = null
        @JvmField
        var mChangeType: ChangeType? = null
    }

    interface SqliteUtilsProvider {
        fun getSqliteUtils(): SqliteUtils
    }

    /**
     * The writable database is opened once at construction and kept for the life of this object.
     */
    private val mDB: SupportSQLiteDatabase = helper.writableDatabase

    fun beginTransaction() {
        mDB.beginTransaction()
    }

    fun endTransaction() {
        mDB.endTransaction()
    }

    fun setTransactionSuccessful() {
        mDB.setTransactionSuccessful()
    }

    fun clearAll() {
        // Deletes every row of every data type, including unsent local changes.
        mDB.execSQL("DELETE FROM rest_data")
    }

    fun replaceRow(values: ContentValues?): Long {
        // CONFLICT_REPLACE deletes any row clashing on a unique key before inserting. Returns the
        // new row id, or -1 when values is null or the insert fails.
        return values?.let { mDB.insert("rest_data", SQLiteDatabase.CONFLICT_REPLACE, it) } ?: -1
    }

    fun updateRow(values: ContentValues?, id: String): Long {
        val args = arrayOf(id)
        // Returns the number of rows changed, or -1 when values is null.
        return values?.let { mDB.update("rest_data", SQLiteDatabase.CONFLICT_REPLACE, it, "id=?", args).toLong() } ?: -1
    }

    /**
     * Returns how many rows were deleted; zero when nothing matches.
     */
    private fun deleteRowInternal(columnToMatch: String, id: String?): Long {
        // columnToMatch is placed into the SQL text unescaped; only the value is bound as an
        // argument.
        val whereClause = "$columnToMatch=?"
        val args = arrayOf(id)
        return mDB.delete("rest_data", whereClause, args).toLong()
    }

    fun deleteRow(id: String?): Long {
        return deleteRowInternal("id", id)
    }

    fun deleteChildRows(id: String?): Long {
        return deleteRowInternal("parent_id", id)
    }

    fun getChangeTypeString(itemId: String): String? {
        val selection = "id=?"
        val args = arrayOf(itemId)

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(arrayOf("change_type"))
            .selection(selection, args)
            .create()

        val cursor = mDB.query(query)
        var result: String? = null
        // Only the first matching row is read; null is returned when no row has this id.
        if (cursor.moveToFirst()) {
            result = cursor.getString(0)
        }
        cursor.close()
        return result
    }

    /**
     * Delete all rows for the given type.
     */
    fun deleteAll(dataType: CoziDataType) {
        val whereClause = "data_type=?"
        val args = arrayOf(dataType.toString())
        mDB.delete("rest_data", whereClause, args)
    }

    /**
     * Delete all rows for the given type which have no local changes pending.
     */
    fun deleteAllWithNoLocalChanges(dataType: CoziDataType) {
        val whereClause = "data_type=? AND change_type=?"
        val args = arrayOf(dataType.toString(), ChangeType.NONE.toString())
        // Rows with pending local edits survive, so unsent changes are not lost when a type is
        // cleared.
        mDB.delete("rest_data", whereClause, args)
    }

    /**
     * Returns a database cursor for the given selection. Cursor must be closed !
     */
    private fun getResourceRowsInternal(columnToMatch: String, match: String, descendingSort: Boolean): Cursor {
        val selection = "$columnToMatch=?"
        val args = arrayOf(match)
        val columns = arrayOf(
            "id",
            "change_type",
            "change_data",
            "sort",
            "data_type",
            "data",
            "last_local_update",
            "parent_id",
            "status_code",
            "error_status",
            "error_message",
            "secondary_id"
        )

        // Ascending order is the default; only the per-type query can ask for descending.
        val orderBy = when (descendingSort) {
            true -> "sort DESC"
            false -> "sort"
        }

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selection, args)
            .orderBy(orderBy)
            .create()

        return mDB.query(query)
    }

    /**
     * Update the sort value of the rows with the given parent id.
     * Rows whose sort value is at least startIndex are renumbered consecutively starting at
     * startIndex + 1, which opens a hole at startIndex in the sort ordering.
     *
     * @param parentId   the parent identifier
     * @param startIndex the lowest sort value to renumber
     */
    fun incrementSort(parentId: String, startIndex: Int) {
        val selection = "parent_id=? AND sort>=?"
        val args = arrayOf(parentId, startIndex.toString())
        val columns = arrayOf("id", "sort")

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selection, args)
            .orderBy("sort")
            .create()

        val c = mDB.query(query)
        val count = c.count

        val idList = LinkedList<String>()
        if (count > 0) {
            for (i in 0 until count) {
                c.moveToPosition(i)
                val id = c.getString(c.getColumnIndex("id"))
                idList.add(id)
            }
        }
        c.close()

        // The ids are collected and the cursor closed before any update runs, so renumbering never
        // rewrites rows under an open cursor over the same selection.
        try {
            /*
             * Run these update operations in a transaction to decrease
             * time to insert all items for large lists. Starting index starts at After hole index.
             */
            mDB.beginTransaction()

            // Rows are renumbered in ascending sort order from startIndex + 1, so sorts 3,4,7 with
            // startIndex 3 become 4,5,6 and leave 3 free.
            var index = startIndex + 1
            for (id in idList) {
                val values = ContentValues()
                values.put("sort", index)
                // Each update is nested inside this transaction; if any one throws, endTransaction
                // runs without setTransactionSuccessful and every renumbering is rolled back.
                updateRow(values, id)
                ++index
            }
            mDB.setTransactionSuccessful()

        } finally {
            mDB.endTransaction()
        }
    }

    /**
     * Returns a cursor for the given row
     */
    fun getResourceRow(id: String): Cursor {
        return getResourceRowsInternal("id", id, false)
    }

    fun getResourceRowBySecondaryId(id: String): Cursor {
        return getResourceRowsInternal("secondary_id", id, false)
    }

    /**
     * Returns a cursor for the children of the given row
     */
    fun getChildResourceRows(parentId: String): Cursor {
        return getResourceRowsInternal("parent_id", parentId, false)
    }

    /**
     * Returns a cursor to get all of the rows for the given type
     */
    fun getDataTypeResourceRows(dataType: CoziDataType, descendingSort: Boolean): Cursor {
        return getResourceRowsInternal("data_type", dataType.toString(), descendingSort)
    }

    fun getUpdateErrorRows(dataType: Array<CoziDataType>?): Cursor {
        val selectionClause = StringBuilder("(error_status=? OR error_status=?)")
        val args = LinkedList<String>()
        args.add(ErrorStatus.FAILED.toString())
        args.add(ErrorStatus.RETRY.toString())

        // A null or empty type array applies no type filter and returns error rows of every type.
        if (dataType != null && dataType.isNotEmpty()) {
            selectionClause.append(" AND (")
            var i = 0
            val n = dataType.size
            while (i < n) {
                // Type tests are OR-ed inside their own parentheses so they never bind to the
                // error status OR above; two types give "(...) AND (data_type=? OR data_type=?)".
                if (i != 0) selectionClause.append(" OR ")
                selectionClause.append("data_type=?")
                args.add(dataType[i].toString())
                i++
            }
            selectionClause.append(")")
        }

        val columns = arrayOf("id", "change_type", "data_type", "status_code", "error_status", "error_message")

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selectionClause.toString(), args.toTypedArray())
            .orderBy("sort")
            .create()

        return mDB.query(query)
    }

    /**
     * Returns a list of all resource ids whose given column matches the given value.
     */
    fun getResourceIds(columnToMatch: String, match: String): List<String> {
        val idList = LinkedList<String>()
        // columnToMatch goes into the SQL text as is; pass only known column names.
        val selection = "$columnToMatch=?"
        val args = arrayOf(match)
        val columns = arrayOf("id")

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selection, args)
            .orderBy("sort")
            .create()

        val c = mDB.query(query)
        val count = c.count

        if (count > 0) {
            for (i in 0 until count) {
                c.moveToPosition(i)
                val id = c.getString(c.getColumnIndex("id"))
                idList.add(id)
            }
        }
        c.close()

        return idList
    }

    /**
     * Returns information about the given items error status and change type.
     */
    fun getErrorStatus(id: String): DBErrorStatus {
        val selection = "id=?"
        val args = arrayOf(id)
        val columns = arrayOf("change_type", "error_status")
        val errorStatus = DBErrorStatus()

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selection, args)
            .create()

        val cursor = mDB.query(query)
        // With no matching row both fields stay null.
        if (cursor.moveToFirst()) {
            // ChangeType.valueOf throws if the stored text is not a ChangeType name, including
            // null.
            errorStatus.mChangeType = ChangeType.valueOf(cursor.getString(0))
            val dbErrorStatus = cursor.getString(1)
            // An empty or null stored error status leaves mErrorStatus null instead of failing in
            // valueOf.
            if (!StringUtils.isNullOrEmpty(dbErrorStatus)) {
                errorStatus.mErrorStatus = ErrorStatus.valueOf(dbErrorStatus)
            }
        }
        cursor.close()
        return errorStatus
    }

    /**
     * Get all of the IDs of local changes for the given data type that have not failed
     *
     * @param dataType the data type to filter on.  If <tt>null</tt> is passed in, return all ids.
     * @return all the local changes ids
     */
    fun getLocalChanges(dataType: CoziDataType?): Array<String?>? {
        // SQL comparison with NULL is never true, so rows with no error status need the explicit
        // IS NULL test or they would be dropped.
        var selectionClause = "change_type!=? AND (error_status!=? OR error_status IS NULL)"
        var args = arrayOf(ChangeType.NONE.toString(), ErrorStatus.FAILED.toString())

        if (dataType != null) {
            selectionClause += " AND data_type=?"
            // Placeholders bind by position, so each appended clause must add its argument in the
            // same order.
            args += dataType.toString()
        }

        val columns = arrayOf("id")
        // Newest sort first, the reverse of the order most other queries here use.
        val orderBy = "sort DESC"

        val query = SupportSQLiteQueryBuilder
            .builder("rest_data")
            .columns(columns)
            .selection(selectionClause, args)
            .orderBy(orderBy)
            .create()

        val c = mDB.query(query)
        val count = c.count

        // Returns null rather than an empty array when nothing matches, so callers must handle
        // null.
        var idArr: Array<String?>? = null
        if (count > 0) {
            idArr = arrayOfNulls(count)
            for (i in 0 until count) {
                c.moveToPosition(i)
                idArr[i] = c.getString(c.getColumnIndex("id"))
            }
        }
        c.close()
        return idArr
    }
}
