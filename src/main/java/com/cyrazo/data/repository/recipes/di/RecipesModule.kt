/*
 * Binds the recipe repository and its local and remote data source interfaces to their
 * implementations for Dagger. The repository and local source are bound as singletons, while the
 * remote binding has no scope here.
 */
package com.cyrazo.data.repository.recipes.di

import com.cyrazo.data.repository.recipes.RecipesRepository
import com.cyrazo.data.repository.recipes.RecipesRepositoryImpl
import com.cyrazo.data.repository.recipes.local.RecipesLocalDataSource
import com.cyrazo.data.repository.recipes.local.RecipesLocalDataSourceImpl
import com.cyrazo.data.repository.recipes.remote.RecipesRemoteDataSource
import com.cyrazo.data.repository.recipes.remote.RecipesRemoteDataSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class RecipesModule {

    @Singleton
    @Binds
    internal abstract fun bindsRecipesRepository(
        recipesRepositoryImpl: RecipesRepositoryImpl
    ): RecipesRepository

    @Singleton
    @Binds
    internal abstract fun bindsRecipesLocalDataSource(
        recipesLocalDataSourceImpl: RecipesLocalDataSourceImpl
    ): RecipesLocalDataSource

    @Binds
    internal abstract fun bindsRecipesRemoteDataSource(
        recipesRemoteDataSourceImpl: RecipesRemoteDataSourceImpl
    ): RecipesRemoteDataSource
}
