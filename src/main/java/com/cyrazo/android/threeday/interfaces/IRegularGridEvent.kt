/*
 * Contract for a timed grid event that sorts against others of its kind. It carries a start in
 * milliseconds, a duration in minutes, attendees and a DurationType. It can be linked to the event
 * above it in a cluster. It also holds dp offsets and sizes for layout, whose horizontal offset
 * and width are set from a column index, a span and the cluster's column count.
 */
package com.cyrazo.android.threeday.interfaces

import com.cyrazo.android.threeday.enums.DurationType

interface IRegularGridEvent : Comparable<IRegularGridEvent> {
    val idOfEvent: String
    val nameOfEvent: String
    val startTimeOfEventInMilliseconds: Long
    val durationOfEventInMinutes: Int
    val attendeesForEvent: IAttendees
    val gridEventType: DurationType
    val eventPositionedAboveInEventCluster: IRegularGridEvent?

    val attendeeCountForSortingTheEvent: Int

    fun setEventPositionedAboveInEventCluster(previousItem: IRegularGridEvent)

    // Values below used for rendering UI
    val dpVerticalOffsetForEventTopBorder: Double
    val dpVerticalOffsetForEventBottomBorder: Double
    val heightDpForEvent: Double
    val dpHorizontalOffsetForEvent: Double
    val widthDpForEvent: Double

    fun setDpHorizontalOffsetAndWidthForEvent(
        leftmostEventClusterColumnIdxForEvent: Int,
        eventClusterColumnSpanForEvent: Int,
        columnCountForEventCluster: Int
    )
}
