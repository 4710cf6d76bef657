/*
 * Holds account ids, fresh access and refresh tokens, and expiresIn.
 */
package com.cyrazo.network.model

data class ReAuthResponseDto(
    val accountId: String,
    val accountPersonId: String,
    val accessToken: String,
    val expiresIn: Int,
    val refreshToken: String
)
