/*
 * Holds the meal planner's top bar state and network state as two StateFlows that the UI collects,
 * and only this class writes to them. loadRequiredData runs on the injected dispatcher. It resets
 * the network flags and checks connectivity, then sets up recipe data and loads meal planner date
 * events in that order, stopping at the first failure. onDestinationChanged picks which top bar
 * parts to show for a screen and records that screen in destinationForLoading, which also lets it
 * skip repeat calls for the same screen. setLoadingState lets callers set isLoading directly.
 */
package com.cyrazo.android.home.mealplanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.android.home.mealplanner.screen.shared.TopBarState
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository
import com.cyrazo.data.repository.recipes.RecipesRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MealPlannerViewModel @Inject constructor(
    private val recipesRepository: RecipesRepository,
    private val mealPlannerRepository: MealPlannerRepository,
    private val networkManager: NetworkManager,
    private val coroutineDispatcher: CoroutineDispatcher
) : ViewModel() {
    /**
     * Starts from TopBarState's defaults until the first onDestinationChanged call replaces it.
     */
    private val _topBarFlow = MutableStateFlow(TopBarState())
    val topBarFlow: StateFlow<TopBarState> = _topBarFlow.asStateFlow()

    /**
     * Shared by loading and navigation. loadRequiredData writes the load flags and
     * onDestinationChanged writes destinationForLoading and showLoading, each through copy, so the
     * other's fields survive.
     */
    private val _networkFlow = MutableStateFlow(NetworkState())
    val networkFlow: StateFlow<NetworkState> = _networkFlow.asStateFlow()

    /**
     * Each call launches its own coroutine in viewModelScope, so the call returns at once and the
     * work is cancelled if the ViewModel is cleared. Results are visible only through networkFlow.
     */
    fun loadRequiredData(showLoading: Boolean = false) {
        viewModelScope.launch(coroutineDispatcher) {
            // The reset clears any earlier error and dataHasChanged before work starts, while copy
            // carries destinationForLoading over unchanged.
            _networkFlow.value = _networkFlow.value.copy(
                isLoading = true,
                showLoading = showLoading,
                hasErrors = false,
                dataHasChanged = false
            )

            // With no connection, no repository is called, and dataHasChanged stays false from the reset
            // above.
            if (!networkManager.isConnected()) {
                _networkFlow.value = _networkFlow.value.copy(
                    isLoading = false,
                    hasErrors = true
                )
                return@launch
            }

            // Recipe setup must succeed before date events are requested. If it fails, the meal
            // planner repository is never called.
            val recipeResponse = recipesRepository.setupData()
            if (recipeResponse is BaseResponse.Error) {
                _networkFlow.value = _networkFlow.value.copy(
                    isLoading = false,
                    hasErrors = true
                )
                return@launch
            }

            val mealPlannerResponse = mealPlannerRepository.loadDateEvents()
            // Any response other than BaseResponse.Error counts as success. Traced: connected,
            // setup ok and events ok give isLoading false, hasErrors false and dataHasChanged
            // true. This is the only path that sets dataHasChanged.
            if (mealPlannerResponse !is BaseResponse.Error) {
                _networkFlow.value = _networkFlow.value.copy(
                    isLoading = false,
                    showLoading = showLoading,
                    hasErrors = false,
                    dataHasChanged = true
                )
            } else {
                // Recipe setup has already run by this point, but a retry through loadRequiredData
                // repeats both steps.
                _networkFlow.value = _networkFlow.value.copy(
                    isLoading = false,
                    hasErrors = true
                )
            }
        }
    }

    /**
     * The parameter order puts rightAction before leftAction, matching the callback type that
     * MealPlannerMainScreenContent passes down to its routes.
     */
    fun onDestinationChanged(
        screen: MealPlannerScreen,
        leftText: String?,
        centerText: String?,
        rightText: String?,
        rightAction: () -> Unit,
        leftAction: () -> Unit,
    ) {
        // Nothing to do when this destination is already the current one
        if (_networkFlow.value.destinationForLoading == screen) {
            return
        }

        // Landing and Intro get a hidden bar that still keeps all texts and actions. Week and Edit
        // omit the right text and action, so those take TopBarState's defaults. Every other
        // screen, such as Add, gets the full bar.
        when (screen) {
            is MealPlannerScreen.Landing,
            MealPlannerScreen.Intro -> {
                _topBarFlow.value = TopBarState(
                    showTopBar = false,
                    leftActionText = leftText,
                    titleText = centerText,
                    rightActionText = rightText,
                    rightAction = rightAction,
                    leftAction = leftAction
                )
            }
            is MealPlannerScreen.Week,
            MealPlannerScreen.Edit -> {
                _topBarFlow.value = TopBarState(
                    showTopBar = true,
                    leftActionText = leftText,
                    titleText = centerText,
                    leftAction = leftAction
                )
            }
            else -> {
                _topBarFlow.value = TopBarState(
                    showTopBar = true,
                    leftActionText = leftText,
                    titleText = centerText,
                    rightActionText = rightText,
                    rightAction = rightAction,
                    leftAction = leftAction
                )
            }
        }

        // Every screen except Landing and Intro asks for the loading indicator. Both branches
        // record the screen. For example, Week followed by Week again makes the second call return
        // at the guard above without updating the top bar, even if its texts differ.
        if (screen !is MealPlannerScreen.Landing && screen != MealPlannerScreen.Intro) {
            _networkFlow.value = _networkFlow.value.copy(
                showLoading = true,
                destinationForLoading = screen
            )
        } else {
            _networkFlow.value = _networkFlow.value.copy(
                showLoading = false,
                destinationForLoading = screen
            )
        }
    }

    fun setLoadingState(isLoading: Boolean) {
        // dataHasChanged is cleared on every call, even when isLoading is false. Calling this after a
        // load finishes therefore marks the data as not loaded.
        _networkFlow.value = _networkFlow.value.copy(isLoading = isLoading, dataHasChanged = false)
    }
}
