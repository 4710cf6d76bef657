/*
 * Runs the rest-row DAO on a real SQLite file under Robolectric. Rows inserted together must come
 * back filtered by data type, ordered by sort, and filterable by change type. A second test writes
 * a version-15 database by hand before the module opens it, and that row must survive the upgrade.
 */
package com.cyrazo.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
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
        // "c" is left out as RECIPE, and "a" (sort 1) comes before "b" (sort 2) even though "b"
        // was inserted first.
        assertEquals(listOf("a", "b"), dao.fetchDataWithDataType("LIST").map { it.id })
        // "c" also has NONE but is a RECIPE, and "a" is an UPDATE, so only "b" matches both.
        assertEquals(listOf("b"), dao.getRows("NONE", "LIST").map { it.id })
    }

    @Test
    fun keepsTheRowsOfAVersion15DatabaseAcrossTheUpgrade() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The parent directory is created first, since opening a file in a missing directory
        // fails.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cozi_rest.db").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE rest_data (id TEXT PRIMARY KEY NOT NULL, parent_id TEXT, version TEXT, change_type TEXT, change_data TEXT, sort INTEGER, last_local_update INTEGER, data_type TEXT, data TEXT, status_code INTEGER, error_status TEXT, error_message TEXT, secondary_id TEXT)")
            execSQL("INSERT INTO rest_data (id, change_type, sort, data_type, data) VALUES ('a', 'NONE', 1, 'LIST', '{}')")
            // Stamping version 15 makes the module's later open start from that version.
            version = 15
            close()
        }
        // A DAO is built after the file exists, so this read goes through the upgraded database.
        assertEquals(listOf("a"), DatabaseModule.providesCoziDatabase(context).restDao().fetchDataWithDataType("LIST").map { it.id })
    }
}
