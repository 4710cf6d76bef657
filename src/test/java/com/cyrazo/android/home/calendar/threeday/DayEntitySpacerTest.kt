/*
 * Checks that the all-day strip's row padding works across days. A multi-day event third on its
 * first day must come third on the next day too, where the two rows before it are spacers. Worked:
 * day one [a, b, trip] is unchanged, and day two [trip] becomes [spacer, spacer, trip].
 */
package com.cyrazo.android.home.calendar.threeday

import android.app.Application
import com.cyrazo.android.home.calendar.threeday.data.AllDayGridEventEntity
import com.cyrazo.android.home.calendar.threeday.data.DayEntity
import com.cyrazo.android.home.calendar.threeday.enums.EventType
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The three-day all-day strip keeps a multi-day event in one row: later days pad it with spacers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DayEntitySpacerTest {
    /**
     * Only the name differs between events; the same name is passed twice and the two integers are
     * 0.
     */
    private fun event(name: String, type: EventType = EventType.Event) =
        AllDayGridEventEntity(name, name, type, 0, 0)

    @Test
    fun multiDayEventKeepsItsRowOnTheNextDay() {
        val trip = event("trip")
        val first = DayEntity(Date(0), listOf(event("a"), event("b"), trip)).addSpacersToAllDayEvents()
        // The second day is the epoch plus 86,400,000 ms, one day after the first, and it holds
        // the same trip instance as the first day.
        val second = DayEntity(Date(86_400_000), listOf(trip)).addSpacersToAllDayEvents()

        assertEquals(listOf("a", "b", "trip"), first.map { it.name })
        assertEquals(listOf(true, true, false), second.map { it.isSpacer() })
        // The padded day keeps the original trip object at the index it had on the first day.
        assertEquals(trip, second[2])
    }
}
