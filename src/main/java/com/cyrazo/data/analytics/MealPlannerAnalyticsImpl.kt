/*
 * Maps each meal planner event to a single trackEvent call on SegmentAnalytics, taking the event
 * name from the private NAME enum. The two invite methods use the beta name and every other method
 * uses the other name. Keys and values travel as parallel arrays that begin with action, and
 * dates, pack names and recipe id lists add a second pair. No state is kept.
 */
package com.cyrazo.data.analytics

import com.cyrazo.data.util.DateFormats
import java.util.Date

class MealPlannerAnalyticsImpl(val analytics: SegmentAnalytics) :
    MealPlannerAnalytics {

    /**
     * ctaAction is forwarded unchanged. The companion's public NOT_NOW and GET_STARTED hold the
     * same strings the chores invite sends for its buttons.
     */
    override fun trackMealPlannerInviteCtaClick(ctaAction: String) {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_BETA_ACTIONED.value,
            arrayOf("action"),
            arrayOf(ctaAction)
        )
    }

    override fun trackMealPlannerInviteViewed() {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_BETA_ACTIONED.value,
            arrayOf("action"),
            arrayOf("viewed")
        )
    }

    override fun trackMealPlannerWeekViewed() {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action"),
            arrayOf(MEAL_PLAN_VIEWED)
        )
    }

    override fun trackMealPlannerNewRecipeAddStarted() {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action"),
            arrayOf(NEW_RECIPE_STARTED)
        )
    }

    override fun trackMealPlannerNewRecipeSaved() {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action"),
            arrayOf(NEW_RECIPE_SAVED)
        )
    }

    /**
     * The date goes through DateFormats.yearMonthOutputFormatToString under dateValue, and a null
     * result becomes an empty string.
     */
    override fun trackMealPlannerSelectDate(date: Date) {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action", KEY_DATE_VALUE),
            arrayOf(
                WEEK_PLAN_NAVIGATED,
                DateFormats.yearMonthOutputFormatToString(date).orEmpty()
            )
        )
    }

    override fun trackMealPlannerCuratedPackAction(nameOfCuratedPack: String) {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action", KEY_PACK_NAME),
            arrayOf(
                CURATED_PACK_CLICKED,
                nameOfCuratedPack
            )
        )
    }

    /**
     * Recipe ids are joined with the standard library's default ", " separator, so ["a1", "b2"] is
     * sent as "a1, b2" and an empty list as an empty string.
     */
    override fun trackMealPlannerSave(recipeIds: List<String>) {
        analytics.trackEvent(
            NAME.MEAL_PLANNER_EVENT_ACTIONED.value,
            arrayOf("action", KEY_RECIPES_IDS),
            arrayOf(
                RECIPES_ADDED_TO_PLAN,
                recipeIds.joinToString()
            )
        )
    }

    companion object {
        const val NOT_NOW = "notNow"
        const val GET_STARTED = "getStarted"
        private const val RECIPES_ADDED_TO_PLAN = "recipesAddedToPlan"
        private const val KEY_RECIPES_IDS = "recipeIds"
        private const val KEY_PACK_NAME = "packName"
        private const val CURATED_PACK_CLICKED = "curatedPackClicked"
        private const val KEY_DATE_VALUE = "dateValue"
        private const val WEEK_PLAN_NAVIGATED = "weekPlanNavigated"
        private const val NEW_RECIPE_SAVED = "newRecipeSaved"
        private const val NEW_RECIPE_STARTED = "newRecipeStarted"
        private const val MEAL_PLAN_VIEWED = "mealPlanViewed"
    }

    /**
     * Private holder for the two event names; callers read value rather than the enum constant's
     * name.
     */
    private enum class NAME(val value: String) {
        MEAL_PLANNER_EVENT_BETA_ACTIONED("mealPlannerBetaActioned"),
        MEAL_PLANNER_EVENT_ACTIONED("mealPlannerActioned")
    }
}
