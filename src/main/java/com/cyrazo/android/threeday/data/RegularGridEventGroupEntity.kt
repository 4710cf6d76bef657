package com.cyrazo.android.threeday.data

import com.cyrazo.android.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.threeday.interfaces.IRegularGridEventGroup

/**
 * Each slot holds one column, referenced by its most recently inserted event, which chains back
 * through the event above it.
 */
data class RegularGridEventGroupEntity(
        val verticallyLinkedArray : MutableList<IRegularGridEvent> = mutableListOf<IRegularGridEvent>()
    ) : IRegularGridEventGroup {

    /**
     * Index of the column whose head reaches lowest; -1 until the first insert.
     */
    private var mArrayIndexForLastItem = -1;

    /**
     * Strict comparisons, so events that only touch at a border do not collide.
     */
    override fun collide(first: IRegularGridEvent, second: IRegularGridEvent): Boolean {
        if ((first.dpVerticalOffsetForEventBottomBorder > second.dpVerticalOffsetForEventTopBorder) &&
                (first.dpVerticalOffsetForEventTopBorder < second.dpVerticalOffsetForEventBottomBorder)) {

            /**
             * The bottom border of the first element is below the top border of the second element
             * and the
             * top border of the first element is above the bottom border of the second element
             */
            return true
        }
        return false // no collision possible.
    }

    /**
     * Pass in collision boundaries, and increase its width till it runs into a linked list item in the next column/cell
     */
    override fun expand(item: IRegularGridEvent, itemColumnIdx : Int) {
        var hit = false
        var index : Int = 1 // column span, starting with the item's own column
        // Grows the span one column to the right at a time, stopping at the first column with any
        // overlapping event or at the last column.
        while (!hit && (itemColumnIdx + index < verticallyLinkedArray.size)) {
            var listItem : IRegularGridEvent? = verticallyLinkedArray[itemColumnIdx + index]
            while (listItem != null) {
                if (collide(item, listItem)) {
                    hit = true
                }
                listItem = listItem.eventPositionedAboveInEventCluster
            }
            if (!hit) {
                index += 1
            }
        }

        // Span is at least 1, so an event that cannot expand keeps its own column.
        item.setDpHorizontalOffsetAndWidthForEvent(itemColumnIdx, index, verticallyLinkedArray.size)
    }

    override fun insert(item: IRegularGridEvent) : Boolean {
        if (verticallyLinkedArray.isEmpty()) {
            verticallyLinkedArray.add(item)
            mArrayIndexForLastItem = 0
            return true
        } else {
            var inserted = false
            // An event starting at or after the lowest bottom in the group cannot overlap it, so
            // it begins a new cluster and false is returned.
            if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder >
                    item.dpVerticalOffsetForEventTopBorder) {
                var idxLinkedItem = 0
                // Only column heads are checked; that is enough only if items arrive in sorted
                // order, so each newer item lies below earlier ones.
                for (i : IRegularGridEvent in verticallyLinkedArray) {
                    /**
                     * if they don't collide, we can insert this item into the linked list at this point in the
                     * list.
                     */
                    if (!collide(i, item)) {
                        item.setEventPositionedAboveInEventCluster(i)
                        // The new item becomes the column head and keeps the old head as the event
                        // above it.
                        verticallyLinkedArray[idxLinkedItem] = item // wedge item before i
                        inserted = true
                        // Keeps the lowest-bottom index current so later inserts compare against
                        // the group's real lower edge.
                        if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder <
                                item.dpVerticalOffsetForEventBottomBorder) {
                            mArrayIndexForLastItem = idxLinkedItem
                        }
                        break // out of for loop
                    }
                    idxLinkedItem += 1
                }
                if (!inserted) {
                    // No column is free, so a new column is opened at the right.
                    verticallyLinkedArray.add(item)
                    inserted = true
                    if (verticallyLinkedArray[mArrayIndexForLastItem].dpVerticalOffsetForEventBottomBorder <
                            item.dpVerticalOffsetForEventBottomBorder) {
                        mArrayIndexForLastItem = verticallyLinkedArray.size - 1
                    }
                }
                return true // linked
            } else {
                return false // new event cluster.
            }
        }
    }
}
