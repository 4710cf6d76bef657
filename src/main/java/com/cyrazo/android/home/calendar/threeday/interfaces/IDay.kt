package com.cyrazo.android.home.calendar.threeday.interfaces

import java.util.Date

/**
 * Interface for a Date having All Events for day & Regular Events
 */
interface IDay {
    fun getAllDayEvents(): List<IAllDayGridEvent>
    fun getDate(): Date
    fun getRegularEvents(): List<IRegularGridEvent>
    /**
     * Returns the all-day events with spacer entries added.
     */
    fun addSpacersToAllDayEvents(): List<IAllDayGridEvent>
}
