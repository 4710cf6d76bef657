/*
 * Wraps calendar item details and attaches them to their parent item on construction. getListId
 * returns the first parent's id, or null when there are no parents.
 */
package com.cyrazo.androidfree.newmodel;

public class ToDoDetails {
	public CalendarItemDetails mDetails;
	
	public ToDoDetails(CalendarItem parent, CalendarItemDetails details) {
		mDetails = details;
		mDetails.setParent(parent);
	} 
	
	public String getListId() {
		return (mDetails.parents == null || mDetails.parents.isEmpty() ? null : mDetails.parents.get(0).id);
	}
}
