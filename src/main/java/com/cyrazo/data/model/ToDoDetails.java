package com.cyrazo.data.model;

/**
 * Wraps a CalendarItemDetails for a to do item; the delegate gets the given CalendarItem
 * as its parent when the object is instantiated.
 */
public class ToDoDetails {

    public CalendarItemDetails mDetails;

    /**
     * The delegate is linked to the parent here, so a null delegate throws.
     */
    public ToDoDetails(CalendarItem parent, CalendarItemDetails delegate) {
        mDetails = delegate;
        delegate.setParent(parent);
    }

    public String getListId() {
        // Only the first parent's id is used as the list id; no parents gives null.
        if (mDetails.parents != null && !mDetails.parents.isEmpty()) {
            return mDetails.parents.get(0).id;
        }
        return null;
    }

}
