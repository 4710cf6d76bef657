/*
 * Maps the single email flag between the network DTO and the domain entity, treating a null DTO
 * flag as false.
 */
package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.EmailCommunicationSettingDto

data class AccountPersonEmailSettingsEntity(
    val emailEnabled: Boolean = false,
) {
    fun mapToDto(): EmailCommunicationSettingDto {
        return EmailCommunicationSettingDto(emailEnabled)
    }
}

fun EmailCommunicationSettingDto.mapToDomain(): AccountPersonEmailSettingsEntity {
    return AccountPersonEmailSettingsEntity(emailEnabled ?: false)
}
