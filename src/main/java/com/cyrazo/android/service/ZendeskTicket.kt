/*
 * Gson-serialized ticket data; tags default to one survey tag, and customFields is written under
 * the JSON key custom_fields.
 */
package com.cyrazo.android.service

import com.google.gson.annotations.SerializedName

data class ZendeskTicket(
    val comment: ZendeskComment,
    val requestor: ZendeskRequestor,
    val subject: String,
    val tags: List<String> = listOf("survey_android"),
    @SerializedName("custom_fields")
    val customFields: ZendeskCustomFields
)
