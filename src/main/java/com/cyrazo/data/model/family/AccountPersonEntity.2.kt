package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.AccountPersonDto

/**
 * Domain form of an account person with no nullable fields, so callers never handle missing values
 * from the API.
 */
data class AccountPersonEntity(
    val email: String,
    val version: Int,
    val accountPersonType: String,
    val settings: AccountPersonSettingsEntity,
    val notifiableFeatures: List<String>,
    val colorIndex: Int,
    val notifiable: Boolean,
    val accountCreator: Boolean,
    val accountPersonId: String,
    val isAdult: Boolean,
    val emailStatus: String,
    val name: String,
    val phoneNumberKey: String,
    val allMember: Boolean,
)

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
