/*
 * Writes three rows through the DAO that DatabaseModule provides, then checks two reads: one by
 * data type in sort order, and one by change type together with data type.
 */
package com.cyrazo.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.database.di.DatabaseModule
import com.cyrazo.database.model.RestRow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestRowDaoTest {
    private val dao = DatabaseModule.providesCoziDatabase(ApplicationProvider.getApplicationContext()).restDao()

    @Test
    fun storesRowsAndReadsThemBackByTypeInSortOrder() = runBlocking {
        dao.insertRows(
            listOf(
                RestRow(id = "b", dataType = "LIST", sort = 2, changeType = "NONE"),
                RestRow(id = "a", dataType = "LIST", sort = 1, changeType = "UPDATE"),
                RestRow(id = "c", dataType = "RECIPE", sort = 0, changeType = "NONE")
            )
        )
        // Row a (sort 1) comes before row b (sort 2), though b was inserted first. The RECIPE row
        // c is left out.
        assertEquals(listOf("a", "b"), dao.fetchDataWithDataType("LIST").map { it.id })
        // The change type is the first argument. Only b is both NONE and LIST; c is NONE but
        // RECIPE, and a is LIST but UPDATE.
        assertEquals(listOf("b"), dao.getRows("NONE", "LIST").map { it.id })
    }
}
