/*
 * Converts calendar communication settings between the network DTO and a non-null domain entity,
 * turning each missing DTO flag into false.
 */
package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.CommunicationSettingDto

data class AccountPersonCalendarSettingsEntity(
    val emailEnabled: Boolean = false,
    val pushEnabled: Boolean = false,
    val sendByDefault: Boolean = false,
) {
    fun mapToDto(): CommunicationSettingDto {
        // Arguments are positional, so they bind to the DTO constructor's parameters by order, not
        // by name.
        return CommunicationSettingDto(emailEnabled, pushEnabled, sendByDefault)
    }
}

fun CommunicationSettingDto.mapToDomain(): AccountPersonCalendarSettingsEntity {
    return AccountPersonCalendarSettingsEntity(
        emailEnabled ?: false,
        pushEnabled ?: false,
        sendByDefault ?: false,
    )
}
