/*
 * Binds the JSON keys token and expiresAt to two strings through Gson annotations.
 */
package com.cyrazo.data.model

import com.google.gson.annotations.SerializedName

data class IterableJWT(
    @SerializedName("token") val token: String,
    @SerializedName("expiresAt") val expiresAt: String
)
