package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.RecommendsDto

data class ConfigRecommendListEntity(
    val shopping: List<ConfigRecommendEntity> = emptyList(),
    val todo: List<ConfigRecommendEntity> = emptyList()
)

/**
 * A null list yields an empty one, while the elements of a present list are mapped one by one.
 */
fun RecommendsDto.mapToEntity() =
    ConfigRecommendListEntity(
        shopping = shopping?.map { it.mapToEntity() } ?: emptyList(),
        todo = todo?.map { it.mapToEntity() } ?: emptyList()
    )
