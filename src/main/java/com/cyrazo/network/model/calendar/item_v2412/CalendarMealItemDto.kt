/*
 * Pairs a nullable recipeBoxId with nullable text, so either may be absent.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarMealItemDto (

    val recipeBoxId: String?,

    val text: String?,

)
