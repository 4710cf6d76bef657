/*
 * Adds identifying headers to each outgoing OkHttp request and then forwards the rewritten request
 * down the chain. The client string and the API key are rebuilt from PackageManager on every
 * request. The device id is read from private SharedPreferences and is created there on first use.
 * A caller-supplied Authorization value is turned into a Bearer token.
 */
package com.cyrazo.network.okhttp

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.cyrazo.network.okhttp.domain.DomainResolver
import com.cyrazo.network.util.AUTH_TOKEN
import java.util.UUID
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeadersInterceptor @Inject constructor(
  private val context: Context,
  private val domainResolver: DomainResolver,
) : Interceptor {

  /**
   * Combines the installed version name, package name, version code and SDK level; if the package
   * lookup fails, an empty string is sent as the header.
   */
  private fun getCoziAgent(): String {
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      return "aCozi-FREE/${packageInfo.versionName} (${packageInfo.packageName}; build: ${packageInfo.versionCode}; AndroidAPI ${Build.VERSION.SDK_INT}; OkHttpClient 4.12.0)"
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      ""
    }
  }

  private fun getApiKey(): String {
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      // The key is a fixed prefix joined by "|" to the version code, so it changes with every
      // build number.
      return "YOUR_API_KEY|${packageInfo.versionCode}"
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      ""
    }
  }

  /**
   * Once an id is stored, every later request reuses it until the preferences file is cleared.
   */
  private fun getOrCreateAndGetDeviceId(): String {
    val preferences = context.getSharedPreferences(DEVICE_ID_FILE_NAME, Context.MODE_PRIVATE)
    var deviceId = preferences.getString(DEVICE_ID_KEY, null)
    if (deviceId != null) {
      return deviceId
    }
    deviceId = UUID.randomUUID().toString()
    putString(deviceId)
    return deviceId
  }

  private fun putString(value: String) {
    val sp = context.getSharedPreferences(DEVICE_ID_FILE_NAME, Context.MODE_PRIVATE)
    val editSp = sp.edit()
    with(editSp) {
      putString(DEVICE_ID_KEY, value)
      apply()
    }
  }

  /**
   * header() replaces any same-named value the caller set, so these three headers always come from
   * this interceptor.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    val requestBuilder: Request.Builder =
      originalRequest.newBuilder()
        .header(USER_AGENT, getCoziAgent())
        .header(API_KEY, getApiKey())
        .header(X_COZI_DEVICE_ID, getOrCreateAndGetDeviceId())

    // Callers pass the raw token under Authorization, and it is rewritten as "Bearer <token>";
    // requests without the header go out without authorization.
    val oAuthToken = originalRequest.header(AUTH_TOKEN)
    if (oAuthToken != null) {
      requestBuilder.apply {
        header(AUTH_TOKEN, "Bearer $oAuthToken")
      }
    }

    return chain.proceed(requestBuilder.build())

  }
}
