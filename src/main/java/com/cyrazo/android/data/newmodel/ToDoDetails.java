/*
 * Wraps item details and, in the constructor, points them at their parent item. The list id is the
 * id of the first entry in the details' parents.
 */
package com.cyrazo.android.data.newmodel;

public class ToDoDetails {
    public CalendarItemDetails mDetails;

    public ToDoDetails(CalendarItem subItem, CalendarItemDetails details) {
        mDetails = details;
        details.setParent(subItem);
    }

    public String getListId() {
        // A null or empty parents list yields a null list id.
        if (mDetails.parents == null || mDetails.parents.isEmpty())
            return null;
        return mDetails.parents.get(0).id;
    }
}
