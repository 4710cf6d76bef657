/*
 * Groups account identity and token fields; every field defaults to empty, zero or false.
 */
package com.cyrazo.data.model

data class Credentials(
    val username: String = "",
    val accountId: String = "",
    val accountPersonId: String = "",
    val authToken: String = "",
    val expiresIn: Int = 0,
    val refreshToken: String = "",
    val isMagicLinkUser: Boolean = false
)
