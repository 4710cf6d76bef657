/*
 * Holds a recurrence end as a count and an optional untilDate, converts it back to its request DTO
 * and parcels it. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them: count, then untilDate.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceEndDto

data class CalendarRecurrenceEndEntity(
    val count: Int = 0,
    val untilDate: String? = null
) : Parcelable {
    fun mapToRequest(): CalendarItemRecurrenceEndDto = CalendarItemRecurrenceEndDto(
        count = count,
        untilDate = untilDate
    )

    /**
     * CalendarRecurrenceRuleEntity also calls this constructor on a shared parcel, so it must
     * consume exactly the two values that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        // writeString accepts null and readString returns it as null, so a missing untilDate needs
        // no presence flag.
        parcel.writeString(untilDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CalendarRecurrenceEndEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarRecurrenceEndEntity =
            CalendarRecurrenceEndEntity(parcel)

        override fun newArray(size: Int): Array<CalendarRecurrenceEndEntity?> = arrayOfNulls(size)
    }
}
