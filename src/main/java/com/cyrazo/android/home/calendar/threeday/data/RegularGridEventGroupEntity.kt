/*
 * Lays out overlapping event cards in columns for the day grid. insert takes events in sorted
 * order and puts each in the first column whose latest event it does not overlap, linking it to
 * that event; if none fits, it opens a new column. It returns false once an event starts at or
 * below the lowest bottom border so far, so the caller starts a new group. expand later widens an
 * event rightward over columns free of overlap and sets its offset and width.
 */
package com.cyrazo.android.home.calendar.threeday.data

import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEventGroup

data class RegularGridEventGroupEntity(
    val verticallyLinkedArray: MutableList<IRegularGridEvent> = mutableListOf()
) : IRegularGridEventGroup {

    /**
     * Column whose latest event ends lowest; -1 until the first insert.
     */
    private var mArrayIndexForLastItem = -1

    override fun collide(first: IRegularGridEvent, second: IRegularGridEvent): Boolean {
        // Strict comparisons mean cards that only touch, one bottom equal to the other top, do not
        // collide.
        return first.dpVerticalOffsetForEventBottomBorder > second.dpVerticalOffsetForEventTopBorder &&
                first.dpVerticalOffsetForEventTopBorder < second.dpVerticalOffsetForEventBottomBorder
    }

    override fun expand(item: IRegularGridEvent, itemColumnIdx: Int) {
        var isColliding = false
        // Span counts the item's own column; each column to the right is checked along its whole
        // upward chain before the span grows.
        var columnSpanIdx = 1
        while (!isColliding &&
            itemColumnIdx + columnSpanIdx < verticallyLinkedArray.size
        ) {
            var collisionEvent: IRegularGridEvent? = verticallyLinkedArray[itemColumnIdx + columnSpanIdx]

            while (collisionEvent != null) {
                if (collide(item, collisionEvent)) {
                    isColliding = true
                    break
                }

                collisionEvent = collisionEvent.eventPositionedAboveInEventCluster
            }

            if (!isColliding) {
                columnSpanIdx++
            }
        }
        // Example: column 1 of 4 with span 2 gives an offset of one quarter and a width of half
        // the grid width.
        item.setDpHorizontalOffsetAndWidthForEvent(itemColumnIdx, columnSpanIdx, verticallyLinkedArray.size)
    }

    //pre-condition...incoming items must be ordered
    override fun insert(item: IRegularGridEvent): Boolean {
        // no items set - then you can insert
        if (verticallyLinkedArray.isEmpty()) {
            verticallyLinkedArray.add(item)
            mArrayIndexForLastItem = 0
            return true
        }

        // if this item doesn't intersect with the last item this is a whole new set
        if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder <= item.dpVerticalOffsetForEventTopBorder) {
            return false
        }

        for (idx in verticallyLinkedArray.indices) {
            val verticallyLinkedArrayEventAtColumnIdx = verticallyLinkedArray[idx]
            if (!collide(verticallyLinkedArrayEventAtColumnIdx, item)) {
                item.setEventPositionedAboveInEventCluster(verticallyLinkedArrayEventAtColumnIdx)
                verticallyLinkedArray[idx] = item

                // Moves the lowest-bottom marker only when the new card reaches further down.
                if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder < item.dpVerticalOffsetForEventBottomBorder) {
                    mArrayIndexForLastItem = idx

                }

                return true
            }
        }

        // need to add new column
        verticallyLinkedArray.add(item)

        if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder < item.dpVerticalOffsetForEventBottomBorder) {
            mArrayIndexForLastItem = verticallyLinkedArray.size - 1
        }

        return true
    }
}
