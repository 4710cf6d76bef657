/*
 * Birthday details of a calendar item that can be put in a Parcel and turned into the network
 * request DTO. writeToParcel and CREATOR.createFromParcel must use the same field order: the
 * person id string, then three nullable ints each stored as a presence flag plus value, then the
 * name.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemBirthdayDetailsDto

data class CalendarBirthdayDetailsEntity(
    val accountPersonId: String? = null,
    val birthYear: Int? = null,
    val day: Int? = null,
    val month: Int? = null,
    val name: String = ""
) : Parcelable {

    fun mapToRequest(): CalendarItemBirthdayDetailsDto {
        return CalendarItemBirthdayDetailsDto(
            accountPersonId = accountPersonId,
            birthYear = birthYear,
            day = day,
            month = month,
            name = name
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountPersonId)
        // Each nullable Int is written as a 0/1 flag followed by the value only when present. For
        // example, birthYear 1990 writes 1 then 1990, while null writes just 0, and the reader
        // depends on this layout.
        if (birthYear == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(birthYear)
        }
        if (day == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(day)
        }
        if (month == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(month)
        }
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CalendarBirthdayDetailsEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarBirthdayDetailsEntity {
            return CalendarBirthdayDetailsEntity(
                accountPersonId = parcel.readString(),
                birthYear = if (parcel.readInt() == 0) null else parcel.readInt(),
                day = if (parcel.readInt() == 0) null else parcel.readInt(),
                month = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CalendarBirthdayDetailsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
