/*
 * Serves as the Robolectric application for the data tests and owns one database, created on first
 * use. Lookups that treat the application as a GeneratedComponentManager receive the inner object.
 * That object answers as SqliteUtils.SqliteUtilsProvider with one SqliteUtils built over that same
 * database.
 */
package com.cyrazo.data.repository

import android.app.Application
import com.cyrazo.database.di.DaosModule_ProvidesSupportSQLiteOpenHelperFactory
import com.cyrazo.database.di.DatabaseModule_ProvidesCoziDatabaseFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Holds the one database and answers the entry point TransactionCache asks the application for
 * (SqliteUtils.SqliteUtilsProvider), as the app's singleton component does; the component itself
 * is not in the build yet.
 */
class DataTestApplication : Application(), GeneratedComponentManager<Any> {
    val database by lazy { DatabaseModule_ProvidesCoziDatabaseFactory.providesCoziDatabase(this) }

    private val component = object : SqliteUtils.SqliteUtilsProvider, GeneratedComponent {
        // Lazy, so the helper and the database open only when something first asks for
        // SqliteUtils.
        private val utils by lazy {
            SqliteUtils(DaosModule_ProvidesSupportSQLiteOpenHelperFactory.providesSupportSQLiteOpenHelper(database))
        }

        override fun getSqliteUtils(): SqliteUtils = utils
    }

    override fun generatedComponent(): Any = component
}
