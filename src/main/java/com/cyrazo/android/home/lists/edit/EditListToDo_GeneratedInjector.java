/*
 * Component entry point through which Hilt injects dependencies into EditListToDo.
 */
package com.cyrazo.android.home.lists.edit;

public interface EditListToDo_GeneratedInjector {
  void injectEditListToDo(EditListToDo editListToDo);
}
