/*
 * Component entry point through which Hilt injects dependencies into EditListShopping.
 */
package com.cyrazo.android.home.lists.edit;

public interface EditListShopping_GeneratedInjector {
  void injectEditListShopping(EditListShopping editListShopping);
}
