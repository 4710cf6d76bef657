/*
 * Dagger factory that supplies the shopping-list ListProvider by passing a Context to
 * ProvidersModule.INSTANCE.providesShoppingList. get() looks up the Context from the injected
 * Provider on every call, so the factory holds no instance itself. Whether one instance is reused
 * depends on how the component scopes this binding.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesShoppingListFactory implements Factory<ListProvider<ShoppingList, ShoppingListItem>> {
  /**
   * Holds the Provider rather than a Context, so the Context is resolved only when get() runs.
   */
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesShoppingListFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ListProvider<ShoppingList, ShoppingListItem> get() {
    return providesShoppingList(contextProvider.get());
  }

  public static ProvidersModule_ProvidesShoppingListFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesShoppingListFactory(contextProvider);
  }

  public static ListProvider<ShoppingList, ShoppingListItem> providesShoppingList(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesShoppingList(context));
  }
}
