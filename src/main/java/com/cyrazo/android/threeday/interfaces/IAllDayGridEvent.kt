/*
 * Contract for an all-day event that sorts against others of its kind. It exposes its span in
 * milliseconds and category flags, and for a given date returns a block index and a DurationType.
 */
package com.cyrazo.android.threeday.interfaces

import com.cyrazo.android.threeday.enums.DurationType

import java.util.Date

interface IAllDayGridEvent : Comparable<IAllDayGridEvent> {
    val id: String
    val attendeeCount: Int
    val name: String
    val startDateTimeInMs: Long
    val endDateTimeInMs: Long
    val isBirthday: Boolean
    val isSpacer: Boolean
    val isMeal: Boolean
    val birthdayAttendee: String



    val maxOffset: Int
    fun findMaxOffset(offset: Int)
    fun getBlockIdx(date: Date): Int
    fun getEventType(date: Date): DurationType
}
