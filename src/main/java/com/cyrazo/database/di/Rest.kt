/*
 * Column names of rest_data, shared by the DAO queries and DB_CREATION so that both refer to the
 * same columns. ITEM_ID names the primary key column id.
 */
package com.cyrazo.database.di

object Rest {
    const val CHANGE_DATA = "change_data"
    const val LAST_LOCAL_UPDATE = "last_local_update"
    const val VERSION = "version"
    const val ITEM_ID = "id"
    const val PARENT_ID = "parent_id"
    const val DATA = "data"
    const val CHANGE_TYPE = "change_type"
    const val DATA_TYPE = "data_type"
    const val SORT = "sort"
    const val STATUS_CODE = "status_code"
    const val ERROR_STATUS = "error_status"
    const val ERROR_MESSAGE = "error_message"
    const val SECONDARY_ID = "secondary_id"
}
