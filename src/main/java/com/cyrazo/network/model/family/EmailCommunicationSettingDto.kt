/*
 * Email-only counterpart of CommunicationSettingDto, holding just a nullable emailEnabled flag.
 */
package com.cyrazo.network.model.family

data class EmailCommunicationSettingDto(
        val emailEnabled: Boolean?
)
