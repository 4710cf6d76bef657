/*
 * Declares the one call that injects an EditCalendarItemActivity's members.
 */
package com.cyrazo.android.home.calendar;

public interface EditCalendarItemActivity_GeneratedInjector {
  void injectEditCalendarItemActivity(EditCalendarItemActivity editCalendarItemActivity);
}
