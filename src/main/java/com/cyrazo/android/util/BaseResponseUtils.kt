/*
 * Stored as a lambda with receiver in a top-level val rather than as a function, so it can also be
 * passed around as a value. It does nothing unless areNewCredentials is true.
 */
package com.cyrazo.android.util

import android.content.Context
import com.cyrazo.data.model.shared.BaseResponse

/**
 * Applies what a repository answer carries besides its data: when the call had to fetch new
 * credentials, the widgets are told, as the sign-in path does after storing credentials.
 * Callable as `response.baseResponse(context)` or `baseResponse(response, context)`.
 */
val baseResponse: BaseResponse.Success<*>.(Context) -> Unit = { context ->
    if (areNewCredentials) {
        ActivityUtils.notifyWidgets(context)
    }
}
