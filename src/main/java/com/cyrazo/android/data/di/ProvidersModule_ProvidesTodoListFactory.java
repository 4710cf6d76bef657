/*
 * Dagger factory that supplies the to-do ListProvider by passing a Context to
 * ProvidersModule.INSTANCE.providesTodoList. The Context comes from the injected Provider on each
 * get() call. The static providesTodoList also lets callers build the value without making a
 * factory.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesTodoListFactory implements Factory<ListProvider<ToDoList, ToDoListItem>> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesTodoListFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ListProvider<ToDoList, ToDoListItem> get() {
    return providesTodoList(contextProvider.get());
  }

  public static ProvidersModule_ProvidesTodoListFactory create(Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesTodoListFactory(contextProvider);
  }

  public static ListProvider<ToDoList, ToDoListItem> providesTodoList(Context context) {
    // A null result from the module fails here with NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesTodoList(context));
  }
}
