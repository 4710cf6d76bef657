/*
 * Writes one ACCOUNT_INFO row straight into the database's rest table and reads it back through
 * AccountLocalDataSourceImpl. The row's JSON has no account id, so the id must come from the row's
 * own id column.
 */
package com.cyrazo.data.repository.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.data.repository.account.local.AccountLocalDataSourceImpl
import com.cyrazo.database.di.DatabaseModule
import com.cyrazo.database.model.RestRow
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountLocalDataSourceTest {
    private val dao = DatabaseModule.providesCoziDatabase(ApplicationProvider.getApplicationContext()).restDao()

    /** The older account provider stores the same row with the account id as its id, not in its data. */
    @Test
    fun accountRowOfTheOlderProviderIsReadWithItsId() = runBlocking {
        // The data JSON holds only the name and the analytics flag. The id appears only as the row
        // id, and the flag comes back as true below.
        dao.insertRow(RestRow(id = "acct-1", changeType = "NONE", dataType = "ACCOUNT_INFO",
            lastLocalUpdate = System.currentTimeMillis().toInt(), data = """{"name":"The Smiths","analyticsOn":true}"""))

        val account = AccountLocalDataSourceImpl(dao, Gson()).getAccount()

        assertEquals("acct-1", account?.accountId)
        assertEquals(true, account?.analyticsOn)
    }
}
