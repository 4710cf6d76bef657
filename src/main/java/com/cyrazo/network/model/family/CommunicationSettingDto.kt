/*
 * Three nullable flags for one notification kind: email, push and sending by default.
 */
package com.cyrazo.network.model.family

data class CommunicationSettingDto(
        val emailEnabled: Boolean?,
        val pushEnabled: Boolean?,
        val sendByDefault: Boolean?
)
