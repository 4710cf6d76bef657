/*
 * Builds and looks up stored ETag rows in the RestRow table, one row per data type. Both methods
 * share the key from getIdForDataType: the ETAG type, a colon, then the given type. createEtagRow
 * only builds the row for the caller to save. getEtagRow reads rows with change type NONE and data
 * type ETAG, then picks the one matching that key.
 */
package com.cyrazo.data.repository.base

import com.cyrazo.data.repository.cache.ResourceState.ChangeType
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import javax.inject.Inject

open class BaseLocalDataSource @Inject constructor(private val restRowDao: RestRowDao) {

    companion object {
        private const val ID_SEPARATOR = ":"
    }

    fun createEtagRow(
        etag: String?,
        dataType: CoziDataType
    ): RestRow? {
        // A null etag yields null, so no row is built for that type.
        return etag?.let {
            RestRow(
                id = getIdForDataType(dataType),
                changeType = ChangeType.NONE.toString(),
                dataType = CoziDataType.ETAG.toString(),
                data = etag,
                lastLocalUpdate = System.currentTimeMillis().toInt()
            )
        }
    }

    suspend fun getEtagRow(dataType: CoziDataType): RestRow? {
        return restRowDao.getRows(
            changeType = ChangeType.NONE.toString(),
            dataType = CoziDataType.ETAG.toString()
        ).firstOrNull { it.id == getIdForDataType(dataType) }
    }

    private fun getIdForDataType(dataType: CoziDataType): String {
        // Same format for writing and reading, so an ETag saved for one data type is never
        // returned for another.
        return "${CoziDataType.ETAG}$ID_SEPARATOR$dataType"
    }
}
