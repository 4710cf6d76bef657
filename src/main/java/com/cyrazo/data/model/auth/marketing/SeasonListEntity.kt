/*
 * Models one season campaign and builds it from a SeasonListDto, copying type and title and
 * keeping each item's text separately.
 */
package com.cyrazo.data.model.auth.marketing

import com.cyrazo.network.model.SeasonListDto

data class SeasonListEntity(
    val description: String,
    val type: String,
    val title: String,
    var isSelected: Boolean = false,
    val items: List<ItemEntity>,
) {
    companion object {
        /**
         * Called inside with(SeasonListEntity); isSelected starts false and description joins item
         * texts with ", ", e.g. "A, B".
         */
        fun SeasonListDto.mapToDomain(): SeasonListEntity {
            return SeasonListEntity(
                description = items.joinToString { it.text },
                type = type,
                title = title,
                items = items.map {
                    ItemEntity(it.text)
                },
            )
        }
    }
}
