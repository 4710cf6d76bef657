/*
 * Meal-planner operations over a selected date, recipe lists filtered by search and tag, and
 * calendar events grouped by day for a week. Only saving recipes and loading events suspend; the
 * other calls are synchronous.
 */
package com.cyrazo.data.repository.mealplanner

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.recipes.state.RecipeState
import java.util.Date

interface MealPlannerRepository {
    /**
     * The selected date is given as a day count from a start date, not as a Date.
     */
    fun setSelectedDate(dayOffsetFromStartDate: Int)
    fun getSelectedDate(): Date
    suspend fun saveRecipes(updatedRecipes: List<RecipeState>): BaseResponse<CalendarMonthEntity?>
    fun getListOfRecipes(search: String, tag: String): List<RecipeState>
    fun getRecipesForDate(date: Date): List<RecipeEntity>
    fun getWeekRangeTitle(): String
    fun getEventsForWeek(): Map<Date, List<CalendarEventEntity>>
    suspend fun loadDateEvents(): BaseResponse<Any?>
    /**
     * The two checks report, for right and left switches, whether the months compared are the
     * same.
     */
    fun onSwitchRightMonthsAreTheSame(): Boolean
    fun onSwitchLeftMonthsAreTheSame(): Boolean
}
