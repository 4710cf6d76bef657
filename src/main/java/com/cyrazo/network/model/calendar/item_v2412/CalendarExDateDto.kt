package com.cyrazo.network.model.calendar.item_v2412

import com.google.gson.annotations.SerializedName

/**
 * Calendar Event Ex-Date Request Dto (contains ex-dates for the recurrence rule)
 */
data class CalendarExDateDto(
    val standInApptId: String?,
    @SerializedName(EX_DATE_YMDTHMS_KEY)
    val dateAsYmdthmsString: String?
)
