/*
 * Wraps a Retrofit-generated IterableService built from the shared RetrofitRestApi instance,
 * exposing the JWT fetch as an RxJava Single.
 */
package com.cyrazo.android.service

import android.content.Context

import com.cyrazo.android.util.RetrofitRestApi
import com.cyrazo.data.model.IterableJWT

import io.reactivex.Single

class IterableRestService(context: Context) {
    private val api = RetrofitRestApi.getInstance(context).retrofit.create(IterableService::class.java)

    fun getToken(url: String): Single<IterableJWT> {
        return api.getToken(url)
    }
}
