/*
 * Tells Dagger which implementation to supply when code asks for the family repository or for its
 * local data source.
 */
package com.cyrazo.data.repository.family.di

import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.repository.family.FamilyRepositoryImpl
import com.cyrazo.data.repository.family.local.FamilyLocalDataSource
import com.cyrazo.data.repository.family.local.FamilyLocalDataSourceImpl
import dagger.Binds
import dagger.Module
import dagger.Reusable

@Module
internal abstract class FamilyModule {

    @Binds
    @Reusable
    internal abstract fun bindsFamilyRepository(familyRepositoryImpl: FamilyRepositoryImpl): FamilyRepository

    @Binds
    @Reusable
    internal abstract fun bindsFamilyLocalDataSource(
        familyLocalDataSourceImpl: FamilyLocalDataSourceImpl,
    ): FamilyLocalDataSource
}
