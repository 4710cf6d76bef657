/*
 * Saves a planned calendar meal on a background dispatcher. It first makes sure recipe data is
 * loaded, then stores each meal item in the family recipe box and records the returned ids on the
 * item. After that it saves the calendar item through CalendarProvider and forces a recipe
 * refresh. Callbacks always run on the main dispatcher. Each new save cancels the one before it,
 * so only the latest call's job is tracked.
 */
package com.cyrazo.android.home.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.RecipeProvider
import com.cyrazo.data.model.CalendarBatchUpdateDetails
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.CalendarItemDetails
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.recipes.RecipesRepository
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditCalendarItemViewModel @Inject constructor(
    private val recipesRepository: RecipesRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {
    private var saveJob: Job? = null

    fun saveMealItem(
        calendarItem: CalendarItem,
        calendarProvider: CalendarProvider,
        recipeProvider: RecipeProvider,
        mInsert: Boolean,
        date: Date,
        mealType: String,
        onSaveCalled: (Boolean) -> Unit,
        onError: () -> Unit,
    ) {
        // Cancelling only takes effect at the earlier job's next suspension point, so that job may
        // already have saved some meal items.
        saveJob?.cancel()

        saveJob = viewModelScope.launch(coroutineDispatcher) {
            // An empty recipe map is taken to mean the data is not loaded, so setupData runs first
            // and save proceeds only on Success.
            if (recipesRepository.getIdToRecipe().isNotEmpty()) {
                save(calendarItem, calendarProvider, recipeProvider, mInsert, date, mealType, onSaveCalled, onError)
            } else {
                when (val response = recipesRepository.setupData()) {
                    is BaseResponse.Success -> save(
                        calendarItem,
                        calendarProvider,
                        recipeProvider,
                        mInsert,
                        date,
                        mealType,
                        onSaveCalled,
                        onError,
                    )
                    is BaseResponse.Error -> withContext(mainDispatcher) {
                        onError()
                    }
                }
            }
        }
    }

    /**
     * Saves each meal to the family recipe box, then saves the meal item through CalendarProvider
     * and refreshes the recipes.
     */
    private suspend fun save(
        calendarItem: CalendarItem,
        calendarProvider: CalendarProvider,
        recipeProvider: RecipeProvider,
        mInsert: Boolean,
        date: Date,
        mealType: String,
        onSaveCalled: (Boolean) -> Unit,
        onError: () -> Unit,
    ) {
        calendarItem.plannedMealItemDetails.mDetails.mealItems.withIndex().forEach {
            val recipeBoxId = saveMealToFamilyRecipeBox(it.value)

            // The return leaves save itself, because forEach is inline. Items handled earlier keep
            // their new ids, but the calendar item is not saved and only onError runs.
            if (recipeBoxId.isEmpty()) {
                withContext(mainDispatcher) {
                    onError()
                }
                return
            }

            // Writes the id back by index so the calendar item sent below refers to the box
            // entries.
            calendarItem.plannedMealItemDetails.mDetails.mealItems[it.index].recipeBoxId = recipeBoxId
        }

        // Saved with the DAY extent and the all-items API, and the true or false result is passed
        // to onSaveCalled.
        val isSaved = calendarProvider.saveMealItem(
            mInsert,
            calendarItem,
            calendarItem.startDay,
            date,
            mealType,
            CalendarBatchUpdateDetails.Extent.DAY,
            CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API,
            null
        )
        // Runs whether or not isSaved is true.
        recipeProvider.forceRecipeRefresh()
        withContext(mainDispatcher) {
            onSaveCalled(isSaved)
        }
    }

    /**
     * Saves the meal to the family recipe box and returns its recipe box id,
     * which is empty when saving failed.
     */
    private suspend fun saveMealToFamilyRecipeBox(mealItem: CalendarItemDetails.MealItem): String {
        return recipesRepository.saveRecipeInFamilyBox(
            mealItem.text,
            mealItem.recipeBoxId
        )
    }
}
