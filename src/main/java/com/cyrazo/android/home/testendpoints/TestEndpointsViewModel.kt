/*
 * A view model that runs recipe and calendar repository calls, each in its own coroutine in
 * viewModelScope on the injected dispatcher. Most results are ignored, but three calls pass data
 * along: getCuratedRecipes stores a recipe, addToRecipeBox sends it and keeps the returned box id
 * and name, and postCalendarData builds a dinner event from them. Each launch returns at once, so
 * calling these back to back does not ensure the earlier one has finished.
 */
package com.cyrazo.android.home.testendpoints

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMealItemEntity
import com.cyrazo.data.model.calendar.item.CalendarMealDetailsEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.recipes.RecipesRepository
import com.cyrazo.data.util.DateUtils
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class TestEndpointsViewModel @Inject constructor(
    private val recipesRepository: RecipesRepository,
    private val calendarRepository: CalendarRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
) : ViewModel() {
    /**
     * Stays an empty RecipeEntity until a curated-recipes call succeeds.
     */
    private var recipeToAdd = RecipeEntity()
    private var recipeName = ""
    private var recipeBoxId = ""
    private val recipeUrl =
        "https://cooking.nytimes.com/recipes/1020830-caramelized-shallot-pasta"

    fun getUserRecipes() {
        viewModelScope.launch(coroutineDispatcher) {
            recipesRepository.getUserRecipes()
        }
    }

    fun getCuratedRecipes() {
        viewModelScope.launch(coroutineDispatcher) {
            val response = recipesRepository.getCuratedRecipes()

            if (response is BaseResponse.Success) {
                // Picks the first recipe with both a non-empty id and name; if none qualifies,
                // this resets to an empty entity, which addToRecipeBox would then send.
                recipeToAdd = response.data.firstOrNull { it.recipeId.isNotEmpty() && it.name.isNotEmpty() } ?: RecipeEntity()
            }
        }
    }

    fun addToRecipeBox() {
        viewModelScope.launch(coroutineDispatcher) {
            val response = recipesRepository.addToRecipeBox(recipeToAdd)
            // On any non-success response, recipeBoxId and recipeName keep their earlier values,
            // which start as empty strings.
            if (response is BaseResponse.Success) {
                recipeBoxId = response.data.recipeBoxId
                recipeName = response.data.name
            }
        }
    }

    fun scrapeRecipe() {
        viewModelScope.launch(coroutineDispatcher) {
            recipesRepository.scrapeForRecipe(recipeUrl)
        }
    }

    /**
     * Requests one month of data, using the current year and month as strings.
     */
    fun getCalendarData() {
        viewModelScope.launch(coroutineDispatcher) {
            val date = Date()
            calendarRepository.getCalendarData(
                DateUtils.getYear(date).toString(),
                DateUtils.getMonth(date).toString()
            )
        }
    }

    fun postCalendarData() {
        viewModelScope.launch(coroutineDispatcher) {
            val meal = CalendarMealItemEntity(
                recipeBoxId = recipeBoxId,
                text = recipeName
            )

            val details = CalendarMealDetailsEntity(
                mealItems = listOf(meal),
                mealSlot = "dinner",
            )

            // Start time, end time and day are fixed strings, so every post targets the same slot
            // whatever today's date is.
            val mealEvent1 = CalendarEventEntity(
                startTime = "16:00:00",
                day = "2024-10-30",
                itemType = "meal",
                description = recipeName,
                endTime = "16:30:00",
                mealDetails = details
            )

            // Only new events are sent; the edit and delete lists are always empty.
            calendarRepository.postCalendarData(
                createdEvents = listOf(mealEvent1),
                editedEvents = emptyList(),
                deletedEvents = emptyList()
            )
        }
    }
}
