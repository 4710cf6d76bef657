/*
 * Builds one shared Retrofit setup for the app's REST calls. An OkHttp client with one-minute
 * connect, write and read timeouts adds headers to every request through the interceptor. Retrofit
 * points at the base URL the domain resolver reports when the instance is created, and uses
 * RxJava2 call adapters and Gson conversion.
 */
package com.cyrazo.android.util

import android.content.Context
import com.cyrazo.android.data.rest.RestCaller
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitRestApi(context: Context) {

    companion object {
        private var INSTANCE: RetrofitRestApi? = null

        /**
         * Returns the cached instance, or creates one while holding the companion's lock. The
         * first caller's context fixes the base URL, and contexts passed later are ignored.
         */
        fun getInstance(context: Context) = INSTANCE ?: synchronized(this) {
            INSTANCE ?: RetrofitRestApi(context).also { INSTANCE = it }
        }

        const val CONNECTION_TIME_OUT_MINUTES = 1L
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECTION_TIME_OUT_MINUTES, TimeUnit.MINUTES)
        .writeTimeout(CONNECTION_TIME_OUT_MINUTES, TimeUnit.MINUTES)
        .readTimeout(CONNECTION_TIME_OUT_MINUTES, TimeUnit.MINUTES)
        .addInterceptor(UserAgentInterceptor())
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(RestCaller.getAppDomainResolver(context).baseUrl)
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create()).build()
}
