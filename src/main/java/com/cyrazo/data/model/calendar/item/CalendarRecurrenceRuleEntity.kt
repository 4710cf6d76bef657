/*
 * Holds a recurrence rule: optional by-lists, a frequency, an interval and an optional end. It
 * converts the rule back to its request DTO and serialises it to a Parcel by hand. Serialisation
 * is positional, so the Parcel constructor and writeToParcel must visit the fields in the same
 * order. The nested end is written and read inline through CalendarRecurrenceEndEntity's own
 * writeToParcel and Parcel constructor.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable
import com.cyrazo.network.model.calendar.item_v2412.CalendarEventRuleDto

data class CalendarRecurrenceRuleEntity(
    val byDay: List<String>? = null,
    val byMonth: List<Int>? = null,
    val byMonthDay: List<Int>? = null,
    val bySetPos: List<Int>? = null,
    val byWeekNo: List<Int>? = null,
    val byYearDay: List<Int>? = null,
    val frequency: String = "",
    val interval: Int = 0,
    val end: CalendarRecurrenceEndEntity? = null
) : Parcelable {
    /**
     * The end is converted recursively, and a null end stays null in the request.
     */
    fun mapToRequest(): CalendarEventRuleDto = CalendarEventRuleDto(
        byDay = byDay,
        byMonth = byMonth,
        byMonthDay = byMonthDay,
        bySetPos = bySetPos,
        byWeekNo = byWeekNo,
        byYearDay = byYearDay,
        end = end?.mapToRequest(),
        frequency = frequency,
        interval = interval
    )

    // Each nullable value is preceded by a presence flag (0 = null).
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else mutableListOf<Int>().also {
            val size = parcel.readInt()
            repeat (size) { i -> it.add(parcel.readInt()) }
        },
        if (parcel.readInt() == 0) null else mutableListOf<Int>().also {
            val size = parcel.readInt()
            repeat (size) { i -> it.add(parcel.readInt()) }
        },
        if (parcel.readInt() == 0) null else mutableListOf<Int>().also {
            val size = parcel.readInt()
            repeat (size) { i -> it.add(parcel.readInt()) }
        },
        if (parcel.readInt() == 0) null else mutableListOf<Int>().also {
            val size = parcel.readInt()
            repeat (size) { i -> it.add(parcel.readInt()) }
        },
        if (parcel.readInt() == 0) null else mutableListOf<Int>().also {
            val size = parcel.readInt()
            repeat (size) { i -> it.add(parcel.readInt()) }
        },
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else CalendarRecurrenceEndEntity(parcel)
    )

    /**
     * The order must mirror the Parcel constructor: byDay, then five int lists (each written as
     * flag, size and values), then frequency, interval, and the end flag followed by the end.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // byDay needs no flag, because writeStringList encodes null itself and
        // createStringArrayList returns null for it.
        parcel.writeStringList(byDay)
        if (byMonth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(byMonth.size)
            byMonth.forEach(parcel::writeInt)
        }
        if (byMonthDay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(byMonthDay.size)
            byMonthDay.forEach(parcel::writeInt)
        }
        if (bySetPos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bySetPos.size)
            bySetPos.forEach(parcel::writeInt)
        }
        if (byWeekNo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(byWeekNo.size)
            byWeekNo.forEach(parcel::writeInt)
        }
        if (byYearDay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(byYearDay.size)
            byYearDay.forEach(parcel::writeInt)
        }
        // frequency is never null, so the constructor's non-null readString holds.
        parcel.writeString(frequency)
        parcel.writeInt(interval)
        if (end == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            end.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CalendarRecurrenceRuleEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarRecurrenceRuleEntity =
            CalendarRecurrenceRuleEntity(parcel)

        override fun newArray(size: Int): Array<CalendarRecurrenceRuleEntity?> = arrayOfNulls(size)
    }
}
