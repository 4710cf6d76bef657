/*
 * Wraps exactly one ChoreDto, and unlike the response wrappers its item is non-null.
 */
package com.cyrazo.network.model.chores

data class ChoresRequestItemDto(
    val item: ChoreDto,
)
