/*
 * Bundles an account id with its auth token, expiry and refresh token.
 */
package com.cyrazo.data.model.auth

data class Credentials(
    val accountId: String,
    val authToken: String,
    val expiresIn: Int = 0,
    val refreshToken: String? = ""
) {
    /**
     * Two-string form leaves expiresIn at 0 and refreshToken empty.
     */
    constructor(accountId: String, oldToken: String) : this(accountId, oldToken, 0, "")
}
