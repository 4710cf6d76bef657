/*
 * Maps a network day item to an entity; a null id becomes empty and multiday stays null.
 */
@file:JvmName("CalendarDayItemEntityKt")

package com.cyrazo.data.model.calendar.day

import com.cyrazo.network.model.calendar.item_v2004.CalendarDayItemDto

fun CalendarDayItemDto.mapToEntity(): CalendarDayItemEntity {
    return CalendarDayItemEntity(
        id = this.id.orEmpty()
    )
}
