/*
 * Maps a network list item, replacing a null id or title with an empty string.
 */
package com.cyrazo.data.model.calendar

import com.cyrazo.network.model.calendar.item_v2004.CalendarListItemDto

fun CalendarListItemDto.mapToEntity() = CalendarListItemEntity(
    id = this.id.orEmpty(),
    title = this.title.orEmpty()
)
