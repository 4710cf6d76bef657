/*
 * Declares the one call that injects a MainActivityV2's members.
 */
package com.cyrazo.android.home;

public interface MainActivityV2_GeneratedInjector {
  void injectMainActivityV2(MainActivityV2 mainActivityV2);
}
