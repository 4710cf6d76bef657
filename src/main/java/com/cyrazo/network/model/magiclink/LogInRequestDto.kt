/*
 * Wraps one token for a log-in request; the token may be null.
 */
package com.cyrazo.network.model.magiclink

data class LogInRequestDto(
    val token: String?,
)
