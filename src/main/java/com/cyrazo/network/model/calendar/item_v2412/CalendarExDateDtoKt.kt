/*
 * Defines the Gson key under which CalendarExDateDto serializes its date string.
 */
@file:JvmName("CalendarExDateDtoKt")

package com.cyrazo.network.model.calendar.item_v2412

const val EX_DATE_YMDTHMS_KEY = "date"
