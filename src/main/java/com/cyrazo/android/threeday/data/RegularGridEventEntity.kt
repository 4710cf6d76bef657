/*
 * Models one timed event on a day grid, sizing it vertically once at construction and horizontally
 * later, when a cluster layout assigns it columns. Construction derives height from the duration
 * and a minimum for the title plus an attendee row, and top padding from how far into the day the
 * event starts. Padding is pulled back when that minimum height would run past the day's end. A
 * layout then links the event to the one above it in its column and calls
 * setDpHorizontalOffsetAndWidthForEvent; until then offset and width stay zero.
 */
package com.cyrazo.android.threeday.data

import com.cyrazo.android.threeday.enums.DurationType
import com.cyrazo.android.threeday.interfaces.IAttendees
import com.cyrazo.android.threeday.interfaces.IRegularGridEvent
import com.cyrazo.data.util.DateUtils
import com.cyrazo.android.util.LogUtils
import java.util.Date

private const val LOG_TAG = "RegularGridEventEntity"

data class RegularGridEventEntity(private val mItemTitle : String, private val mItemId : String,
                                  private val mDurationInMinutes : Int, private val mItemStartTimeInMs : Long,
                                  private val mItemType: DurationType, private val mItemAttendees : IAttendees,
                                  private val mGridHourHeight : Double, private val mGridHourWidth : Double,
                                  private val mTitleHeight : Double, private val mAttendeeDotHeight : Double,
                                  private val mAttendeeTextHeight : Double) : IRegularGridEvent {
    private var mXOffset : Double = 0.0
    private var mWidth : Double = 0.0
    private val mHeight : Double
    private var mPrevItem : IRegularGridEvent? = null
    /// Padding from top is same as offset until it displaces the event, then we pull it back
    private val mPadding : Double

    init {
        var minHeight = mTitleHeight
        // Only events of 30 minutes or more reserve an attendee row; shorter ones get just the
        // title height as their minimum.
        if(mDurationInMinutes >= 30) {
            // Any count other than one, zero included, reserves the dot row height; exactly one
            // reserves the text row height.
            if(mItemAttendees.numberOfAttendeesToRender() != 1) {
                minHeight += mAttendeeDotHeight
            } else {
                minHeight += mAttendeeTextHeight
            }
        }
        // For example, 45 minutes on a 60 dp hour gives 0.75 * 60 = 45 dp, used unless the minimum
        // is larger.
        val potHeight = (mDurationInMinutes / 60.0 ) * mGridHourHeight
        mHeight = if (potHeight < minHeight) {
            minHeight
        } else {
            potHeight
        }
        LogUtils.d(LOG_TAG, "setting height to " + mHeight + " for event " + mItemTitle)

        // The full day height (24 hours of grid) is scaled by what DateUtils reports for the start
        // time's place in its day.
        val normalPadding = mGridHourHeight * 24.0 * DateUtils.percentOfDateCompleted(Date(mItemStartTimeInMs))
        // For example, with a 60 dp hour the day is 1440 dp; a 50 dp minimum starting at 1420
        // would end at 1470, so padding becomes 1390 and the bottom lands at 1440.
        mPadding = if (minHeight > potHeight && (minHeight + normalPadding > (mGridHourHeight * 24.0))) {
            (mGridHourHeight * 24.0) - minHeight // minimum height exceeds what's available on screen so back things up
        } else {
            normalPadding
        }
        LogUtils.d(LOG_TAG, "setting padding to " + mPadding + " for event " + mItemTitle)
    }

    /**
     * The bottom edge is padding plus height; overlap checks compare these top and bottom edges.
     */
    override fun getDpVerticalOffsetForEventBottomBorder(): Double {
        return dpVerticalOffsetForEventTopBorder + heightDpForEvent
    }
    override fun getDpVerticalOffsetForEventTopBorder(): Double {
        return mPadding
    }

    override fun getHeightDpForEvent(): Double {
        return mHeight
    }

    /**
     * This link chains the events that share a column, so a column can be walked upward from its
     * lowest entry.
     */
    override fun setEventPositionedAboveInEventCluster(previousItem: IRegularGridEvent) {
        mPrevItem = previousItem
    }

    override fun getEventPositionedAboveInEventCluster(): IRegularGridEvent? {
        return mPrevItem
    }

    override fun setDpHorizontalOffsetAndWidthForEvent(leftmostEventClusterColumnIdxForEvent : Int,
                                              eventClusterColumnSpanForEvent : Int,
                                              columnCountForEventCluster: Int) {
        val width = mGridHourWidth
        // For example, starting column 1 of 3 with span 2 on a 90 dp width gives offset 30 and
        // width 60.
        mXOffset = (leftmostEventClusterColumnIdxForEvent ) * width / columnCountForEventCluster
        mWidth = (eventClusterColumnSpanForEvent) * width / columnCountForEventCluster
    }
    override fun getDpHorizontalOffsetForEvent(): Double {
        return mXOffset
    }

    override fun getWidthDpForEvent(): Double {
        return mWidth
    }

    override fun getAttendeeCountForSortingTheEvent(): Int {
        return mItemAttendees.numberOfAttendeesForSortingTheEvent()
    }

    override fun getDurationOfEventInMinutes(): Int {
        return mDurationInMinutes
    }

    override fun getIdOfEvent(): String {
        return mItemId
    }

    override fun getStartTimeOfEventInMilliseconds(): Long {
        return mItemStartTimeInMs
    }

    override fun getNameOfEvent(): String {
        return mItemTitle
    }

    override fun getGridEventType(): DurationType {
        return mItemType
    }

    override fun getAttendeesForEvent(): IAttendees {
        return mItemAttendees
    }

    /**
     * Events sort by start time, then longer first, then more attendees first, then by id.
     */
    override fun compareTo(other: IRegularGridEvent): Int {
        if (startTimeOfEventInMilliseconds > other.startTimeOfEventInMilliseconds) {
            return 1
        } else if (startTimeOfEventInMilliseconds < other.startTimeOfEventInMilliseconds) {
            return -1
        } else if (durationOfEventInMinutes > other.durationOfEventInMinutes) {
            return -1 // I am longer
        } else if (durationOfEventInMinutes < other.durationOfEventInMinutes) {
            return 1 // I am shorter
        } else if (attendeeCountForSortingTheEvent > other.attendeeCountForSortingTheEvent) {
            return -1 // I have more attendees
        } else if (attendeeCountForSortingTheEvent < other.attendeeCountForSortingTheEvent) {
            return 1 // I have fewer attendees
        }
        /// return -1 if my idOfEvent comes lower in the alphabet than other's idOfEvent
        /// return  1 if my idOfEvent comes higher in the alphabet than other's idOfEvent
        /// 0 if same (which should never happen if idOfEvent is reliably unique)
        return idOfEvent.compareTo(other.idOfEvent)
    }
}
