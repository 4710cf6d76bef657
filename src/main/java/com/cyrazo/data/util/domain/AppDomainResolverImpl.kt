/*
 * Adapts the network-layer DomainResolver to DomainType: baseUrl is read through to DomainResolver
 * on every access, and updateUrl passes on only the entry's domain string.
 */
package com.cyrazo.data.util.domain

import com.cyrazo.network.okhttp.domain.DomainResolver
import javax.inject.Inject

class AppDomainResolverImpl @Inject constructor(
    private val domainResolver: DomainResolver
) : AppDomainResolver {
    override val baseUrl: String get() = domainResolver.baseUrl

    override fun updateUrl(domainType: DomainType) {
        domainResolver.updateUrl(domainType.domain)
    }
}
