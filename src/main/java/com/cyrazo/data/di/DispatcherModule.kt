/*
 * Object module whose providers return the coroutine dispatchers directly; they are unscoped, so
 * every call just reads the shared dispatcher.
 */
package com.cyrazo.data.di

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the repositories and view models run on.
 */
@Module
object DispatcherModule {
    @Provides
    fun providesIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    fun providesMainDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
