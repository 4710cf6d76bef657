/*
 * Groups account fields to send; each one, the nested photo included, may be null.
 */
package com.cyrazo.network.model.profile

data class AccountInfoRequestDto(
	val cobrand: String?,
	val colorIndex: Long?,
	val name: String?,
	val photo: PhotoRequestDto?,
)
