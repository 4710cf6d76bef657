/*
 * Builds birthday detail entities from two network shapes. The birthday DTO is copied field by
 * field, while event details give a birthday only when birthdayName is set.
 */
@file:JvmName("CalendarBirthdayDetailsEntityKt")

package com.cyrazo.data.model.calendar.item

import com.cyrazo.data.util.getDayOfMonth
import com.cyrazo.data.util.getMonth
import com.cyrazo.network.model.calendar.item_v2004.CalendarEventDetailsDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemBirthdayDetailsDto

fun CalendarItemBirthdayDetailsDto.mapToEntity(): CalendarBirthdayDetailsEntity {
        return CalendarBirthdayDetailsEntity(
            accountPersonId = this.accountPersonId,
            birthYear = this.birthYear,
            day = this.day,
            month = this.month,
            name = this.name.orEmpty()
        )
    }

/**
 * Returns null when birthdayName is null. Day and month come from recurrenceStartDay through the
 * date helpers, and a missing birthYear becomes 0 rather than null.
 */
fun CalendarEventDetailsDto.mapToBirthdayEntity(): CalendarBirthdayDetailsEntity? =
    birthdayName?.let { name ->
        CalendarBirthdayDetailsEntity(
            accountPersonId = birthdayHouseholdMember,
            birthYear = birthYear ?: 0,
            day = recurrenceStartDay.getDayOfMonth(),
            month = recurrenceStartDay.getMonth(),
            name = name
        )
    }
