/*
 * EditChoreEvent carrying a raw Long dateTime; equality compares that value.
 */
package com.cyrazo.android.home.lists.chore.list.event

data class UpdateDateTimeEvent(val dateTime: Long) : EditChoreEvent()
