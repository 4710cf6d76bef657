/*
 * Sends back-to-school list analytics through Segment. Each public tracking method passes its own
 * action string and a LOCATION to one private helper, which emits a single "btsListAction" event
 * carrying that action and the location's property string.
 */
package com.cyrazo.android.backtoschool.analytics

import com.cyrazo.android.util.Segment

class BackToSchoolAnalytics(
    val segment: Segment
) {
    fun trackModalViewed(location: LOCATION) {
        track(ACTION_BACK_TO_SCHOOL_ACTION_VIEWED, location)
    }

    fun trackModalAddedList(location: LOCATION) {
        track(ACTION_BACK_TO_SCHOOL_ACTION_ADDED_LIST, location)
    }

    fun trackModalAddedAll(location: LOCATION) {
        track(ACTION_BACK_TO_SCHOOL_ACTION_ADDED_ALL, location)
    }

    fun trackModalDismissed(location: LOCATION) {
        track(ACTION_BACK_TO_SCHOOL_ACTION_CARD_DISMISSED, location)
    }

    /**
     * Keys and values go in as parallel arrays, so the order of one must match the other:
     * KEY_ACTION pairs with action, and KEY_LOCATION pairs with location.property.
     */
    private fun track(action: String, location: LOCATION) {
        segment.trackEvent(
            "btsListAction",
            arrayOf(KEY_ACTION, KEY_LOCATION),
            arrayOf(action, location.property)
        )
    }

    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_LOCATION = "location"
        private const val ACTION_BACK_TO_SCHOOL_ACTION_VIEWED = "viewed"
        private const val ACTION_BACK_TO_SCHOOL_ACTION_ADDED_LIST = "addedList"
        private const val ACTION_BACK_TO_SCHOOL_ACTION_ADDED_ALL = "addedAll"
        private const val ACTION_BACK_TO_SCHOOL_ACTION_CARD_DISMISSED = "dismissedCard"
    }
}

/**
 * The property is the string sent as the location value. For example, TODAY sends "today".
 */
enum class LOCATION(val property: String){
    LISTS(PROPERTY_BACK_TO_SCHOOL_LISTS),
    TODAY(PROPERTY_BACK_TO_SCHOOL_TODAY),
    CREATE_LISTS(PROPERTY_BACK_TO_SCHOOL_CREATE_LISTS)
}

private const val PROPERTY_BACK_TO_SCHOOL_LISTS = "lists"
private const val PROPERTY_BACK_TO_SCHOOL_TODAY = "today"
private const val PROPERTY_BACK_TO_SCHOOL_CREATE_LISTS = "createList"
