/*
 * Declares the one call that injects a CalendarActivity's members.
 */
package com.cyrazo.android.home.calendar;

public interface CalendarActivity_GeneratedInjector {
  void injectCalendarActivity(CalendarActivity calendarActivity);
}
