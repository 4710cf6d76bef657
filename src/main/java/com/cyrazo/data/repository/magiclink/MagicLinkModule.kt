/*
 * Binds MagicLinkRepositoryImpl as the MagicLinkRepository that Dagger injects, reusing one
 * instance where possible.
 */
package com.cyrazo.data.repository.magiclink

import dagger.Binds
import dagger.Module
import dagger.Reusable

@Module
abstract class MagicLinkModule {
    @Binds
    @Reusable
    internal abstract fun bindsMagicLinkRepository(
        magicLinkRepositoryImpl: MagicLinkRepositoryImpl
    ): MagicLinkRepository
}
