/*
 * Builds a ZendeskRequest from the feedback fields and posts it through a Retrofit
 * RatingAppService; the returned Single yields the raw response body, unparsed.
 */
package com.cyrazo.android.service

import android.content.Context

import com.cyrazo.android.util.RetrofitRestApi

import io.reactivex.Single

import okhttp3.ResponseBody

class RatingAppRestService(context: Context) {
    private val api = RetrofitRestApi.getInstance(context).retrofit.create(RatingAppService::class.java)

    fun sendRating(email: String, message: String, userName: String, userEmail: String): Single<ResponseBody> {
        val request = ZendeskRequest.createZendeskRequest(email, message, userName, userEmail)
        return api.sendRating(request)
    }
}
