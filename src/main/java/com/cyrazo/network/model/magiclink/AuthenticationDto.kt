/*
 * Holds account and person identifiers, an email, and an access and refresh token pair.
 */
package com.cyrazo.network.model.magiclink

data class AuthenticationDto(
    val accountId: String,
    val accountPersonId: String,
    val accessToken: String,
    val expiresIn: Int,
    val refreshToken: String,
    val email: String,
)
