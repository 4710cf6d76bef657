/*
 * Binds the app's data providers into Hilt so they can be injected by type. Every method passes
 * the application context to a static factory on the provider class and returns what it gets back.
 * No method carries a scope annotation, so Dagger calls the method again for each injection, and
 * any sharing of instances depends on what each getInstance returns.
 */
package com.cyrazo.android.data.di

import android.content.Context
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.AgendaEmailSettingsProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.ClientStatusProvider
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.data.model.shopping.ShoppingList
import com.cyrazo.data.model.shopping.ShoppingListItem
import com.cyrazo.data.model.todo.ToDoList
import com.cyrazo.data.model.todo.ToDoListItem
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
internal object ProvidersModule {
    @Provides
    fun providesClientConfiguration(@ApplicationContext context: Context): ClientConfigurationProvider {
        return ClientConfigurationProvider.getInstance(context)
    }

    @Provides
    fun providesAccountPersonProvider(@ApplicationContext context: Context): AccountPersonProvider {
        return AccountPersonProvider.getInstance(context)
    }

    @Provides
    fun providesAccountInfoProvider(@ApplicationContext context: Context): AccountInfoProvider {
        return AccountInfoProvider.getInstance(context)
    }

    @Provides
    fun providesSubscriptionProvider(@ApplicationContext context: Context): SubscriptionProvider {
        return SubscriptionProvider.getInstance(context)
    }

    @Provides
    fun providesAgendaEmailSettingsProvider(@ApplicationContext context: Context): AgendaEmailSettingsProvider {
        return AgendaEmailSettingsProvider.getInstance(context)
    }

    @Provides
    fun providesClientStatusProvider(@ApplicationContext context: Context): ClientStatusProvider {
        return ClientStatusProvider.getInstance(context)
    }

    /**
     * Dagger keys bindings on the full generic type, so ListProvider<ShoppingList,
     * ShoppingListItem> and the to-do binding below stay separate with no qualifier.
     */
    @Provides
    fun providesShoppingList(@ApplicationContext context: Context): ListProvider<ShoppingList, ShoppingListItem> {
        return ListProvider.getShoppingListProvider(context)
    }

    /**
     * Same pattern as the shopping binding, built through the to-do factory instead.
     */
    @Provides
    fun providesTodoList(@ApplicationContext context: Context): ListProvider<ToDoList, ToDoListItem> {
        return ListProvider.getToDoListProvider(context)
    }
}
