package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.AccountPersonDto

/**
 * All fields default to empty or false values, so a bare instance stands for a person with no
 * data.
 */
data class AccountPersonEntity(
    val email: String = "",
    val version: Int = 0,
    val accountPersonType: String = "",
    val settings: AccountPersonSettingsEntity = AccountPersonSettingsEntity(),
    val notifiableFeatures: List<String> = emptyList(),
    val colorIndex: Int = 0,
    val notifiable: Boolean = false,
    val accountCreator: Boolean = false,
    val accountPersonId: String = "",
    val isAdult: Boolean = false,
    val emailStatus: String = "",
    val name: String = "",
    val phoneNumberKey: String = "",
    val allMember: Boolean = false,
) {
    /**
     * Arguments are positional, so their order must match the AccountPersonDto constructor;
     * version and colorIndex widen from Int to Long.
     */
    fun mapToDto(): AccountPersonDto {
        return AccountPersonDto(
            email,
            version.toLong(),
            accountPersonType,
            settings.mapToDto(),
            notifiableFeatures,
            colorIndex.toLong(),
            notifiable,
            accountCreator,
            accountPersonId,
            isAdult,
            emailStatus,
            name,
            phoneNumberKey,
            allMember,
        )
    }
}
