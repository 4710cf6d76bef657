/*
 * Wraps a nullable list of ChoreDto, so callers must handle null as well as empty.
 */
package com.cyrazo.network.model.chores

data class ChoresGetResponseDto(
    val chores: List<ChoreDto>?,
)
