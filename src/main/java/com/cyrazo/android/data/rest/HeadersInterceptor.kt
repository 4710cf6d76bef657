/*
 * Adds the user-agent and API-key headers to every outgoing Apache HTTP request this interceptor
 * is registered on.
 */
package com.cyrazo.android.data.rest

import android.os.Build
import org.apache.http.HttpRequest
import org.apache.http.HttpRequestInterceptor
import org.apache.http.protocol.HttpContext

class HeadersInterceptor : HttpRequestInterceptor {

    companion object {

        /**
         * When agent is null, the last field of the user-agent becomes the legacy Apache library
         * name. The SDK level is read at call time.
         */
        fun getCoziAgent(agent: String? = null): String {
            return "aCozi-FREE/2025.06.18 (com.cyrazo.androidfree; build: 20250618; AndroidAPI ${Build.VERSION.SDK_INT}; ${agent ?: "org.apache.http.legacy"})"
        }

        /**
         * A getter with no backing field, so the value is evaluated again on each access.
         */
        val apiKey get() = "YOUR_API_KEY"
    }

    /**
     * setHeader replaces any header of the same name, so headers set earlier are overwritten. A
     * null request is skipped through the safe calls.
     */
    override fun process(request: HttpRequest?, context: HttpContext?) {
        request?.setHeader("User-Agent", getCoziAgent())
        request?.setHeader("X-COZI-APIKEY", apiKey)
    }
}
