/*
 * Declares the meal planner events: invite view and button clicks, week views, new recipe steps,
 * date selection, curated pack choices, and plan saves with their recipe ids.
 */
package com.cyrazo.data.analytics

import java.util.Date

interface MealPlannerAnalytics {
    fun trackMealPlannerInviteCtaClick(ctaAction: String)
    fun trackMealPlannerInviteViewed()
    fun trackMealPlannerWeekViewed()
    fun trackMealPlannerNewRecipeAddStarted()
    fun trackMealPlannerNewRecipeSaved()
    fun trackMealPlannerSelectDate(date: Date)
    fun trackMealPlannerCuratedPackAction(nameOfCuratedPack: String)
    fun trackMealPlannerSave(recipeIds: List<String>)
}
