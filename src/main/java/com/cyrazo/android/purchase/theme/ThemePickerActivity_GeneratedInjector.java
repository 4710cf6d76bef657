/*
 * Declares the call a component uses to inject a ThemePickerActivity's fields.
 */
package com.cyrazo.android.purchase.theme;

public interface ThemePickerActivity_GeneratedInjector {
  void injectThemePickerActivity(ThemePickerActivity themePickerActivity);
}
