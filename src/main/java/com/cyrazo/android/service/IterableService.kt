/*
 * Retrofit interface whose GET takes its full target address from the url argument.
 */
package com.cyrazo.android.service

import com.cyrazo.data.model.IterableJWT

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface IterableService {

    @GET
    fun getToken(@Url url: String): Single<IterableJWT>

}
