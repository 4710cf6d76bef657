/*
 * Declares the one method a component implements to fill in a ChoreFragment's injected members.
 */
package com.cyrazo.android.home.lists.chore;

public interface ChoreFragment_GeneratedInjector {
  void injectChoreFragment(ChoreFragment choreFragment);
}
