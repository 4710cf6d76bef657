/*
 * Contract for timed grid entries that carry their own layout in dp: top and bottom border
 * offsets, height, horizontal offset and width. Horizontal offset and width are set together from
 * a leftmost column index, a column span and a column count within an event cluster. Each entry
 * may also hold a link to the entry positioned above it in that cluster.
 */
package com.cyrazo.android.home.calendar.threeday.interfaces

import com.cyrazo.android.home.calendar.threeday.enums.DurationType

/**
 * Interface for Regular Events
 */
interface IRegularGridEvent : Comparable<IRegularGridEvent> {
    val eventPositionedAboveInEventCluster: IRegularGridEvent?
    fun setEventPositionedAboveInEventCluster(previousItem: IRegularGridEvent)
    val attendeeCountForSortingTheEvent: Int
    val dpHorizontalOffsetForEvent: Double
    val dpVerticalOffsetForEventBottomBorder: Double
    val dpVerticalOffsetForEventTopBorder: Double
    val durationOfEventInMinutes: Int
    val gridEventType: DurationType
    val idOfEvent: String
    val nameOfEvent: String
    val startTimeOfEventInMilliseconds: Long
    val widthDpForEvent: Double
    val heightDpForEvent: Double
    val attendeesForEvent: IAttendees?
    fun setDpHorizontalOffsetAndWidthForEvent(
        leftmostEventClusterColumnIdxForEvent: Int, eventClusterColumnSpanForEvent: Int,
        columnCountForEventCluster: Int
    )
}
