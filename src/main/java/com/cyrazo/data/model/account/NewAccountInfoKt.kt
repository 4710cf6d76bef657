/*
 * Converts a profile response DTO into the domain model, replacing each null field with an empty
 * string, zero, false or a default photo.
 */
package com.cyrazo.data.model.account

import com.cyrazo.network.model.profile.AccountInfoResponseDto

fun AccountInfoResponseDto.mapToDomain(): NewAccountInfo {
    return NewAccountInfo(
        regionDesignator = this.regionDesignator.orEmpty(),
        colorIndex = this.colorIndex?.toInt() ?: 0,
        signupSource = this.signupSource.orEmpty(),
        photo = this.photo?.mapToDomain() ?: NewAccountPhoto(),
        cobrand = this.cobrand.orEmpty(),
        languageDesignator = this.languageDesignator.orEmpty(),
        timezone = this.timezone.orEmpty(),
        creationDate = this.creationDate.orEmpty(),
        accountId = this.accountId.orEmpty(),
        name = this.name.orEmpty(),
        analyticsOn = this.analyticsOn ?: false
    )
}
