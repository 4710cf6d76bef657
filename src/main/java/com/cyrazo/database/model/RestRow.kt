package com.cyrazo.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for the rest_data table; id is the primary key, so inserting a row with an existing
 * id conflicts with the stored row.
 */
@Entity(tableName = REST_TABLE_NAME)
data class RestRow(
    @PrimaryKey val id: String,
    val parentId: String? = null,
    val version: String? = null,
    val changeType: String? = null,
    val changeData: String? = null,
    val sort: Int? = null,
    val lastLocalUpdate: Int? = null,
    val dataType: String,
    val data: String? = null,
    val statusCode: Int? = null,
    val errorStatus: String? = null,
    val errorMessage: String? = null,
    val secondaryId: String? = null
)
