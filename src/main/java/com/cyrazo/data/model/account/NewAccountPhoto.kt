/*
 * Converts photo data between the domain model and network DTOs: mapToDto widens sizes to Long for
 * requests, and two extension functions narrow response sizes back to Int, with nulls becoming
 * empty, zero or false.
 */
package com.cyrazo.data.model.account

import com.cyrazo.network.model.profile.PhotoRequestDto
import com.cyrazo.network.model.profile.PhotoResponseDto
import com.cyrazo.network.model.profile.UploadProfileImageResponseDto

data class NewAccountPhoto(
    val thumbUrl: String = "",
    val id: String = "",
    val thumbHeight: Int = 0,
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val isDefault: Boolean = false
) {
    /**
     * Copies every field one to one, sizes widened to Long.
     */
    fun mapToDto(): PhotoRequestDto {
        return PhotoRequestDto(
            id = this.id,
            height = this.height.toLong(),
            thumbHeight = this.thumbHeight.toLong(),
            thumbUrl = this.thumbUrl,
            url = this.url,
            width = this.width.toLong(),
            isDefault = this.isDefault,
        )
    }
}

/**
 * Null fields fall back to the constructor's own defaults, so a response with every field null
 * maps to a value equal to NewAccountPhoto().
 */
fun PhotoResponseDto.mapToDomain(): NewAccountPhoto {
    return NewAccountPhoto(
        thumbUrl = this.thumbUrl ?: "",
        id = this.id ?: "",
        thumbHeight = this.thumbHeight?.toInt() ?: 0,
        url = this.url ?: "",
        width = this.width?.toInt() ?: 0,
        height = this.height?.toInt() ?: 0,
        isDefault = this.isDefault ?: false,
    )
}

/**
 * Maps fields the same way as the photo response mapping, except that isDefault is always false
 * whatever the response holds.
 */
fun UploadProfileImageResponseDto.mapToDomain(): NewAccountPhoto {
    return NewAccountPhoto(
        thumbUrl = this.thumbUrl ?: "",
        id = this.id ?: "",
        thumbHeight = this.thumbHeight?.toInt() ?: 0,
        url = this.url ?: "",
        width = this.width?.toInt() ?: 0,
        height = this.height?.toInt() ?: 0,
        isDefault = false,
    )
}
