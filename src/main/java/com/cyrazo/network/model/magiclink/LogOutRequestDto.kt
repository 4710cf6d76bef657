/*
 * Wraps one refresh token for a log-out request; it may be null.
 */
package com.cyrazo.network.model.magiclink

data class LogOutRequestDto(
  val refreshToken: String?,
)
