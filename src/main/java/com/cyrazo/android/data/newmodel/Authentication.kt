/*
 * Gson model for an account's id, access token, integer expiry and email; @Expose marks every
 * field for serialization when exposure filtering is on.
 */
package com.cyrazo.android.data.newmodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Authentication(@Expose @SerializedName("accountId") val accountId: String,
                          @Expose @SerializedName("accessToken") val accessToken: String,
                          @Expose @SerializedName("expiresIn") val expiresIn: Int,
                          @Expose @SerializedName("email") val email: String,
)
