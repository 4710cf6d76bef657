/*
 * Room DAO for the rest_data table. Suspend queries return a one-time list. Flow queries emit
 * again after each change to the table. Inserts replace any row that has the same primary key.
 */
package com.cyrazo.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.cyrazo.database.di.Rest
import com.cyrazo.database.model.RestRow

import kotlinx.coroutines.flow.Flow

private const val CHANGE_NONE = "NONE"

@Dao
interface RestRowDao {
    @Query(
        """
        SELECT * FROM rest_data WHERE data_type = :dataType ORDER BY ${Rest.SORT} ASC;
    """
    )
    /**
     * Returns the rows of one data type, ordered by sort from low to high. An unknown type gives
     * an empty list.
     */
    suspend fun fetchDataWithDataType(dataType: String): List<RestRow>

    @Query(
        """
        SELECT * FROM rest_data;
    """
    )
    /**
     * Emits the whole table in no set order.
     */
    fun collectAllData(): Flow<List<RestRow>>

    /**
     * With a single dataType value, IN acts as equality. Room expands ids into one bind parameter
     * per element.
     */
    @Query("SELECT * FROM rest_data WHERE ${Rest.DATA_TYPE} IN (:dataType) AND ${Rest.ITEM_ID} IN (:ids) ORDER BY ${Rest.SORT} ASC")
    fun collectDataWithDataTypeAndIds(
        dataType: String,
        ids: List<String>
    ): Flow<List<RestRow>>

    @Query(
        """
        SELECT * FROM rest_data WHERE data_type = :dataType ORDER BY sort ASC;
    """
    )
    fun collectDataWithDataType(dataType: String): Flow<List<RestRow>>


    /**
     * Emits the row with this id together with its direct children, which are matched through
     * parent_id.
     */
    @Query("SELECT * FROM rest_data WHERE id = :id OR parent_id = :id")
    fun collectDataWithId(id: String): Flow<List<RestRow>>


    /**
     * Matches rows of the given change_type and data type.
     */
    @Query("SELECT * FROM rest_data WHERE ${Rest.CHANGE_TYPE}=:changeType AND ${Rest.DATA_TYPE} IN (:dataType)")
    suspend fun getRows(
        changeType: String,
        dataType: String
    ): List<RestRow>

    /**
     * REPLACE removes an existing row with the same id before inserting, so inserting a row again
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRows(rows: List<RestRow>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRow(row: RestRow)

    /**
     * Rows are matched by primary key only. Rows that are not in the table are skipped.
     */
    @Delete
    suspend fun deleteRows(rows: List<RestRow>)

    @Delete
    suspend fun deleteRow(row: RestRow)
}
