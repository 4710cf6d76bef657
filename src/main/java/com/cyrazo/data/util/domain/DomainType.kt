/*
 * Lists the selectable backend environments, each pairing a short displayName label with the base
 * domain that AppDomainResolverImpl.updateUrl hands on.
 */
package com.cyrazo.data.util.domain

enum class DomainType(val displayName: String, val domain: String) {
    PROD("prod", "https://rest.app.example"),
    STAGING("stage", "https://rest-staging.app.example"),
    DEBUG("test", "https://rest-mobile.app.example"),
    AUX1("aux", "https://rest-auxilliary.app.example"),
    AUX2("aux2", "https://rest-aux2.app.example"),
    AUX3("aux3", "https://rest-aux3.app.example")
}
