/*
 * Click handler for one household member's row. It sets that member as the calendar activity's
 * filter, calls dataUpdatedInternal, and then closes the list with delayedDismiss rather than the
 * immediate dismiss the base key handler uses.
 */
package com.cyrazo.android.home.calendar.view.listener;

import android.view.View;

import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.widget.ListWindow;
import com.cyrazo.data.model.HouseholdMember;

public class ShowListClickHandler extends ListClickHandler {
    HouseholdMember mMember;
    private final CalendarActivity calendarActivity;

    public ShowListClickHandler(CalendarActivity calendarActivity, HouseholdMember member, ListWindow listWindow, boolean isFirst) {
        super(listWindow, isFirst);
        this.calendarActivity = calendarActivity;
        this.mMember = member;
    }

    @Override
    public void onClick(View v) {
        // The filter is set before dataUpdatedInternal runs.
        calendarActivity.setFilterMember(mMember);
        calendarActivity.dataUpdatedInternal();
        mListWindow.delayedDismiss();
    }
}
