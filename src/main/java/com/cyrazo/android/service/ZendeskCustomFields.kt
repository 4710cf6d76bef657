package com.cyrazo.android.service

import com.google.gson.annotations.SerializedName

/**
 * HTTP body part of the POST request for a Zendesk ticket
 * sent to /api/ext/2110/zendesk/contact/.
 */
data class ZendeskCustomFields (
    @SerializedName("470432")
    val coziEmail: String
)
