package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.AccountPersonDto

/**
 * Domain form of an account person with no nullable fields, so callers never handle missing values
 * from the API. All fields default to empty or false values, so a bare instance stands for a person
 * with no data.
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

/**
 * Every absent field becomes an empty string, false, zero, an empty list or default settings.
 * version and colorIndex are narrowed with toInt, which keeps only the low 32 bits of a larger
 * value.
 */
fun AccountPersonDto.mapToDomain() = AccountPersonEntity(
    email = email ?: "",
    version = version?.toInt() ?: 0, // TODO To fix the downcasting of version coming from the api
    accountPersonType = accountPersonType ?: "",
    settings = settings?.mapToDomain() ?: AccountPersonSettingsEntity(),
    notifiableFeatures = notifiableFeatures ?: listOf(),
    colorIndex = colorIndex?.toInt() ?: 0, // TODO To fix the downcasting of colorIndex coming from the api
    notifiable = notifiable ?: false,
    accountCreator = accountCreator ?: false,
    accountPersonId = accountPersonId ?: "",
    isAdult = isAdult ?: false,
    emailStatus = emailStatus ?: "",
    name = name ?: "",
    phoneNumberKey = phoneNumberKey ?: "",
    allMember = allMember ?: false,
)
