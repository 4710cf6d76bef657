/*
 * Values stored in the data_type column. MIGRATION_16_17 deletes rows of the four calendar and
 * birthday types.
 */
package com.cyrazo.database.di

object DataTypes {
    const val RECIPE = "RECIPE"
    const val CURATED_RECIPE = "CURATED_RECIPE"
    const val CALENDAR_DAY = "CALENDAR_DAY"
    const val CALENDAR_ITEM = "CALENDAR_ITEM"
    const val BIRTHDAY_ITEM = "BIRTHDAY_ITEM"
    const val BIRTHDAYS_DAY = "BIRTHDAYS_DAY"
}
