/*
 * Drives the meal planner week screen by keeping one WeekUiState in a MutableStateFlow and
 * rebuilding it from MealPlannerRepository data whenever events load, the week changes, recipes
 * are saved, or the toast or recipe sheet changes. The first collection of weekUIState logs a view
 * event and fills the state from what the repository already holds. loadEventsOnDate fetches
 * events on the injected dispatcher and passes the outcome to onDataDownloaded, which picks either
 * the error state or the normal one. Switching weeks only fetches when the repository reports that
 * the month changed.
 */
package com.cyrazo.android.home.mealplanner.screen.week

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType
import com.cyrazo.android.home.mealplanner.screen.shared.asTitleForMealPlanner
import com.cyrazo.android.home.mealplanner.screen.week.state.ItemList
import com.cyrazo.android.home.mealplanner.screen.week.state.WeekUiState
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.data.analytics.MealPlannerAnalytics
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WeekViewModel @Inject constructor(
    private val mealPlannerRepository: MealPlannerRepository,
    private val mealPlannerAnalytics: MealPlannerAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val networkManager: NetworkManager,
) : ViewModel() {

    private val _weekUIState = MutableStateFlow(WeekUiState())
    /**
     * With SharingStarted.Lazily the upstream is collected once, at the first subscriber, and is
     * never stopped, so onStart runs once per ViewModel.
     */
    val weekUIState: StateFlow<WeekUiState> = _weekUIState
        .asStateFlow()
        .onStart { onStart() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            WeekUiState()
        )

    private fun onStart() {
        mealPlannerAnalytics.trackMealPlannerWeekViewed()
        updateState()
    }

    /**
     * When offline, only the error state is set and the callback is never invoked. Otherwise the
     * callback gets true before the request and false after the state is updated, so a caller can
     * show and hide a loading indicator.
     */
    fun loadEventsOnDate(notifyParentToLoad: (Boolean) -> Unit) {
        if (!networkManager.isConnected()) {
            showError()
            return
        }
        // Both callback calls run inside this coroutine, on coroutineDispatcher, not on the
        // caller's thread.
        viewModelScope.launch(coroutineDispatcher) {
            notifyParentToLoad(true)
            val response = mealPlannerRepository.loadDateEvents()
            // Only BaseResponse.Error counts as a failure; any other response is handled as
            // success.
            onDataDownloaded(response is BaseResponse.Error)
            notifyParentToLoad(false)
        }
    }

    /**
     * weekRecipes keeps its previous value; only the title and the error flag change.
     */
    private fun showError() {
        _weekUIState.value = _weekUIState.value.copy(
            title = mealPlannerRepository.getWeekRangeTitle(),
            showError = true
        )
    }

    /**
     * showToast stays true while dateForToast is non-empty, that is until dismissToast clears it,
     * so a pending save toast survives a refresh.
     */
    private fun updateState() {
        _weekUIState.value = _weekUIState.value.copy(
            title = mealPlannerRepository.getWeekRangeTitle(),
            weekRecipes = filterEventsByWeek(),
            showToast = _weekUIState.value.dateForToast.isNotEmpty(),
            showError = false
        )
    }

    /**
     * Builds one ItemList per entry of the week map, in the map's order. numberOfEvents counts the
     * calendar events, while mealEvents comes from a separate recipe lookup for that date.
     */
    private fun filterEventsByWeek(): List<ItemList> {
        return mealPlannerRepository.getEventsForWeek().map {
            val dateRecipes: List<RecipeEntity> = mealPlannerRepository.getRecipesForDate(it.key)
            ItemList(
                title = it.key.asTitleForMealPlanner(),
                numberOfEvents = it.value.getNotMealEventsSize(),
                mealEvents = dateRecipes,
            )
        }
    }

    private fun List<CalendarEventEntity>.getNotMealEventsSize(): Int {
        return if (isEmpty()) {
            0
        } else {
            getCalendarEventsSize()
        }
    }

    // Counts the events whose item type is not "meal"
    private fun List<CalendarEventEntity>.getCalendarEventsSize(): Int {
        // Example: item types "Meal ", "work" and null give 2, because "Meal " trims to "meal"
        // while a null type is counted.
        var count = 0
        forEach { event ->
            if (event.itemType?.trim()?.lowercase(Locale.ROOT) != "meal")
                count++
        }
        return count
    }

    fun setSelectedDate(dayIdx: Int) {
        mealPlannerRepository.setSelectedDate(dayIdx)
    }

    fun onSavedRecipes(countOfSavedRecipes: Int, saveTypeOrdinal: Int) {
        _weekUIState.value = _weekUIState.value.copy(
            title = mealPlannerRepository.getWeekRangeTitle(),
            weekRecipes = filterEventsByWeek(),
            showToast = true,
            recipesSaved = countOfSavedRecipes,
            saveType = SaveType.entries[saveTypeOrdinal],
            dateForToast = mealPlannerRepository.getSelectedDate().asTitleForMealPlanner(),
            showError = false
        )
    }

    fun dismissToast() {
        _weekUIState.value = _weekUIState.value.copy(showToast = false, recipesSaved = 0, dateForToast = "")
    }

    fun showRecipeDetails(recipeEntity: RecipeEntity) {
        _weekUIState.value = _weekUIState.value.copy(recipeForBottomSheet = recipeEntity)
    }

    fun dismissRecipeDetails() {
        _weekUIState.value = _weekUIState.value.copy(recipeForBottomSheet = null)
    }

    fun onSwitchWeek(right: Boolean, notifyParentToLoad: (Boolean) -> Unit = {}) {
        // While the error state is shown, switching weeks does nothing until a successful update
        // clears showError.
        if (_weekUIState.value.showError) {
            return
        }
        val monthsAreTheSame =
            if (right) mealPlannerRepository::onSwitchRightMonthsAreTheSame else mealPlannerRepository::onSwitchLeftMonthsAreTheSame
        if (monthsAreTheSame.invoke()) {
            updateState()
        } else {
            loadEventsOnDate(notifyParentToLoad)
        }
        // The selected date is tracked after both branches, including when loadEventsOnDate found
        // no network.
        mealPlannerAnalytics.trackMealPlannerSelectDate(mealPlannerRepository.getSelectedDate())
    }

    /**
     * Public, so a caller that ran the load itself can report its result here.
     */
    fun onDataDownloaded(hadErrors: Boolean) {
        if (hadErrors) {
            showError()
        } else {
            updateState()
        }
    }
}
