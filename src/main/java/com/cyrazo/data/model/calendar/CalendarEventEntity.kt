/*
 * Holds one calendar event and turns it into three request shapes for the network layer. It also
 * works out the start and end times to show on a given day, and copies itself through an Android
 * Parcel by hand. The start moment is built from day plus startTime. The end moment is built from
 * day shifted by dateSpan days plus endTime. Only mapToItemRequest reads the startDate and endDate
 * Calendars instead. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.cyrazo.data.model.calendar

import android.os.Parcel
import android.os.Parcelable
import com.cyrazo.data.model.calendar.item.CalendarBirthdayDetailsEntity
import com.cyrazo.data.model.calendar.item.CalendarMealDetailsEntity
import com.cyrazo.data.model.calendar.item.CalendarReminderEntity
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.addDays
import com.cyrazo.data.util.before
import com.cyrazo.data.util.onOrAfter
import com.cyrazo.data.util.onOrBefore
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestActionDto
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDetailsDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto
import com.cyrazo.network.model.calendar.item_v2412.request.CalendarItemRequestDto
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date
import kotlinx.parcelize.parcelableCreator

data class CalendarEventEntity(
    val id: String? = null,
    val endTime: String? = null,
    val day: String? = null,
    val itemType: String? = null,
    val description: String? = null,
    val startTime: String? = null,
    val startDate: Calendar? = null,
    val endDate: Calendar? = null,
    val dateSpan: Int? = null,
    val readOnly: Boolean? = null,
    @SerializedName("version") val version: Int? = null,
    val sourceName: String? = null,
    val location: String? = null,
    val notes: String? = null,
    val reminders: List<CalendarReminderEntity>? = null,
    val birthdayDetails: CalendarBirthdayDetailsEntity? = null,
    @SerializedName("mealDetails") val mealDetails: CalendarMealDetailsEntity? = null,
    @SerializedName("attendees") val attendees: List<String?>? = null,
    val recurrence: CalendarEventRecurrenceEntity? = null,
    val recurrenceScope: String? = null,
) : Parcelable {

    /**
     * Builds the action-style request, where birthday and meal fields are flattened into one
     * details object. Null attendee entries are dropped, and each reminder and meal item is
     * converted with its own mapToRequest.
     */
    fun mapToRequest() = CalendarRequestActionDto(
        id = id,
        startDay = day,
        itemType = itemType,
        details = CalendarRequestDetailsDto(
            subject = description,
            startTime = startTime,
            endTime = endTime,
            attendeeSet = attendees?.filterNotNull(),
            location = location,
            notes = notes,
            name = sourceName,
            birthYear = birthdayDetails?.birthYear,
            householdMember = birthdayDetails?.accountPersonId,
            mealSlot = mealDetails?.mealSlot,
            mealItems = mealDetails?.mealItems?.map { mealDetail -> mealDetail.mapToRequest() }
        ),
        reminders = reminders?.map { reminder -> reminder.mapToRequest() },
        version = version,
    )

    /**
     * The start is sent as the raw text day, then T, then startTime. notifyPersons is null only
     * when reminders is present but empty. If reminders is null, the non-null attendees are still
     * passed as people to notify.
     */
    fun mapToOnBoardingItem() = CalendarItemRequestDto(
        item = CalendarItemDto(
            attendees = attendees?.filterNotNull(),
            birthdayDetails = birthdayDetails?.mapToRequest(),
            calendarItemId = id,
            datetimeEnd = getEndDateTimeAsString(),
            datetimeStart = "${day}T$startTime",
            description = description,
            itemType = itemType,
            location = location,
            mealDetails = mealDetails?.mapToRequest(),
            notes = notes,
            readOnly = readOnly,
            recurrence = recurrence?.mapToRequest(),
            recurrenceScope = recurrenceScope,
            reminders = reminders?.map { reminder -> reminder.mapToRequest() },
            series = null,
            sourceName = sourceName,
            version = version
        ),
        notifyPersons = if (this.reminders?.isEmpty() == true) null else this.attendees?.filterNotNull(),
    )

    /**
     * Unlike mapToOnBoardingItem, the start and end here are formatted from the startDate and
     * endDate Calendars, not from the day strings. The caller supplies who is notified, with null
     * entries removed.
     */
    fun mapToItemRequest(notifyPersons: List<String?>?) = CalendarItemRequestDto(
        item = CalendarItemDto(
            attendees = attendees?.filterNotNull(),
            birthdayDetails = birthdayDetails?.mapToRequest(),
            calendarItemId = id,
            datetimeEnd = endDate?.time?.let { DateFormats.yearMonthTimeWithTToString(it) },
            datetimeStart = startDate?.time?.let { DateFormats.yearMonthTimeWithTToString(it) },
            description = description,
            itemType = itemType,
            location = location,
            mealDetails = mealDetails?.mapToRequest(),
            notes = notes,
            readOnly = readOnly,
            recurrence = recurrence?.mapToRequest(),
            recurrenceScope = recurrenceScope,
            // Reminders with minutesBefore of -1 are left out of the request
            reminders = reminders?.filter { it.minutesBefore != -1 }?.map { reminder -> reminder.mapToRequest() },
            series = null,
            sourceName = sourceName,
            version = version
        ),
        notifyPersons = notifyPersons?.filterNotNull(),
    )

    /**
     * Parses the same day, T, startTime text that mapToOnBoardingItem sends as datetimeStart, so
     * both agree on the start moment.
     */
    fun getStartDateTime(): Date? {
        return DateFormats.yearMonthTimeWithTFromString("${day}T$startTime")
    }

    /**
     * When dateSpan is null, getEndDateTimeAsString hands an empty string to the parser.
     */
    fun getEndDateTime(): Date? {
        return DateFormats.yearMonthTimeWithTFromString(getEndDateTimeAsString())
    }

    /**
     * True when the event covers the whole of date, from the date itself up to one day later. For
     * example, with dateSpan 3 and endTime 10:00, the end falls three days after day at 10:00. A
     * date on the middle day then passes both checks. A dateSpan of null or 0 always gives false.
     */
    fun isAllDayForDate(date: Date): Boolean {
        val startDateTime = getStartDateTime()
        val endDateTime = getEndDateTime()

        return dateSpan != null
                && dateSpan >= 1
                && startDateTime.onOrBefore(date)
                && endDateTime.onOrAfter(date.addDays(1))
    }

    /**
     * Returns the formatted start only when the day is not all-day and the start falls in the
     * half-open range from date up to date plus one day. Otherwise it returns an empty string, so
     * a multi-day event shows its start time on its first day only.
     */
    fun getStartTimeForDate(date: Date, formatter: (date: Date?) -> String): String {
        val startDateTime = getStartDateTime()
        return if (!isAllDayForDate(date)
            && startDateTime.onOrAfter(date)
            && startDateTime.before(date.addDays(1))
        ) {
            formatter(startDateTime)
        } else {
            ""
        }
    }

    /**
     * Mirrors getStartTimeForDate. The end time appears only on the day the end falls in, and only
     * when that day is not fully covered.
     */
    fun getEndTimeForDate(date: Date, formatter: (date: Date?) -> String): String {
        val endDateTime = getEndDateTime()
        return if (!isAllDayForDate(date)
            && endDateTime.onOrAfter(date)
            && endDateTime.before(date.addDays(1))
        ) {
            formatter(endDateTime)
        } else {
            ""
        }
    }

    /**
     * Moves day forward by dateSpan days, then appends T and endTime. For example, dateSpan 1 with
     * endTime 10:00 gives the next day at 10:00, and dateSpan 0 keeps the same day. A null
     * dateSpan gives an empty string.
     */
    private fun getEndDateTimeAsString() = dateSpan?.let { daySpan ->
        val date = DateFormats.yearMonthFromString(day)
        "${DateFormats.yearMonthToString(date = date?.addDays(daySpan))}T$endTime"
    }.orEmpty()

    /**
     * Each nullable Int, Boolean or nested object is preceded by a presence int, with 0 meaning
     * null and any other value meaning the item follows. Reminders carry a second int with the
     * count, and the constructor calls the reminder CREATOR that many times.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Calendar?,
        parcel.readSerializable() as Calendar?,
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { List(parcel.readInt()) { CalendarReminderEntity.CREATOR.createFromParcel(parcel) } },
        parcel.readInt().takeIf { it != 0 }?.let { CalendarBirthdayDetailsEntity.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { CalendarMealDetailsEntity.CREATOR.createFromParcel(parcel) },
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<CalendarEventRecurrenceEntity>().createFromParcel(parcel) },
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(endTime)
        dest.writeString(day)
        dest.writeString(itemType)
        dest.writeString(description)
        dest.writeString(startTime)
        dest.writeSerializable(startDate)
        dest.writeSerializable(endDate)
        // Writes the presence flag first and the value only when it is present, which matches the
        // takeIf check in the constructor.
        if (dateSpan == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(dateSpan)
        }
        if (readOnly == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The Boolean is stored as 1 or 0, and the constructor turns any non-zero value back
            // into true.
            dest.writeInt(readOnly.let { if (it) 1 else 0 })
        }
        if (version == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(version)
        }
        dest.writeString(sourceName)
        dest.writeString(location)
        dest.writeString(notes)
        // Order here is flag, then size, then each reminder in list order. The constructor depends
        // on this layout to know how many reminders to read.
        if (reminders == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(reminders.size)
            reminders.forEach { it.writeToParcel(dest, flags) }
        }
        if (birthdayDetails == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            birthdayDetails.writeToParcel(dest, flags)
        }
        if (mealDetails == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            mealDetails.writeToParcel(dest, flags)
        }
        // Paired with createStringArrayList in the constructor, so a null list survives the round
        // trip.
        dest.writeStringList(attendees)
        if (recurrence == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            // Written with the recurrence's own writeToParcel but read back through
            // parcelableCreator, so the two must use the same layout.
            recurrence.writeToParcel(dest, flags)
        }
        dest.writeString(recurrenceScope)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks when it
         * rebuilds a Parcelable.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarEventEntity> {
            override fun createFromParcel(parcel: Parcel): CalendarEventEntity {
                return CalendarEventEntity(parcel)
            }

            override fun newArray(size: Int): Array<CalendarEventEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
