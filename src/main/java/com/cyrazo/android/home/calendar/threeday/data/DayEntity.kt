/*
 * Holds one display date with its all-day and timed events. It builds the all-day column by
 * padding events with spacer entries so that each event lands in the slot its maxOffset requires.
 */
package com.cyrazo.android.home.calendar.threeday.data

import com.cyrazo.android.home.calendar.threeday.enums.EventType
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.data.util.LogUtils
import java.util.Date

private const val LOG_TAG = "DayEntity"

data class DayEntity(
    val mDisplayDate: Date,
    val mAllDayEvents: List<IAllDayGridEvent> = emptyList(),
    val mRegularEvents: List<IRegularGridEvent> = emptyList()
) : IDay {

    override fun addSpacersToAllDayEvents(): List<IAllDayGridEvent> {
        val events = mutableListOf<IAllDayGridEvent>()
        // Next free slot index, which always equals events.size.
        var offset = 0

        mAllDayEvents.forEach { event ->
            event.findMaxOffset(offset)
            // Because findMaxOffset raised the event to at least offset, gap is never negative.
            // With offset 1 and maxOffset 3, two spacers fill slots 1 and 2 and the event takes
            // slot 3.
            val gap = event.maxOffset - offset

            repeat (gap) {
                LogUtils.d(LOG_TAG, "add spacer for date $mDisplayDate")
                events.add(
                    AllDayGridEventEntity(
                        mName = "",
                        mEventId = "",
                        mEventType = EventType.Spacer,
                        mLogicalStartDateInMs = 0,
                        mLogicalEndDateInMs = 0
                    )
                )
                offset++
            }

            val start = Date(event.startDateTimeInMs)
            LogUtils.d(LOG_TAG, "add event ${event.name} with start date time $start for date $mDisplayDate")

            events.add(event)
            offset++
        }

        return events.toList()
    }

    override fun getAllDayEvents() = mAllDayEvents

    override fun getRegularEvents() = mRegularEvents

    override fun getDate() = mDisplayDate
}
