package com.cyrazo.data.model.account

import com.cyrazo.network.model.profile.PhotoRequestDto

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
     * Copies every field one to one; isDefault is sent as default.
     */
    fun mapToDto(): PhotoRequestDto {
        return PhotoRequestDto(
            id = this.id,
            height = this.height,
            thumbHeight = this.thumbHeight,
            thumbUrl = this.thumbUrl,
            url = this.url,
            width = this.width,
            default = this.isDefault,
        )
    }
}
