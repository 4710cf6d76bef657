/*
 * Retrofit interface that posts a ZendeskRequest as the serialized body to a fixed relative path.
 */
package com.cyrazo.android.service

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.POST

interface RatingAppService {

    @POST("/api/ext/2110/zendesk/contact/")
    fun sendRating(@Body zendeskRequest: ZendeskRequest): Single<ResponseBody>
}
