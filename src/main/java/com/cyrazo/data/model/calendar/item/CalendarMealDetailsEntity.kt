/*
 * Meal details of a calendar item, holding its meal items and slot, which can be converted to the
 * request DTO and put in a Parcel. The parcel layout is a presence flag, then the item count, then
 * each item's own parcel data, then the slot string. createFromParcel reads in that same order.
 */
package com.cyrazo.data.model.calendar.item

import android.os.Parcel
import android.os.Parcelable

import com.cyrazo.data.model.calendar.CalendarMealItemEntity
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemMealDetailsDto
import kotlinx.parcelize.parcelableCreator

data class CalendarMealDetailsEntity(
    val mealItems: List<CalendarMealItemEntity>?,
    val mealSlot: String?
) : Parcelable {

    fun mapToRequest(): CalendarItemMealDetailsDto {
        return CalendarItemMealDetailsDto(
            mealItems = mealItems?.map { it.mapToRequest() },
            mealSlot = mealSlot
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0, so null and empty lists stay distinct, because an empty list
        // writes 1 then 0.
        if (mealItems == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mealItems.size)
            mealItems.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(mealSlot)
    }

    companion object CREATOR : Parcelable.Creator<CalendarMealDetailsEntity> {
        override fun createFromParcel(parcel: Parcel): CalendarMealDetailsEntity {
            val mealItems = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Reads exactly size items using the item type's parcelize creator, and each item
                // consumes what its own writeToParcel wrote.
                List(size) { parcelableCreator<CalendarMealItemEntity>().createFromParcel(parcel) }
            }
            return CalendarMealDetailsEntity(
                mealItems = mealItems,
                mealSlot = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CalendarMealDetailsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
