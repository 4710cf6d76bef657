/*
 * Popup hosting a MiniCalendar, opened on the month of the calendar screen's first visible date
 * with its active date highlighted. Arrows flip months inside the popup only; day and title taps
 * go to the screen.
 */
package com.cyrazo.android.home.calendar.view;

import android.app.Activity;
import android.view.View;

import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.widget.CoziPopupWindow;

public class MiniCalendarWindow extends CoziPopupWindow {
  private MiniCalendar mCal;

  public MiniCalendarWindow(CalendarActivity parent, Activity activity, View anchor, boolean focusable) {
    super(activity, anchor, !focusable, focusable, false);
    CalendarView listview = parent.getCurrentListView();

    // With no current list view no calendar is built, so getCalendar returns null.
    if (listview != null) {
      mCal = new MiniCalendar(parent, mContentView, this, listview.getFirstVisibleDate(), parent.getActiveDate());
      mCal.setNextPrevNavigatesActivity(false);
    }
  }

  public MiniCalendar getCalendar() {
    return mCal;
  }
}
