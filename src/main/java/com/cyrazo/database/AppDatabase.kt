/*
 * Declares the Room database with one entity, RestRow, at schema version ROOM_DATABASE_VERSION,
 * and gives access to its only DAO, RestRowDao.
 */
package com.cyrazo.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow

const val ROOM_DATABASE_VERSION = 17

@Database(
    entities = [RestRow::class],
    version = ROOM_DATABASE_VERSION,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun restDao(): RestRowDao
}
