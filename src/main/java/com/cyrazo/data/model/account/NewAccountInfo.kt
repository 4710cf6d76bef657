/*
 * Holds account profile fields and builds partial update requests; each request sets exactly one
 * of four slots and leaves the other three null.
 */
package com.cyrazo.data.model.account

import com.cyrazo.network.model.profile.AccountInfoRequestDto

data class NewAccountInfo(
    val regionDesignator: String = "",
    val colorIndex: Int = 0,
    val signupSource: String = "",
    val photo: NewAccountPhoto = NewAccountPhoto(),
    val cobrand: String = "",
    val languageDesignator: String = "",
    val timezone: String = "",
    val creationDate: String = "",
    val accountId: String = "",
    val name: String = "",
    val analyticsOn: Boolean = false
) {
    /**
     * Uses only its argument, not this instance's fields; the Int is widened to Long in the second
     * slot.
     */
    fun mapToColorRequest(colorIndex: Int): AccountInfoRequestDto {
        return AccountInfoRequestDto(null, colorIndex.toLong(), null, null)
    }

    /**
     * The name goes in the third slot.
     */
    fun mapToNameRequest(name: String): AccountInfoRequestDto {
        return AccountInfoRequestDto(null, null, name, null)
    }

    /**
     * The photo is converted through mapToDto and placed in the fourth slot.
     */
    fun mapToPhotoRequest(photo: NewAccountPhoto): AccountInfoRequestDto {
        return AccountInfoRequestDto(null, null, null, photo.mapToDto())
    }
}
