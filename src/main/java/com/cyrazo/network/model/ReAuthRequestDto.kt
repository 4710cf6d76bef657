/*
 * Request body holding only the refresh token, serialized as JSON.
 */
package com.cyrazo.network.model

data class ReAuthRequestDto(
    val refreshToken: String
)
