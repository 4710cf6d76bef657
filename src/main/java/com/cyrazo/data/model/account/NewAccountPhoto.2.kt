package com.cyrazo.data.model.account

import com.cyrazo.network.model.profile.PhotoResponseDto
import com.cyrazo.network.model.profile.UploadProfileImageResponseDto

/**
 * Absent fields become "" or 0 so the domain photo is never null-bearing; callers cannot tell a
 * missing id or size from an empty one.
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
 * Unlike the PhotoResponseDto mapping, isDefault is always false here because this response
 * carries no such flag; the other fields use the same defaults.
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
