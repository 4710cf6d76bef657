/*
 * Dagger module that supplies the DAO and the SQLite open helper. Both come from the singleton
 * AppDatabase built in DatabaseModule.
 */
package com.cyrazo.database.di

import androidx.sqlite.db.SupportSQLiteOpenHelper

import com.cyrazo.database.AppDatabase
import com.cyrazo.database.dao.RestRowDao

import dagger.Module
import dagger.Provides

@Module
object DaosModule {
    @Provides
    fun providesRestRowDao(database: AppDatabase): RestRowDao = database.restDao()

    @Provides
    fun providesSupportSQLiteOpenHelper(database: AppDatabase): SupportSQLiteOpenHelper =
        database.openHelper

}
