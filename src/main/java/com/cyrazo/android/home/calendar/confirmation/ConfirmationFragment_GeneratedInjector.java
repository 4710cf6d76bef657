/*
 * Declares the method a component uses to inject a ConfirmationFragment's fields.
 */
package com.cyrazo.android.home.calendar.confirmation;

public interface ConfirmationFragment_GeneratedInjector {
  void injectConfirmationFragment(ConfirmationFragment confirmationFragment);
}
