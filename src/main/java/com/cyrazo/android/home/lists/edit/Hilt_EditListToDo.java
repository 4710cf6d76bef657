/*
 * Hilt base for EditListToDo that delays injection until a context is available. The constructor
 * registers that callback. inject then uses the component held by this instance to fill the
 * EditListToDo subclass exactly once.
 */
package com.cyrazo.android.home.lists.edit;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_EditListToDo<T extends ListModel<S>, S extends ListItem> extends EditList<T, S> {
  /**
   * Flipped before injecting, so any later inject call is a no-op.
   */
  private boolean injected = false;

  Hilt_EditListToDo() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Hooked up in the constructor, so injection happens as soon as a context exists.
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  protected void inject() {
    // Requires this object to implement GeneratedComponentManagerHolder and be an EditListToDo, or
    // the casts throw.
    if (!injected) {
      injected = true;
      ((EditListToDo_GeneratedInjector) ((GeneratedComponentManagerHolder) this).generatedComponent()).injectEditListToDo(UnsafeCasts.<EditListToDo>unsafeCast(this));
    }
  }
}
