/*
 * Declares the hook that fills the dependency fields of a DebugActivity.
 */
package com.cyrazo.android.settings.debug;

public interface DebugActivity_GeneratedInjector {
  void injectDebugActivity(DebugActivity debugActivity);
}
