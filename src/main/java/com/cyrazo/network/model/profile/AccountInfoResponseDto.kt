/*
 * Holds account details as received, with a nested photo; every field is nullable and creationDate
 * stays an unparsed string.
 */
package com.cyrazo.network.model.profile

/**
 * Data-class equality compares all eleven constructor fields.
 */
data class AccountInfoResponseDto(
	val accountId: String?,
	val cobrand: String?,
	val creationDate: String?,
	val name: String?,
	val colorIndex: Long?,
	val timezone: String?,
	val regionDesignator: String?,
	val languageDesignator: String?,
	val analyticsOn: Boolean?,
	val signupSource: String?,
	val photo: PhotoResponseDto?,
)
