/*
 * Carries one account person's data, with notification settings nested in a SettingsResponseDto.
 * Every field is nullable.
 */
package com.cyrazo.network.model.family

/**
 * Callers must null-check each field before use, including booleans such as isAdult and allMember.
 */
data class AccountPersonDto(
        val email: String?,
        val version: Long?,
        val accountPersonType: String?,
        val settings: SettingsResponseDto?,
        val notifiableFeatures: List<String>?,
        val colorIndex: Long?,
        val notifiable: Boolean?,
        val accountCreator: Boolean?,
        val accountPersonId: String?,
        val isAdult: Boolean?,
        val emailStatus: String?,
        val name: String?,
        val phoneNumberKey: String?,
        val allMember: Boolean?
)
