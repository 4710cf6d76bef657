/*
 * Builds BackToSchoolViewModel instances for Dagger. The factory keeps six javax.inject Providers,
 * one per constructor dependency. get() asks each provider for its value when a view model is
 * requested and passes all six to newInstance, which calls the constructor. create() builds the
 * factory from providers, while newInstance() builds a view model from dependencies that are
 * already resolved.
 */
package com.cyrazo.android.backtoschool;

import com.cyrazo.android.backtoschool.analytics.BackToSchoolAnalytics;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.data.repository.MarketingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BackToSchoolViewModel_Factory implements Factory<BackToSchoolViewModel> {
  /**
   * Providers are stored unresolved and asked again on each get() call, so whether the same
   * repository, dispatcher or list provider comes back each time depends on how those types are
   * bound, not on this class.
   */
  private final Provider<MarketingRepository> marketingRepositoryProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<ListProvider<ShoppingList, ShoppingListItem>> shoppingListProvider;

  private final Provider<ListProvider<ToDoList, ToDoListItem>> todoListProvider;

  private final Provider<ClientConfigurationProvider> clientConfigurationProvider;

  private final Provider<BackToSchoolAnalytics> analyticsProvider;

  /**
   * Only stores the providers; no dependency is resolved until get() runs, so building the factory
   * constructs none of them.
   */
  public BackToSchoolViewModel_Factory(
      Provider<MarketingRepository> marketingRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ListProvider<ShoppingList, ShoppingListItem>> shoppingListProvider,
      Provider<ListProvider<ToDoList, ToDoListItem>> todoListProvider,
      Provider<ClientConfigurationProvider> clientConfigurationProvider,
      Provider<BackToSchoolAnalytics> analyticsProvider) {
    this.marketingRepositoryProvider = marketingRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.shoppingListProvider = shoppingListProvider;
    this.todoListProvider = todoListProvider;
    this.clientConfigurationProvider = clientConfigurationProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public BackToSchoolViewModel get() {
    // Resolves the providers in constructor-argument order and returns a new view model on every
    // call; nothing is cached here, so two calls yield two distinct instances.
    return newInstance(marketingRepositoryProvider.get(), dispatcherProvider.get(), shoppingListProvider.get(), todoListProvider.get(), clientConfigurationProvider.get(), analyticsProvider.get());
  }

  public static BackToSchoolViewModel_Factory create(
      Provider<MarketingRepository> marketingRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ListProvider<ShoppingList, ShoppingListItem>> shoppingListProvider,
      Provider<ListProvider<ToDoList, ToDoListItem>> todoListProvider,
      Provider<ClientConfigurationProvider> clientConfigurationProvider,
      Provider<BackToSchoolAnalytics> analyticsProvider) {
    return new BackToSchoolViewModel_Factory(marketingRepositoryProvider, dispatcherProvider, shoppingListProvider, todoListProvider, clientConfigurationProvider, analyticsProvider);
  }

  public static BackToSchoolViewModel newInstance(MarketingRepository marketingRepository,
      CoroutineDispatcher dispatcher, ListProvider<ShoppingList, ShoppingListItem> shoppingListProvider,
      ListProvider<ToDoList, ToDoListItem> todoListProvider,
      ClientConfigurationProvider clientConfigurationProvider, BackToSchoolAnalytics analytics) {
    // Argument order must match the BackToSchoolViewModel constructor exactly; callers that
    // already hold all six dependencies can use this without any providers.
    return new BackToSchoolViewModel(marketingRepository, dispatcher, shoppingListProvider, todoListProvider, clientConfigurationProvider, analytics);
  }
}
