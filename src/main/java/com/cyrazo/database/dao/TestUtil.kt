/*
 * Builds RestRow objects for tests. Defaults are a random UUID id, empty strings and zero numbers,
 * so each test sets only the fields it checks.
 */
package com.cyrazo.database.dao

import com.cyrazo.database.model.RestRow

import java.util.UUID

class TestUtil {
    companion object {
        fun createRestRow(
            id: String = UUID.randomUUID().toString(),
            data: String = "",
            parentId: String = "",
            changeType: String = "",
            dataType: String = "",
            sort: Int = 0,
            errorStatus: String = ""
        ): RestRow {
            // version, statusCode, lastLocalUpdate, errorMessage and secondaryId are fixed at
            // empty or zero. Callers cannot override them.
            return RestRow(
                id = id,
                parentId = parentId,
                changeType = changeType,
                version = "",
                sort = sort,
                statusCode = 0,
                dataType = dataType,
                data = data,
                lastLocalUpdate = 0,
                errorStatus = errorStatus,
                errorMessage = "",
                secondaryId = ""
            )
        }
    }
}
