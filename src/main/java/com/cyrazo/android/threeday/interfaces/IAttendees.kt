/*
 * Contract for attendees: optional name, color by index, and separate render and sort counts.
 */
package com.cyrazo.android.threeday.interfaces

interface IAttendees {
    val name: String?

    fun getColor(index: Int): Int

    fun numberOfAttendeesToRender(): Int

    fun numberOfAttendeesForSortingTheEvent(): Int
}
