/*
 * Binds both account interfaces to their Impl classes, so injecting either interface supplies the
 * matching implementation.
 */
package com.cyrazo.data.repository.account.di

import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.repository.account.AccountRepositoryImpl
import com.cyrazo.data.repository.account.local.AccountLocalDataSource
import com.cyrazo.data.repository.account.local.AccountLocalDataSourceImpl
import dagger.Binds
import dagger.Module
import dagger.Reusable

@Module
abstract class AccountModule {
    /**
     * Reusable lets Dagger reuse an instance without promising a single one, so implementations
     * must not rely on being singletons.
     */
    @Reusable
    @Binds
    internal abstract fun bindsProfileRepository(
        profileRepositoryImpl: AccountRepositoryImpl
    ): AccountRepository

    @Reusable
    @Binds
    internal abstract fun bindsProfileLocalDataSource(
        profileLocalDataSourceImpl: AccountLocalDataSourceImpl
    ): AccountLocalDataSource
}
