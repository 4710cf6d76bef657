package com.cyrazo.android.home.calendar.threeday.interfaces

/**
 * Interface for a group of regular grid events
 */
interface IRegularGridEventGroup {
    /**
     * Placement in a group depends on whether two events overlap.
     */
    fun collide(first: IRegularGridEvent, second: IRegularGridEvent): Boolean
    fun expand(item: IRegularGridEvent, itemColumnIdx: Int)
    fun insert(item: IRegularGridEvent): Boolean
}
