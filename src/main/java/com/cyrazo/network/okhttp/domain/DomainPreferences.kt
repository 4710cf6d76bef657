/*
 * Persists a service domain override in a private SharedPreferences file. getDomain returns null
 * until applyDomain has stored a value.
 */
package com.cyrazo.network.okhttp.domain

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

class DomainPreferences @Inject constructor(
  private val context: Context,
) {

  fun getDomain(): String? {
    return getSharedPreferences().getString(PREFERENCE_KEY, null)
  }

  /**
   * apply() writes to disk asynchronously, but the next getDomain already sees the new value in
   * memory.
   */
  fun applyDomain(domain: String) {
    getSharedPreferences().edit()
      .putString(PREFERENCE_KEY, domain)
      .apply()
  }

  private fun getSharedPreferences(): SharedPreferences {
    return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
  }

  companion object {
    private const val PREFERENCE_FILE = "com.cyrazo.android.data.rest.RestCaller"
    private const val PREFERENCE_KEY = "servicesOverride"
  }
}
