/*
 * Holds one recurrence exception as three non-null strings, converts it back to the request DTO
 * and parcels it. Absent values are kept as empty strings rather than null, so writeToParcel never
 * writes null and the constructor's non-null reads hold.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceExceptionDto

data class CalendarRecurrenceExceptionEntity(
    val instanceDate: String = "",
    val instanceId: String = "",
    val replacementId: String = ""
) : Parcelable {
    fun mapToRequest(): CalendarItemRecurrenceExceptionDto = CalendarItemRecurrenceExceptionDto(
        instanceDate = instanceDate,
        instanceId = instanceId,
        replacementId = replacementId
    )

    /**
     * Reads instanceDate, instanceId and replacementId in writeToParcel's order. Reordering either
     * side would silently swap fields rather than fail.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(instanceDate)
        parcel.writeString(instanceId)
        parcel.writeString(replacementId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CalendarRecurrenceExceptionEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarRecurrenceExceptionEntity =
            CalendarRecurrenceExceptionEntity(parcel)

        override fun newArray(size: Int): Array<CalendarRecurrenceExceptionEntity?> =
            arrayOfNulls(size)
    }
}
