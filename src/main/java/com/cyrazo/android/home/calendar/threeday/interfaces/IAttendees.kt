/*
 * Attendee contract: a nullable name, a color per index, and separate counts for rendering and for
 * sorting.
 */
package com.cyrazo.android.home.calendar.threeday.interfaces

/**
 * Interface of Attendees
 */
interface IAttendees {
    val name: String?
    fun getColor(index: Int): Int
    fun numberOfAttendeesToRender(): Int
    fun numberOfAttendeesForSortingTheEvent(): Int
}
