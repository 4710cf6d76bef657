/*
 * Tells Dagger which implementation to supply for each of the three client configuration
 * interfaces, so consumers inject only the interface. Each binding is marked @Singleton, so a
 * component with that scope creates one instance of each and shares it.
 */
package com.cyrazo.data.repository.config.di

import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.config.ClientConfigRepositoryImpl
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSource
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSourceImpl
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSource
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
internal abstract class ClientConfigModule {

    @Singleton
    @Binds
    internal abstract fun bindsConfigRepository(
        clientConfigRepositoryImpl: ClientConfigRepositoryImpl
    ): ClientConfigRepository

    @Singleton
    @Binds
    internal abstract fun bindsConfigLocalSource(
        clientConfigLocalDataSourceImpl: ClientConfigLocalDataSourceImpl
    ): ClientConfigLocalDataSource

    @Singleton
    @Binds
    internal abstract fun bindsConfigRemoteSource(
        clientConfigRemoteDataSourceImpl: ClientConfigRemoteDataSourceImpl
    ): ClientConfigRemoteDataSource
}
