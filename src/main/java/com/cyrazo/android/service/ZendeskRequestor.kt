package com.cyrazo.android.service

/**
 * HTTP body part of the POST request for a Zendesk ticket
 * sent to /api/ext/2110/zendesk/contact/
 */
data class ZendeskRequestor(
    val email: String,
    val name: String
)
