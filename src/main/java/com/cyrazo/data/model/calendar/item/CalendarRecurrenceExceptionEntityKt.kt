/*
 * Builds exception entities from two DTO kinds, replacing each missing string with an empty one.
 */
package com.cyrazo.data.model.calendar.item

import com.cyrazo.network.model.calendar.item_v2412.CalendarExDateDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceExceptionDto

fun CalendarItemRecurrenceExceptionDto.mapToEntity(): CalendarRecurrenceExceptionEntity =
    CalendarRecurrenceExceptionEntity(
        instanceDate = instanceDate ?: "",
        instanceId = instanceId ?: "",
        replacementId = replacementId ?: ""
    )

/**
 * CalendarExDateDto supplies no replacement, so replacementId keeps its default empty string.
 * dateAsYmdthmsString fills instanceDate and standInApptId fills instanceId.
 */
fun CalendarExDateDto.mapToEntity(): CalendarRecurrenceExceptionEntity =
    CalendarRecurrenceExceptionEntity(
        instanceDate = dateAsYmdthmsString ?: "",
        instanceId = standInApptId ?: ""
    )
