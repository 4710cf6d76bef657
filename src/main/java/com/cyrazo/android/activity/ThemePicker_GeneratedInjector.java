package com.cyrazo.android.activity;

/**
 * Hilt entry point that injects the fields of a ThemePicker.
 */
public interface ThemePicker_GeneratedInjector {
  void injectThemePicker(ThemePicker themePicker);
}
