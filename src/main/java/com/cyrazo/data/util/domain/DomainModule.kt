/*
 * Binds AppDomainResolverImpl to AppDomainResolver for injection; @Reusable lets Dagger reuse an
 * instance without guaranteeing a single one.
 */
package com.cyrazo.data.util.domain

import dagger.Binds
import dagger.Module
import dagger.Reusable

@Module
abstract class DomainModule {
    @Binds
    @Reusable
    internal abstract fun bindsAppDomainResolver(appDomainResolverImpl: AppDomainResolverImpl): AppDomainResolver
}
