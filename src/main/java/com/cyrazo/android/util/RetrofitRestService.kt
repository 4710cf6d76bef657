/*
 * Declares Retrofit endpoints returning RxJava Singles: a logout scoped to an account id in the
 * path, and an invitation-token exchange. Both send apiKey and deviceId headers with a string-map
 * request body.
 */
package com.cyrazo.android.util

import com.cyrazo.android.data.newmodel.Authentication
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitRestService {

    @POST("/api/ext/2310/{accountId}/auth/logout")
    fun logOutUser(@Path("accountId") accountId: String, @Header("apiKey") apiKey: String, @Header("deviceId") deviceId: String, @Body body: HashMap<String, String>): Single<Unit>

    @POST("/api/ext/2402/token/invitation/use")
    fun getAuthToken(@Header("apiKey") apiKey:String, @Header("deviceId") deviceId: String, @Body body: HashMap<String, String>): Single<Authentication>
}
