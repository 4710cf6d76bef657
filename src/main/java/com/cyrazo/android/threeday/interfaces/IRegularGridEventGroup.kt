/*
 * Contract for grouping grid events: insert, test two for collision, expand one at a column.
 */
package com.cyrazo.android.threeday.interfaces

interface IRegularGridEventGroup {
    fun insert(item: IRegularGridEvent): Boolean
    fun expand(item: IRegularGridEvent, itemColumnIdx: Int)
    fun collide(first: IRegularGridEvent, second: IRegularGridEvent): Boolean
}
