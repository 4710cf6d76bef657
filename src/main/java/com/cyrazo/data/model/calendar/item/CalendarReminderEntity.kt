/*
 * Holds a reminder offset in minutes, passes it between Android components as a Parcelable and
 * converts it to the network reminder DTO for requests.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemReminderDto

data class CalendarReminderEntity(
    val minutesBefore: Int = 0,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CalendarReminderEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarReminderEntity {
            return CalendarReminderEntity(parcel)
        }

        override fun newArray(size: Int): Array<CalendarReminderEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads exactly one int, matching writeToParcel; a new field must be written and read in the
     * same order in both places.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    fun mapToRequest(): CalendarItemReminderDto {
        return CalendarItemReminderDto(
            minutesBefore = minutesBefore,
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(minutesBefore)
    }

    override fun describeContents(): Int = 0
}
