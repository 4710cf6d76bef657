/*
 * Picks the base URL for service calls. A stored override wins; otherwise the production URL is
 * used.
 */
package com.cyrazo.network.okhttp.domain

class DomainResolver(
  private val domainPreferences: DomainPreferences,
) {

  /**
   * The domain stored in DomainPreferences, else PROD_URL.
   */
  val baseUrl: String
    get() = domainPreferences.getDomain() ?: PROD_URL

  /**
   * baseUrl reads preferences on every access, so a stored URL takes effect on the next read
   * without a restart.
   */
  fun updateUrl(url: String) = domainPreferences.applyDomain(url)

  companion object {
    // Fixed domains; within this code only PROD_URL is read, as the fallback.
    const val TEST_URL = "https://rest-mobile.service.example"
    const val PROD_URL = "https://rest.service.example"
    const val AUX1_URL = "https://rest-auxilliary.service.example"
    const val AUX2_URL = "https://rest-aux2.service.example"
    const val AUX3_URL = "https://rest-aux3.service.example"
    const val STAGING_URL = "https://rest-staging.service.example"
  }
}
