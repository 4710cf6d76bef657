/*
 * Holds the JSON key names that CalendarEventDetailsDto's SerializedName annotations use for its
 * list and birthday fields.
 */
@file:JvmName("CalendarEventDetailsDtoKt")

package com.cyrazo.network.model.calendar.item_v2004

const val LIST_COMPLETED = "completed"
const val LIST_PARENTS = "parents"

const val BIRTHDAY_NAME = "name"
const val BIRTHDAY_HOUSEHOLD_MEMBER = "householdMember"
