/*
 * Contract for all-day grid entries, comparable so that collections of them can be sorted. Besides
 * an id, a name, a start and end in milliseconds and attendee data, each entry reports its
 * DurationType and block index for a given Date, and whether it is a birthday, a meal or a spacer.
 */
package com.cyrazo.android.home.calendar.threeday.interfaces

import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import java.util.Date

/**
 * Interface for an All Events in a Date of Current Calendar
 */
interface IAllDayGridEvent : Comparable<IAllDayGridEvent> {
    val id: String
    val name: String
    val startDateTimeInMs: Long
    val endDateTimeInMs: Long
    val maxOffset: Int
    fun findMaxOffset(offset: Int)
    val attendeeCount: Int
    val birthdayAttendee: String
    fun getEventType(date: Date): DurationType
    fun getBlockIdx(date: Date): Int
    fun isBirthday(): Boolean
    fun isMeal(): Boolean
    fun isSpacer(): Boolean

}
