/*
 * Top-level JSON body for the feedback post; createZendeskRequest nests the comment, the
 * requester, the fixed subject and the custom email field into one ticket.
 */
package com.cyrazo.android.service

data class ZendeskRequest (
    val ticket: ZendeskTicket
) {
    companion object {

        private const val SUBJECT = "Cozi Feedback"
        private const val DEBUG_SUBJECT = "TEST Cozi Feedback"

        /**
         * email and userName identify the requester, while userEmail goes into the custom field.
         */
        fun createZendeskRequest(email: String, comment: String, userName: String, userEmail: String): ZendeskRequest {
            return ZendeskRequest (ticket = ZendeskTicket(
                    comment = ZendeskComment(body = comment),
                    requestor = ZendeskRequestor(email = email, name = userName),
                    subject = SUBJECT,
                    customFields = ZendeskCustomFields(coziEmail = userEmail)
            ))
        }
    }
}
