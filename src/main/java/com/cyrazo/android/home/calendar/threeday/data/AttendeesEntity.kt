package com.cyrazo.android.home.calendar.threeday.data

import com.cyrazo.android.home.calendar.threeday.interfaces.IAttendees

/**
 * Class representing an attendees object
 * @property mColorList [List]
 * @property mCountForSort [Int]
 * @property mCountForRender [Int]
 * @property mAttendeeName [String]
 * @constructor
 */
data class AttendeesEntity(
    val mColorList: List<Int> = emptyList(),
    val mCountForSort: Int,
    val mCountForRender: Int,
    val mAttendeeName: String = ""
) : IAttendees {

    override fun numberOfAttendeesForSortingTheEvent(): Int {
        return mCountForSort
    }

    override fun numberOfAttendeesToRender(): Int {
        return mCountForRender
    }

    /**
     * An index outside the list returns 0 instead of throwing.
     */
    override fun getColor(index: Int): Int {
        return if (index in mColorList.indices) mColorList[index] else 0
    }

    override val name: String get() {
        return mAttendeeName
    }
}
