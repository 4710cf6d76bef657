package com.cyrazo.android.home.calendar.threeday.data

import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.interfaces.IAttendees
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import java.util.Date

private const val LOG_TAG = "RegularGridEventEntity"

/**
 * This is the representation of a regular day view event.
 */
data class RegularGridEventEntity(
    private val mItemTitle: String,
    private val mItemId: String,
    private val mDurationInMinutes: Int,
    private val mItemStartTimeInMs: Long,
    private val mItemType: DurationType,
    private val mItemAttendees: IAttendees,
    private val mGridHourHeight: Double,
    private val mGridHourWidth: Double,
    private val mTitleHeight: Double,
    /** attendee dot height + padding */
    private val mAttendeeDotHeight: Double,
    /** attendee text height + padding */
    private val mAttendeeTextHeight: Double
) : IRegularGridEvent {
    /**
     * Links to the earlier card placed in the same cluster column, forming a chain that expand
     * walks for collisions.
     */
    private var mPrevItem: IRegularGridEvent? = null
    /** The x of the upper left-hand corner of the given event card when rendered. */
    private var mXOffset = 0.0
    /** The width of the given event card when rendered. */
    private var mWidth = 0.0
    /** The y of the upper left-hand corner of the given event card when rendered. */
    private val mPadding: Double
    /** The height of the given event card when rendered. */
    private val mHeight: Double

    init {
        var height: Double
        // Start with title
        height = mTitleHeight
        // Add attendee height if needed
        if (mDurationInMinutes >= 30) {
            // add height for number of attendees to render:
            // a single attendee uses the text height, otherwise the dot height
            val attendeesForDots =
                if (mItemAttendees.numberOfAttendeesToRender() == 1) mAttendeeTextHeight else mAttendeeDotHeight
            height += attendeesForDots

        }
        // Duration scaled to the grid, e.g. 45 minutes with a 60dp hour gives 45 / 60.0 * 60 =
        // 45dp; the 60.0 keeps the division from truncating to zero.
        val minuteHeight = mDurationInMinutes / 60.0 * mGridHourHeight
        // The card is never shorter than its title plus attendee row, so a 15 minute event still
        // shows its title even when that overflows its time slot.
        mHeight = if (minuteHeight < height) height else minuteHeight
        LogUtils.d(LOG_TAG, "setting height to $mHeight for event $mItemTitle")
        // compute padding
        val dayHeight = mGridHourHeight * 24
        val startTimePadding = DateUtils.percentOfDateCompleted(Date(mItemStartTimeInMs)) * dayHeight
        // a card taller than its duration that would run past the end of the day is pushed up to fit
        mPadding = if (height > minuteHeight && startTimePadding + height > dayHeight) {
            dayHeight - height
        } else {
            startTimePadding
        }
        LogUtils.d(LOG_TAG, "setting padding to $mPadding for event $mItemTitle")

    }

    override val dpVerticalOffsetForEventTopBorder: Double get() {
        return mPadding
    }

    override val heightDpForEvent: Double get() {
        return mHeight
    }

    override fun setEventPositionedAboveInEventCluster(previousItem: IRegularGridEvent) {
        mPrevItem = previousItem
    }

    override val eventPositionedAboveInEventCluster: IRegularGridEvent? get() {
        return mPrevItem
    }

    override fun setDpHorizontalOffsetAndWidthForEvent(leftmostEventClusterColumnIdxForEvent: Int , eventClusterColumnSpanForEvent: Int , columnCountForEventCluster: Int) {
        // Splits one day column into equal sub-columns, e.g. index 1 of 3 on a 90dp column gives
        // an x of 30dp.
        mXOffset = leftmostEventClusterColumnIdxForEvent * mGridHourWidth / columnCountForEventCluster
        // A span of 2 of 3 columns on a 90dp column gives a width of 60dp.
        mWidth = eventClusterColumnSpanForEvent * mGridHourWidth / columnCountForEventCluster
    }

    override val dpHorizontalOffsetForEvent: Double get() {
        return mXOffset
    }

    override val widthDpForEvent: Double get() {
        return mWidth
    }

    override val attendeeCountForSortingTheEvent: Int get() {
        return mItemAttendees.numberOfAttendeesForSortingTheEvent()
    }

    override val dpVerticalOffsetForEventBottomBorder: Double get() {
        return dpVerticalOffsetForEventTopBorder + heightDpForEvent
    }

    override val durationOfEventInMinutes get() = mDurationInMinutes

    override val idOfEvent get() = mItemId

    override val startTimeOfEventInMilliseconds get() = mItemStartTimeInMs

    override val nameOfEvent get() = mItemTitle

    override val gridEventType get() = mItemType

    override val attendeesForEvent: IAttendees get() = mItemAttendees

    /**
     * Ordering is start time ascending, then longer events first, then more attendees first, then
     * id, so a cluster always lays out the same way for the same events.
     */
    override fun compareTo(other: IRegularGridEvent): Int {
        //events sorted by start time
        if (startTimeOfEventInMilliseconds > other.startTimeOfEventInMilliseconds) {
            return 1
        } else if (startTimeOfEventInMilliseconds < other.startTimeOfEventInMilliseconds) {
            return -1
        }

        //then sorted from mDurationInMinutes...longest events listed first
        if (durationOfEventInMinutes > other.durationOfEventInMinutes) {
            return -1
        } else if (durationOfEventInMinutes < other.durationOfEventInMinutes) {
            return 1
        }

        // then sort by attendee count, higher counts first
        if (attendeeCountForSortingTheEvent > other.attendeeCountForSortingTheEvent) {
            return -1
        } else if (attendeeCountForSortingTheEvent < other.attendeeCountForSortingTheEvent) {
            return 1
        }

        //then sort by id
        return idOfEvent.compareTo(other.idOfEvent)
    }
}
