/*
 * Holds one all-day event for the three-day calendar grid and answers the grid's layout questions:
 * which vertical slot the event occupies, how it spans a given display date, and how it ranks
 * against other all-day events. The slot offset is the only mutable state. findMaxOffset raises it
 * and maxOffset reads it back, so repeated placement keeps the largest slot seen. compareTo gives
 * the stacking order for events that share a day.
 */
package com.cyrazo.android.home.calendar.threeday.data

import androidx.compose.foundation.interaction.MutableInteractionSource
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.enums.EventType
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import java.util.Date

private const val LOG_TAG = "AllDayGridEventEntity"

data class AllDayGridEventEntity(
    private val mName: String,
    private val mEventId: String,
    private val mEventType: EventType,
    private val mLogicalStartDateInMs: Long,
    private val mLogicalEndDateInMs: Long,
    private var mOffset: Int = 0,
    val mInteraction: MutableInteractionSource = MutableInteractionSource(),
    private val mBirthdayAttendee: String = "",
    private val mAttendeeCount: Int = Int.MAX_VALUE
) : IAllDayGridEvent {

    override fun findMaxOffset(offset: Int) {
        LogUtils.d(LOG_TAG, "event $mName is given offset $offset")
        // Keeps the largest offset seen. With mOffset 3, a call with 1 leaves it at 3, and a call
        // with 4 sets it to 4.
        if (offset > mOffset) {
            mOffset = offset
        }
        LogUtils.d(LOG_TAG, "event $mName has member offset $mOffset")
    }

    override val maxOffset: Int get() {
        return mOffset
    }

    override fun getEventType(date: Date): DurationType {
        val tomorrow = DateUtils.getDatePlusDays(date, 1)
        // Only the start is truncated to midnight, so the equality check below needs date to be a
        // midnight value as well.
        val logicalStartDate = DateUtils.truncateToDay(Date(mLogicalStartDateInMs))
        val logicalEndDate = Date(mLogicalEndDateInMs)
        return if (logicalStartDate.equals(date)) {
            if (logicalEndDate.after(tomorrow)) DurationType.StartsOnDate else DurationType.StartsAndEndsOnDate
        } else {
            // An end exactly at tomorrow's midnight is not after it. For date Jan 5, an end of Jan
            // 6 00:00 gives EndsOnDate, or StartsAndEndsOnDate if the event also starts on Jan 5.
            if (!logicalEndDate.after(tomorrow))
                DurationType.EndsOnDate
            else
                DurationType.Default
        }
    }

    override fun getBlockIdx(date: Date): Int {
        // Unlike getEventType, this passes the start to DateUtils.subtractDays without truncating
        // it.
        val logicalStartDateObject = Date(mLogicalStartDateInMs)
        val idx = DateUtils.subtractDays(date, logicalStartDateObject)
        LogUtils.d(
            LOG_TAG,
            "for event $mName, displayDate $date, and logicalStartDate $logicalStartDateObject, return $idx"
        )
        return idx
    }

    override val attendeeCount: Int get() {
        return mAttendeeCount
    }

    override val endDateTimeInMs: Long get() {
        return mLogicalEndDateInMs
    }

    override val startDateTimeInMs: Long get() {
        return mLogicalStartDateInMs
    }

    override val id: String get() {
        return mEventId
    }

    override val name: String get() {
        return mName
    }

    override fun isBirthday(): Boolean {
        return mEventType == EventType.Birthday
    }

    override fun isMeal(): Boolean {
        return mEventType == EventType.Meal
    }

    override fun isSpacer(): Boolean {
        return mEventType == EventType.Spacer
    }

    override val birthdayAttendee: String get() {
        return mBirthdayAttendee
    }

    override fun compareTo(other: IAllDayGridEvent): Int {
        if (this.isBirthday()) {
            return if (other.isBirthday()) {
                this.id.compareTo(other.id)
            } else {
                -1 // Birthdays always appear first.
            }
        } else if (other.isBirthday()) {
            return 1
        }

        // Duration is end minus start in milliseconds, so a 48-hour event returns -1 against a
        // 24-hour one.
        if (this.endDateTimeInMs - this.startDateTimeInMs < other.endDateTimeInMs - other.startDateTimeInMs) {
            return 1 // Longer events appear first.
        }
        if (this.endDateTimeInMs - this.startDateTimeInMs > other.endDateTimeInMs - other.startDateTimeInMs) {
            return -1
        }

        if (this.attendeeCount > other.attendeeCount) {
            return -1 // Events with more attendees appear first.
        }

        if (this.attendeeCount < other.attendeeCount) {
            return 1
        }

        LogUtils.d(
            LOG_TAG,
            "comparing event ${this.name} and id ${this.id} with other ${other.name} and id ${other.id}"
        )
        // This is the last tie-break, so only events with equal ids compare as 0.
        return this.id.compareTo(other.id)
    }
}
