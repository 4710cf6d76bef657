/*
 * Declares the one method a component implements to fill in a ListsActivity's injected members.
 */
package com.cyrazo.android.home.lists;

public interface ListsActivity_GeneratedInjector {
  void injectListsActivity(ListsActivity listsActivity);
}
