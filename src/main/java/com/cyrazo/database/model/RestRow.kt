/*
 * Maps one row of the rest_data table for Room, keyed by an item id. Each column name comes from a
 * Rest constant, so any query that uses those constants refers to the same columns.
 */
package com.cyrazo.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.cyrazo.database.di.Rest

/**
 * Only id and dataType must be supplied, and every other column is nullable with a default of
 * null. Because id is the primary key, inserting a second row with an existing id is a conflict
 * that the inserting DAO's strategy must resolve.
 */
@Entity(tableName = REST_TABLE_NAME)
data class RestRow(
    @PrimaryKey @ColumnInfo(name = Rest.ITEM_ID) val id: String,
    @ColumnInfo(name = Rest.PARENT_ID) val parentId: String? = null,
    @ColumnInfo(name = Rest.VERSION) val version: String? = null,
    @ColumnInfo(name = Rest.CHANGE_TYPE) val changeType: String? = null,
    @ColumnInfo(name = Rest.CHANGE_DATA) val changeData: String? = null,
    @ColumnInfo(name = Rest.SORT) val sort: Int? = null,
    @ColumnInfo(name = Rest.LAST_LOCAL_UPDATE) val lastLocalUpdate: Int? = null,
    @ColumnInfo(name = Rest.DATA_TYPE) val dataType: String,
    @ColumnInfo(name = Rest.DATA) val data: String? = null,
    @ColumnInfo(name = Rest.STATUS_CODE) val statusCode: Int? = null,
    @ColumnInfo(name = Rest.ERROR_STATUS) val errorStatus: String? = null,
    @ColumnInfo(name = Rest.ERROR_MESSAGE) val errorMessage: String? = null,
    @ColumnInfo(name = Rest.SECONDARY_ID) val secondaryId: String? = null
)
