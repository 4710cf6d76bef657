/*
 * Builds the OkHttp client for network calls, with one-minute connect, write and read timeouts and
 * the header interceptor attached, so requests through it carry those headers.
 */
package com.cyrazo.network.okhttp

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient

class HttpClientModule @Inject constructor(
    private val headersInterceptor: HeadersInterceptor,
) {

    /**
     * Each call builds a separate client with its own connection pool.
     */
    fun getHttpClient(): OkHttpClient {
        return getHttpBuilder().build()
    }

    private fun getHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.MINUTES)
            .writeTimeout(TIME_OUT, TimeUnit.MINUTES)
            .readTimeout(TIME_OUT, TimeUnit.MINUTES)
            .addInterceptor(headersInterceptor)
    }

    companion object {
        /**
         * The builder calls read this value in minutes.
         */
        const val TIME_OUT = 1L
    }
}
