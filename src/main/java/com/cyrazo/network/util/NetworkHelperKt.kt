/*
 * Runs Retrofit calls on a chosen dispatcher and folds every outcome into a NetworkResult. A 2xx
 * response becomes Success with its ETag, a non-2xx response or an HttpException becomes
 * HttpError, and any other throwable becomes NetworkException. The file also holds a multipart
 * helper and shared request parameter names.
 */
package com.cyrazo.network.util

import com.cyrazo.network.model.NetworkResult
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Safely extract response data from an API call using Retrofit
 */
suspend fun <T> safeApiCall(dispatcher: CoroutineDispatcher, apiCall: suspend () -> Response<T>): NetworkResult<T> {
  return withContext(dispatcher) {
    try {
      val response = apiCall()
      // The ETag is kept only on success and is null when the server sends none.
      val etag = response.headers()["ETag"]
      if (response.isSuccessful) {
        // An empty body stays null here; callers fall back to their own empty value.
        @Suppress("UNCHECKED_CAST")
        NetworkResult.Success(response.body() as T, etag)
      } else {
        // The URL comes from the final request OkHttp actually sent.
        NetworkResult.HttpError(response.code(), response.message(), response.raw().request.url.toString())
      }
    } catch (throwable: HttpException) {
      // The error body can be read only once, so this call consumes it; the message and the URL
      // are null when the exception carries no response.
      val message = throwable.response()?.errorBody()?.string()
      val url = throwable.response()?.raw()?.request?.url?.toString()
      NetworkResult.HttpError(throwable.code(), message, url)
    } catch (throwable: Throwable) {
      // IO errors, timeouts and any other failure keep the original throwable for the caller.
      NetworkResult.NetworkException(throwable)
    }
  }
}

/**
 * fileName serves as both the form field name and the uploaded file name, with a wildcard image
 * media type.
 */
fun createMultiPartFile(fileName: String, file: File): MultipartBody.Part {
  val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
  return MultipartBody.Part.createFormData(fileName, fileName, requestFile)
}

const val AUTH_TOKEN = "Authorization"
const val AUTH_QUERY = "auth"
const val ACCOUNT_ID = "accountId"
const val FAMILY_MEMBER_ID = "familyMemberId"
const val YEAR = "year"
const val MONTH = "month"
/**
 * Standard conditional-request header for sending a stored ETag back to the server.
 */
const val ETAG = "If-None-Match"
