/*
 * Component entry point through which Hilt injects dependencies into ListOfListsFragment.
 */
package com.cyrazo.android.home.lists.list;

public interface ListOfListsFragment_GeneratedInjector {
  void injectListOfListsFragment(ListOfListsFragment listOfListsFragment);
}
