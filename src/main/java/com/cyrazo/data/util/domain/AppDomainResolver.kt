/*
 * Exposes the current base URL and lets callers switch it by DomainType.
 */
package com.cyrazo.data.util.domain

interface AppDomainResolver {
    fun updateUrl(domainType: DomainType)

    val baseUrl: String
}
