/*
 * An OkHttp interceptor that copies each outgoing request and sets its User-Agent and API-key
 * headers before passing it down the chain. Because header() is used, any existing values for
 * these names are replaced.
 */
package com.cyrazo.android.util

import com.cyrazo.android.data.rest.HeadersInterceptor
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    companion object {

        const val USER_AGENT = "User-Agent"
        const val APIKEY = "X-COZI-APIKEY"
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest: Request = chain.request()

        // Requests are immutable, so the headers go onto a builder copy.
        val requestBuilder = originalRequest.newBuilder()
            .header(USER_AGENT, HeadersInterceptor.getCoziAgent("OkHttpClient 4.12.0"))
            .header(APIKEY, HeadersInterceptor.apiKey)

        val request: Request = requestBuilder.build()
        return chain.proceed(request)
    }
}
