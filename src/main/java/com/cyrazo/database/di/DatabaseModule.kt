/*
 * Builds the singleton Room database and the chain of migrations that brings older schema versions
 * up to ROOM_DATABASE_VERSION. Most steps delete rows of certain data types or rows with a null id
 * and leave the schema alone. The step from 15 to 16 rebuilds the table from DB_CREATION and
 * copies the rows back. A start version that the chain does not cover is dropped and recreated.
 */
package com.cyrazo.database.di

import android.content.Context

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.cyrazo.database.AppDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

const val REST_TABLE_NAME = "rest_data"
const val REST_TABLE_NAME_OLD = "rest_data_old"
/**
 * Column order must match the old table, because MIGRATION_15_16 copies rows with SELECT *, which
 * matches columns by position. id is the primary key and data_type is NOT NULL.
 */
const val DB_CREATION = "CREATE TABLE IF NOT EXISTS $REST_TABLE_NAME " +
        "(${Rest.ITEM_ID} TEXT NOT NULL," +
        "${Rest.PARENT_ID} TEXT," +
        "${Rest.VERSION} TEXT," +
        "${Rest.CHANGE_TYPE} TEXT," +
        "${Rest.CHANGE_DATA} TEXT," +
        "${Rest.SORT} INTEGER," +
        "${Rest.LAST_LOCAL_UPDATE} INTEGER," +
        "${Rest.DATA_TYPE} TEXT NOT NULL," +
        "${Rest.DATA} TEXT," +
        "${Rest.STATUS_CODE} INTEGER," +
        "${Rest.ERROR_STATUS} TEXT," +
        "${Rest.ERROR_MESSAGE} TEXT," +
        "${Rest.SECONDARY_ID} TEXT " +
        ", PRIMARY KEY(${Rest.ITEM_ID})" +
        ");"

@Module
object DatabaseModule {
    private const val DATABASE_NAME = "cozi_rest.db"


    @Provides
    @Singleton
    fun providesCoziDatabase(@ApplicationContext context: Context): AppDatabase {
        // Room joins migrations to reach the current version. For example, 12 to 17 runs 12→13,
        // 13→15, 15→16 and 16→17. A version with no path, such as 14, is wiped by the destructive
        // fallback.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            DATABASE_NAME
        )
            .addMigrations(
                MIGRATION_0_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_15,
                MIGRATION_15_16,
                MIGRATION_16_17
            )

            .fallbackToDestructiveMigration()
            .build()
    }

    /**
     * Drops rest_data if it exists and does not recreate it.
     */
    private val MIGRATION_0_11 = object : Migration(0, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS $REST_TABLE_NAME")
        }
    }

    private val MIGRATION_11_12 = object : Migration(11, 12) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Removes every RECIPE and CURATED_RECIPE row. The schema stays as it is.
            db.execSQL("DELETE FROM $REST_TABLE_NAME WHERE data_type=\"RECIPE\";")
            db.execSQL("DELETE FROM $REST_TABLE_NAME WHERE data_type=\"CURATED_RECIPE\";")

        }
    }

    private val MIGRATION_12_13 = object : Migration(12, 13) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("DELETE FROM $REST_TABLE_NAME WHERE id IS NULL;")
        }
    }

    /**
     * Lets version 13 go straight to 15, since there is no 13→14 or 14→15 step.
     */
    private val MIGRATION_13_15 = object : Migration(13, 15) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // No changes needed between these versions.
        }
    }

    private val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Rows with a null id are deleted first, because the copy into the rebuilt table,
            // where id is NOT NULL, would fail on them.
            db.execSQL("DELETE FROM $REST_TABLE_NAME WHERE id IS NULL;")
            // SQLite cannot change column constraints in place. So the table is renamed, recreated
            // from DB_CREATION, refilled, and then the old copy is dropped.
            db.execSQL("ALTER TABLE $REST_TABLE_NAME RENAME TO $REST_TABLE_NAME_OLD;")
            db.execSQL(DB_CREATION)
            db.execSQL("INSERT INTO $REST_TABLE_NAME SELECT * FROM $REST_TABLE_NAME_OLD;")
            db.execSQL("DROP TABLE IF EXISTS $REST_TABLE_NAME_OLD;")
        }
    }

    private val MIGRATION_16_17 = object : Migration(16, 17) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Deletes rows of all four calendar and birthday DataTypes values in one statement.
            db.execSQL("DELETE FROM $REST_TABLE_NAME WHERE data_type IN ('${DataTypes.CALENDAR_ITEM}','${DataTypes.BIRTHDAY_ITEM}','${DataTypes.CALENDAR_DAY}','${DataTypes.BIRTHDAYS_DAY}');")
        }
    }

}
